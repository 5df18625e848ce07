/*
 * Builds the mini-game stage selection screen: initScene loads its atlases synchronously, then
 * stacks a background, a table, a mini status, a horizontally scrolling row of cards, two bouncing
 * arrows and a close button on one full-size group. Cards come from every card-game record, sorted
 * by the market order of the record with the same id. A card is locked when its character's group
 * is above the user's unlock count, and tapping it opens either a message or a StageDetailScene.
 * Closing sweeps the popup layer, and disposeScene releases the same atlas list and the mini
 * status, so it relies on initScene having run.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.MiniStatus;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.CardGame;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.MarketSdHolder;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Collection;
import java.util.Comparator;

public class StageSelectionScene extends SceneObject {
    /**
     * Loaded in initScene and unloaded in disposeScene from this one list, so each load has a
     * matching unload; the common atlas is not listed, so this scene neither loads nor unloads it.
     */
    private static final String[] ATLASES = {
            AtlasConstants.TABLE01(),
            AtlasConstants.BACKGROUND01(),
            AtlasConstants.HEAD(),
            AtlasConstants.SNACKS(),
    };
    /**
     * Full game-size container for every actor of the scene, so the whole layout is centered as
     * one unit.
     */
    private final Group base = new Group();
    /**
     * Kept as a field only so disposeScene can dispose it.
     */
    private MiniStatus miniStatus;

    public StageSelectionScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // finishLoading blocks until the queued atlases are ready, which the synchronous get calls
        // below depend on.
        assetManager.finishLoading();

        // Not loaded here, so the common atlas must already be loaded in the manager when this
        // scene is initialized.
        TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        { // background
            TextureAtlas atlas = assetManager.get(AtlasConstants.BACKGROUND01(), TextureAtlas.class);
            SpriteObject background = new SpriteObject(atlas.findRegion("background01"));
            base.addActor(background);
            PositionUtils.setCenter(background);
        }

        // center
        PositionUtils.setCenter(base);


        { // table
            TextureAtlas atlas = assetManager.get(AtlasConstants.TABLE01(), TextureAtlas.class);
            SpriteObject table = new SpriteObject(atlas.findRegion("table01"));
            base.addActor(table);
            PositionUtils.setBottom(table, 0);
        }

        // mini-status
        miniStatus = new MiniStatus(rootStage);
        base.addActor(miniStatus);
        PositionUtils.setLeft(miniStatus, 16);
        PositionUtils.setTop(miniStatus, 0);


        { //cards
            HorizontalGroup cardGroup = new HorizontalGroup();
            ScrollPane scroll = new ScrollPane(cardGroup);
            // The height is set before sizing the pane, so the pane takes the 400 height and spans
            // the full game width.
            cardGroup.setHeight(400);
            scroll.setSize(RootStage.GAME_WIDTH, cardGroup.getHeight());
            scroll.setupOverscroll(300, 300, 500);
            base.addActor(scroll);
            // Places the scroll pane 40 below the center of the base group.
            PositionUtils.setCenterRelativePosition(scroll, 0, -40);

            Collection<CardGame> cardGameCollection = rootStage.dataHolders.cardGameHolder.findAll().values();
            // Copied into a libGDX Array so it can be sorted; the holder's map values have no
            // order of their own.
            Array<CardGame> cardGames = new Array<CardGame>(cardGameCollection.toArray(new CardGame[cardGameCollection.size()]));
            // Ascending by MarketSd.orders; for example orders 3 and 1 give 3 - 1 = 2, so the card
            // with order 1 comes first.
            cardGames.sort(new Comparator<CardGame>() {
                @Override
                public int compare(CardGame o1, CardGame o2) {
                    MarketSdHolder msdHolder = rootStage.dataHolders.marketSdHolder;
                    MarketSd msd1 = msdHolder.findById(o1.id);
                    MarketSd msd2 = msdHolder.findById(o2.id);
                    return msd1.orders - msd2.orders;
                }
            });
            for (final CardGame cardGame : cardGames) {
                // The character is looked up with the card game's own id, so the two share ids.
                Chara chara = rootStage.dataHolders.charaHolder.findById(cardGame.id);

                Platform.logF("stage chara name %s (id:%d)", chara.name_ja, chara.id);
                Platform.logF("food id %d %d %d", cardGame.food_id1, cardGame.food_id2, cardGame.food_id3);

                // Three food slots per card; a slot may be null and is skipped when icons are
                // drawn, but it keeps its index.
                final Food[] foods = {
                        rootStage.dataHolders.foodHolder.findById(cardGame.food_id1),
                        rootStage.dataHolders.foodHolder.findById(cardGame.food_id2),
                        rootStage.dataHolders.foodHolder.findById(cardGame.food_id3),
                };

                // lock check
                final boolean locked = chara.group_id > rootStage.userData.unlockMarketCount;

                // Locked when chara.group_id exceeds unlockMarketCount; with a count of 2, group 3
                // is locked and shows card_back, while group 2 shows the character's sprite file
                // without its extension.
                String imageName = locked ? "card_back" : stripFilenameExt(chara.card_sprite_file);

                // The instance initializer sizes the card to 222 by 334 and makes the touch area
                // 30 taller, centered, so taps just outside the image still count.
                SelectiveButton card = new SelectiveButton(rootStage.textureRegionMapping.findByKey(imageName)) {
                    {
                        setSize(222, 334);
                        touchArea.setSize(getWidth(), getHeight() + 30);
                        PositionUtils.setTop(spriteObject, 0);

                        PositionUtils.setCenter(touchArea);
                    }

                    @Override
                    public void onTap() {
                        rootStage.seManager.play("button_tap1");

                        if (locked) {
                            MessageScene msg = new MessageScene(rootStage, rootStage.localizableUtil.getText("mini_text23"), rootStage.localizableUtil.getText("mini_text24"));
                            msg.showScene(false);
                        } else {
                            new StageDetailScene(rootStage, cardGame, chara, foods).showScene(false);
                        }
                    }
                };
                card.setSelectiveScale(1.0f, 1.0f);

                // The green tick only marks unlocked characters whose id is in livingChara.
                if (!locked && rootStage.userData.livingChara.contains(chara.id)) {
                    SpriteObject tick = new SpriteObject(commonAtlas.findRegion("tick_green"));
                    card.addActor(tick);
                    PositionUtils.setCenterRelativePosition(tick, 0, 40);
                }

                cardGroup.addActor(card);

                // The menu bar and food icons appear only on unlocked cards; locked cards show
                // just the card back.
                if (!locked) {
                    { // menu_bar
                        SpriteObject bar = new SpriteObject(commonAtlas.findRegion("s_menu_bar"));
                        card.addActor(bar);
                        bar.setScale(1.9000001f);
                        PositionUtils.setCenter(bar);
                        PositionUtils.setBottom(bar, 0);
                        for (int i = 0; i < foods.length; i++) {
                            Food food = foods[i];
                            // Skipping a null slot leaves a gap because x comes from the index,
                            // not from a count of drawn icons.
                            if (food == null) continue;
                            TextureAtlas snacksAtlas = assetManager.get(AtlasConstants.SNACKS(), TextureAtlas.class);
                            String foodImageName = stripFilenameExt(food.sprite_file);
                            SpriteObject foodSprite = new SpriteObject(snacksAtlas.findRegion(foodImageName));
                            card.addActor(foodSprite);
                            foodSprite.setScale(0.42857146f);
                            // Icon x positions are 28, 88 and 148 for slots 0, 1 and 2.
                            foodSprite.setX(i * 60 + 28);
                            PositionUtils.setBottom(foodSprite, 5);
                        }
                    }
                }
            }

            { // arrows
                // Each frame the left arrow shows only when the pane is not at its left end
                // (percent 0) and the percent is a number.
                SpriteObject signLeft = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
                    @Override
                    public void act(float delta) {
                        super.act(delta);
                        float percent = scroll.getScrollPercentX();
                        if (percent != 0 && !Float.isNaN(percent)) {
                            setVisible(true);
                        } else {
                            setVisible(false);
                        }
                    }
                };
                // Hidden at first, because the pane starts at the left end.
                signLeft.setVisible(false);
                base.addActor(signLeft);
                signLeft.setPosition(0, 265);
                PositionUtils.setLeft(signLeft, 6);
                // Moves 8 right and back over one second in total; a repeat count of -1 makes it
                // loop forever.
                SequenceAction seqLeft = new SequenceAction(
                        Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                        Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2));
                RepeatAction repeat = Actions.repeat(-1, seqLeft);
                signLeft.addAction(repeat);

                // Mirror of the left arrow: it hides at percent 1 (right end) or NaN, and its
                // bounce goes left first.
                SpriteObject signRight = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
                    @Override
                    public void act(float delta) {
                        super.act(delta);
                        float percent = scroll.getScrollPercentX();
                        if (percent != 1 && !Float.isNaN(percent)) {
                            setVisible(true);
                        } else {
                            setVisible(false);
                        }
                    }
                };
                signRight.setFlip(true);
                signRight.setVisible(true);
                base.addActor(signRight);
                signRight.setPosition(0, 265);
                PositionUtils.setRight(signRight, 6);
                SequenceAction seqRight = new SequenceAction(
                        Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                        Actions.moveBy(8, 0, 0.5f, Interpolation.pow2));
                // The repeat variable is reused for the right arrow's own looping action.
                repeat = Actions.repeat(-1, seqRight);
                signRight.addAction(repeat);
            }
        }

        { // close_button
            CloseButton button = new CloseButton(assetManager) {
                @Override
                public void onTap() {
                    // The close button and onBack share the same teardown.
                    closeMiniGame();
                }
            };
            base.addActor(button);
            PositionUtils.setRight(button, 15);
            PositionUtils.setTop(button, 13);
        }
    }

    /**
     * Plays the tap sound, then walks the popup layer from the top child down. Any instance of
     * this class gets closeScene, and every other scene gets closeSceneImmediate. Walking
     * backwards keeps the indices not yet visited valid if a close removes its actor from the
     * layer.
     */
    private void closeMiniGame() {
        rootStage.seManager.play("button_tap1");

        SnapshotArray<Actor> actors = rootStage.gameData.popupLayer.getChildren();
        int size = actors.size;
        for (int i = size - 1; i >= 0; i--) {
            Actor actor = actors.get(i);
            if (actor instanceof SceneObject) {
                SceneObject scene = (SceneObject) actor;
                if (actor instanceof StageSelectionScene) {
                    scene.closeScene();
                } else {
                    scene.closeSceneImmediate();
                }
            }
        }
    }

    @Override
    public void onBack() {
        closeMiniGame();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Unloads the same list loaded in initScene, which leaves the common atlas loaded.
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        miniStatus.dispose();
    }

    /**
     * Cuts at the last dot only: "chara01.png" gives "chara01", "a.b.png" gives "a.b", and a name
     * with no dot comes back unchanged.
     */
    static String stripFilenameExt(String filename) {
        int dotIdx = filename.lastIndexOf(".");
        return dotIdx >= 0 ? filename.substring(0, dotIdx) : filename;
    }
}

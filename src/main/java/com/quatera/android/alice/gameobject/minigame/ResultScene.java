/*
 * Builds the screen shown after a card mini-game ends. The constructor totals the rewards from the
 * model's matched card pairs. initScene lays out a popup with the matched cards, the earned coin,
 * XP, heart and food counts, and one button; that button or the back key calls showNextScene.
 * showNextScene hides the popup and, by result status, opens a friendship scene, a message or
 * RetryScene, which carry the flow on. Labels made through makeText, including those the card
 * images create, are kept in textObjects so disposeScene can free them along with the status bar
 * and the two loaded atlases.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.MiniStatus;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.friendship.FriendShipScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * 結果発表シーンクラス
 */
class ResultScene extends SceneObject {

    /**
     * Prefix for every reward count label, so 12 becomes "×12".
     */
    private static final String RESULT_NUM_FORMAT = "×%d";

    /**
     * Atlases this scene loads in initScene and unloads in disposeScene; the common atlas is read
     * but not listed here, so it must already be loaded when initScene runs, or AssetManager.get
     * throws.
     */
    private static final String[] ATLASES = new String[]{
            AtlasConstants.MINIGAME(),
            AtlasConstants.SNACKS(),
    };

    /**
     * Full-screen layer holding the status bar and the popup.
     */
    private final Group base = new Group();
    /**
     * The result popup; showNextScene hides it while the following scene is shown.
     */
    private final Group window = new Group();

    private final MiniGameModel model;
    private final MiniGameConstants.ResultStatus status;
    private final Array<Card> pairwiseCards;
    private final int earnedCoin;
    private final int earnedXp;
    private final int earnedHeart;
    /**
     * Food totals by slot, index 0 to 2 matching food_id1 to food_id3 of the card game.
     */
    private final int[] earnedFoodCount;
    /**
     * Created in initScene and disposed in disposeScene, so disposeScene must only run after
     * initScene.
     */
    private MiniStatus miniStatus;

    /**
     * Every label made through makeText, kept unordered with room for 8 before growing, so
     * disposeScene can dispose them.
     */
    final Array<TextObject> textObjects = new Array<>(false, 8);

    public ResultScene(final RootStage rootStage, final MiniGameModel model, final MiniGameConstants.ResultStatus status) {
        super(rootStage);
        this.model = model;
        this.status = status;

        pairwiseCards = model.getPairwiseCards();
        int coin = 0;
        int xp = 0;
        int heart = 0;
        final int[] foodCount = new int[]{0, 0, 0};
        // Adds each matched card's bonus to its reward; guest cards count twice, once as XP and
        // once as coin. Example: a COIN card with bonus 10 and a GUEST card with bonus 5 give 15
        // coin and 5 XP.
        for (final Card card : pairwiseCards) {
            switch (card.type) {
                case XP:
                    xp += card.getBonus();
                    break;
                case COIN:
                    coin += card.getBonus();
                    break;
                case HEART:
                    heart += card.getBonus();
                    break;
                case FOOD1:
                    foodCount[0] += card.getBonus();
                    break;
                case FOOD2:
                    foodCount[1] += card.getBonus();
                    break;
                case FOOD3:
                    foodCount[2] += card.getBonus();
                    break;
                case GUEST:
                case SUBGUEST1:
                case SUBGUEST2:
                    xp += card.getBonus();
                    coin += card.getBonus();
                    break;
                // Card types not listed add nothing.
                default:
                    break;
            }
        }
        earnedCoin = coin;
        earnedXp = xp;
        earnedHeart = heart;
        earnedFoodCount = foodCount;
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        // finishLoading blocks until both atlases are ready, so the get calls below can read them.
        for (final String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();

        final TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final TextureAtlas minigameAtlas = assetManager.get(AtlasConstants.MINIGAME(), TextureAtlas.class);
        final TextureAtlas snacksAtlas = assetManager.get(AtlasConstants.SNACKS(), TextureAtlas.class);

        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(base);

        miniStatus = new MiniStatus(rootStage);
        base.addActor(miniStatus);
        PositionUtils.setLeft(miniStatus, 16);
        PositionUtils.setTop(miniStatus, 0);

        base.addActor(window);

        // The popup image is scaled by the texture scale; the window takes its height but 35 less
        // width, and is then placed 40 below the centre of base.
        final SpriteObject so = new SpriteObject(minigameAtlas.findRegion("resultpopup")) {{
            setSize(sprite.getWidth() * RootStage.TEXTURE_SCALE, sprite.getHeight() * RootStage.TEXTURE_SCALE);
        }};
        window.setSize(so.getWidth() - 35, so.getHeight());
        PositionUtils.setCenterRelativePosition(window, 0, -40);

        window.addActor(so);

        // Title label, scaled 1.5 and pinned 5 from the window's top.
        TextObject to = makeText(256, 64);
        String text = rootStage.localizableUtil.getText("new_mini_text11");
        to.setText(text, 28, TextObject.TextAlign.CENTER, -1, -1, 255);
        to.setScale(1.5f);
        window.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 5);

        // Each matched card becomes a group of the icon base plus its card image, scaled to 0.8,
        // and the spacing of -20 overlaps neighbours. The row width starts at 20 and grows by each
        // group's scaled width plus the spacing, so n cards of base width w give 20 + n × (0.8w -
        // 20).
        final int size = pairwiseCards.size;
        final HorizontalGroup hgroup = new HorizontalGroup();
        hgroup.space(-20);
        hgroup.setWidth(20);
        final ScrollPane scroll = new ScrollPane(hgroup);
        scroll.setWidth(560);
        int i = 0;
        while (i < size) {
            final Card card = pairwiseCards.get(i);
            final Group g = new Group();
            final SpriteObject so1 = new SpriteObject(minigameAtlas.findRegion("icon_base"));
            g.setSize(so1.getWidth() * RootStage.TEXTURE_SCALE, so1.getHeight() * RootStage.TEXTURE_SCALE);
            g.addActor(so1);

            final Actor actor = CardImageUtil.createCardImage(rootStage, card, new CardImageUtil.TextObjectCreator() {
                @Override
                public TextObject create(final int width, final int height) {
                    return makeText(width, height);
                }
            });
            g.addActor(actor);
            final Vector2 relativePosition = CardImageUtil.getCardImageRelativePosition(card);
            // The group's scale is still 1 here, so the card image is offset by exactly the
            // relative position from CardImageUtil before the group shrinks.
            PositionUtils.setCenterRelativePosition(actor, relativePosition.x * g.getScaleX(), relativePosition.y * g.getScaleY());

            g.setScale(g.getScaleX() * 0.8f);
            // Width and height are both multiplied by scaleX, so the row measures the cards at
            // their drawn size.
            g.setSize(g.getWidth() * g.getScaleX(), g.getHeight() * g.getScaleX());

            hgroup.addActor(g);
            hgroup.sizeBy(g.getWidth() + hgroup.getSpace(), 0);
            ++i;
        }
        // Rows wider than the 560 scroll pane go into the pane so they can be scrolled; narrower
        // rows are added directly. Either way the row sits 100 above the window's centre.
        if (hgroup.getWidth() > scroll.getWidth()) {
            window.addActor(scroll);
            PositionUtils.setCenter(scroll);
            scroll.setY(scroll.getY() + 100);
        } else {
            window.addActor(hgroup);
            PositionUtils.setCenter(hgroup);
            hgroup.setY(hgroup.getY() + 100);
        }
        //もっと見る
        if (scroll.hasParent()) {
            // Scroll hints, built only when the pane was used. The left arrow hides at the start
            // of the scroll range and the right one at its end; both hide when the percent is NaN,
            // and each checks this every frame in act.
            SpriteObject arrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
                @Override
                public void act(final float delta) {
                    super.act(delta);
                    final float percent = scroll.getScrollPercentX();
                    if (percent == 0 || Float.isNaN(percent)) {
                        setVisible(false);
                    } else {
                        setVisible(true);
                    }
                }
            };
            // Starts hidden because the pane starts scrolled to its left end.
            arrow.setVisible(false);
            arrow.setScale(arrow.getScaleX() * 0.6f);
            window.addActor(arrow);
            arrow.setPosition(0, 360);
            PositionUtils.setLeft(arrow, -20);

            // Bobs 8 pixels right and back over one second, repeated forever (-1); the right arrow
            // mirrors this.
            SequenceAction seq = new SequenceAction(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                    Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2));
            RepeatAction repeat = Actions.repeat(-1, seq);
            arrow.addAction(repeat);

            arrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
                @Override
                public void act(final float delta) {
                    super.act(delta);
                    final float percent = scroll.getScrollPercentX();
                    if (percent == 1.0f || Float.isNaN(percent)) {
                        setVisible(false);
                    } else {
                        setVisible(true);
                    }
                }
            };
            // Flipped copy for the right edge; shown at first, since the row starts scrolled to
            // the left.
            arrow.setFlip(true);
            arrow.setVisible(true);
            arrow.setScale(arrow.getScaleX() * 0.6f);
            window.addActor(arrow);
            arrow.setPosition(0, 360);
            PositionUtils.setRight(arrow, -20);

            seq = new SequenceAction(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                    Actions.moveBy(8, 0, 0.5f, Interpolation.pow2));
            repeat = Actions.repeat(-1, seq);
            arrow.addAction(repeat);
        }

        {
            //ここからリザルト報酬情報
            SpriteObject so1 = new SpriteObject(commonAtlas.findRegion("coin_large"));
            // Reward column: coin at y 250 and XP just below, each icon with a right-aligned "×n"
            // label placed at x 80.
            so1.setScale(1f);
            window.addActor(so1);
            so1.setPosition(120, 250);
            to = makeText(128, 32);
            to.setText(String.format(RESULT_NUM_FORMAT, earnedCoin), 24, TextObject.TextAlign.RIGHT, -1, -1, 255);
            to.setScale(1.5f);
            window.addActor(to);
            to.setPosition(80, 250);

            so1 = new SpriteObject(commonAtlas.findRegion("xp_large"));
            so1.setScale(1f);
            window.addActor(so1);
            so1.setPosition(120, 192);
            to = makeText(128, 32);
            to.setText(String.format(RESULT_NUM_FORMAT, earnedXp), 24, TextObject.TextAlign.RIGHT, -1, -1, 255);
            to.setScale(1.5f);
            window.addActor(to);
            to.setPosition(80, 190);

            // The heart row appears only when some heart was earned; coin and XP rows are always
            // shown, even at ×0.
            if (earnedHeart > 0) {
                so1 = new SpriteObject(commonAtlas.findRegion("heart_large"));
                so1.setScale(0.9285714f);
                window.addActor(so1);
                so1.setPosition(120, 130);
                to = makeText(128, 32);
                to.setText(String.format(RESULT_NUM_FORMAT, earnedHeart), 24, TextObject.TextAlign.RIGHT, -1, -1, 255);
                to.setScale(1.5f);
                window.addActor(to);
                to.setPosition(80, 130);
            }

            // Food rows take the card game's three food ids and step down 60 per slot: icons at y
            // 245, 185 and 125, with their counts 5 higher.
            final Integer[] foodIds = new Integer[3];
            foodIds[0] = model.cardGame.food_id1;
            foodIds[1] = model.cardGame.food_id2;
            foodIds[2] = model.cardGame.food_id3;
            for (i = 0; i < foodIds.length; i++) {
                final Food food = rootStage.dataHolders.foodHolder.findById(foodIds[i]);
                // The atlas region name is the sprite file name without its extension.
                final String foodImageName = StageSelectionScene.stripFilenameExt(food.sprite_file);
                final SpriteObject so3 = new SpriteObject(snacksAtlas.findRegion(foodImageName));
                so3.setScale(0.5f);
                window.addActor(so3);
                so3.setPosition(320, 245 - i * 60);
                to = makeText(128, 32);
                // The length check always passes, as earnedFoodCount has three entries like
                // foodIds.
                to.setText(String.format(RESULT_NUM_FORMAT, i < earnedFoodCount.length ? earnedFoodCount[i] : 0), 24, TextObject.TextAlign.CENTER, -1, -1, 255);
                to.setScale(1.5f);
                window.addActor(to);
                to.setPosition(350, 250 - i * 60);
            }
        }

        // Continue button; it and onBack both lead to showNextScene and differ only in sound. Its
        // touch area is enlarged by 60 by 20 and re-centred.
        SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                showNextScene();
            }
        };
        sb.touchArea.sizeBy(60, 20);
        PositionUtils.setCenter(sb.touchArea);
        window.addActor(sb);
        PositionUtils.setCenter(sb);
        sb.setSelectiveScale(0.45f, 0.5f, 0.45f * 1.05f, 0.5f * 1.05f);
        sb.setY(45);
        to = makeText(128, 32);
        text = rootStage.localizableUtil.getText("mini_text42");
        to.setText(text, 19, TextObject.TextAlign.CENTER, -1);
        // Against the 0.45 by 0.5 scale given to setSelectiveScale, 3.33 by 3.0 yields about 1.5
        // on both axes, the scale the other labels use.
        to.setScale(3.3333335f, 3.0f);
        to.setColor(Color.BLACK);
        sb.addActor(to);
        PositionUtils.setCenter(to);
    }

    /**
     * Hides the popup but leaves the status bar, then picks the follow-up scene by result status.
     */
    private void showNextScene() {
        window.setVisible(false);
        switch (status) {
            case NEW_CHARACTER: {
                // New character: a friendship scene with 50 runs first; when it finishes, every
                // popup scene is closed and the deploy scene opens.
                new FriendShipScene(rootStage, model.cardGame.id, 50, new Runnable() {
                    @Override
                    public void run() {
                        backToFarm();
                        new DeployScene(rootStage, model.cardGame.id).showScene(true);
                    }
                }).showScene(false);
            }
            break;
            case CLEAR_WITHOUT_NEW_CHARACTER: {
                // Cleared without a new character: a message names the card game's character; OK
                // closes it and then opens RetryScene, and back does the same with an extra sound.
                final String title = "";
                final Chara chara = rootStage.dataHolders.charaHolder.findById(model.cardGame.id);
                final String content = rootStage.localizableUtil.getText("new_mini_text15", chara.getName(rootStage));
                new MessageScene(rootStage, title, content) {
                    @Override
                    public void onOk() {
                        closeScene(new Runnable() {
                            @Override
                            public void run() {
                                new RetryScene(rootStage, model).showScene(false);
                            }
                        });
                    }

                    @Override
                    public void onBack() {
                        onOk();
                        rootStage.seManager.play("button_tap2");
                    }
                }.showScene(false);
            }
            break;
            case CLEAR: {
                // Cleared: when the character is already in the farm decoration count map, a
                // friendship scene with 30 runs before RetryScene. Otherwise there is no break, so
                // control falls through to default and opens RetryScene directly.
                final boolean isDeployed = rootStage.userData.getFarmDecoCountMap().containsKey(model.cardGame.id);
                if (isDeployed) {
                    new FriendShipScene(rootStage, model.cardGame.id, 30, new Runnable() {
                        @Override
                        public void run() {
                            new RetryScene(rootStage, model).showScene(false);
                        }
                    }).showScene(false);
                    break;
                }
            }
            // Reached by any other status, and by CLEAR without a deployed character.
            default:
                new RetryScene(rootStage, model).showScene(false);
                break;
        }
    }

    /**
     * ポップアップレイヤーのシーンをすべて閉じる
     */
    private void backToFarm() {
        // Walks the popup layer from the top child down, so if closing removes a child, the lower
        // indices still to visit stay valid. MiniGamePlayScene is closed with closeScene, every
        // other scene immediately, and this scene is among them; actors that are not scenes are
        // left in place.
        final SnapshotArray<Actor> scenes = rootStage.gameData.popupLayer.getChildren();
        for (int i = scenes.size - 1; i >= 0; i--) {
            final Actor actor = scenes.get(i);
            if (actor instanceof SceneObject) {
                final SceneObject scene = (SceneObject) actor;
                if (actor instanceof MiniGamePlayScene) {
                    scene.closeScene();
                } else {
                    scene.closeSceneImmediate();
                }
            }
        }
    }

    /**
     * The back key acts as the continue button, with the back sound.
     */
    @Override
    public void onBack() {
        rootStage.seManager.play("button_tap2");
        showNextScene();
    }

    /**
     * Frees what initScene made: the two atlases, every label in textObjects and the status bar.
     */
    @Override
    public void disposeScene(final AssetManager assetManager) {
        for (final String atlas : ATLASES) {
            assetManager.unload(atlas);
        }

        for (final TextObject to : textObjects) {
            to.dispose();
        }

        miniStatus.dispose();
    }

    /**
     * Creates a label and records it in textObjects; the card-image callback uses it too, so those
     * labels are freed as well.
     */
    private TextObject makeText(final int width, final int height) {
        final TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }
}

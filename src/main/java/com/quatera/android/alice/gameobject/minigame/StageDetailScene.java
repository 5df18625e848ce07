/*
 * Shows a popup for one card-game stage with the character's card, an optional friendship bar, and
 * the coin and food costs beside the player's holdings, drawing in red any cost the player can't
 * cover. The constructor builds the cost lookup and the text objects keyed by food id. initScene
 * lays these out, and update later rewrites the same instances. Tapping the main button either
 * offers the coin shop when coins are short, shows a message naming the first short food, or
 * deducts every cost, saves and opens the play scene. Each TextObject made through makeText is
 * tracked so that disposeScene can release it along with the atlases.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.FriendShipBar;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.staticdata.CardGame;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.utils.PositionUtils;

public class StageDetailScene extends SceneObject {
    /**
     * Atlases loaded in initScene and unloaded in disposeScene; both loops walk this same array.
     */
    private static final String[] ATLASES = {
            AtlasConstants.HEAD(),
            AtlasConstants.MINIGAME(),
            AtlasConstants.SNACKS(),
            AtlasConstants.POPUP()
    };

    private final Group base = new Group();
    private final Group window = new Group();
    /**
     * Every TextObject created through makeText, kept so that disposeScene can dispose each one.
     */
    final ObjectSet<TextObject> textObjects = new ObjectSet<>(18, 0.9f);
    /**
     * Set only when the character is deployed in the garden, so it can stay null; update and
     * disposeScene check for that.
     */
    private FriendShipBar bar;
    private final CardGame cardGame;
    private final Chara chara;
    private final Food[] foods;
    /**
     * Maps each of the stage's three food ids to its required amount; if two ids are equal, the
     * later put overwrites the earlier cost for that id.
     */
    private final IntIntMap foodCosts;
    private final TextObject coinText;
    private final TextObject costCoinText;
    /**
     * Keyed by food id and created in the constructor, so initScene and update reach the same
     * instances.
     */
    private final IntMap<TextObject> foodPossesionTexts;
    private final IntMap<TextObject> foodCostTexts;

    public StageDetailScene(RootStage rootStage, CardGame cardGame, Chara chara, Food[] foods) {
        super(rootStage);
        this.cardGame = cardGame;
        this.chara = chara;
        this.foods = foods;
        // Built before initScene so hasNotEnoughFood works from any caller; an id absent from the
        // map reads as cost 0 through get's default.
        foodCosts = new IntIntMap(3, 0.9f);
        foodCosts.put(cardGame.food_id1, cardGame.cost_food1);
        foodCosts.put(cardGame.food_id2, cardGame.cost_food2);
        foodCosts.put(cardGame.food_id3, cardGame.cost_food3);
        // Created here rather than in initScene because update writes to them later; makeText
        // registers them for disposal.
        coinText = makeText(128, 32);
        costCoinText = makeText(128, 32);
        foodPossesionTexts = new IntMap<>(3, 0.9f);
        // Each food passed in must have one of these three ids, since initScene and update call
        // methods on the object looked up by food.id.
        foodPossesionTexts.put(cardGame.food_id1, makeText(128, 32));
        foodPossesionTexts.put(cardGame.food_id2, makeText(128, 32));
        foodPossesionTexts.put(cardGame.food_id3, makeText(128, 32));
        foodCostTexts = new IntMap<>(3, 0.9f);
        foodCostTexts.put(cardGame.food_id1, makeText(128, 32));
        foodCostTexts.put(cardGame.food_id2, makeText(128, 32));
        foodCostTexts.put(cardGame.food_id3, makeText(128, 32));
    }

    @Override
    public void initScene(AssetManager assetManager) {
        // Queues every atlas, then blocks in finishLoading so the assetManager.get calls below
        // return loaded atlases synchronously.
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();
        // The common atlas supplies the coin icon and, together with the popup atlas, the
        // friendship bar.
        final TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final TextureAtlas snacksAtlas = assetManager.get(AtlasConstants.SNACKS(), TextureAtlas.class);
        final TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        addActor(base);
        {
            base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            PositionUtils.setCenter(base);
            // A rectangle twice the game size in each direction, centred, so it reaches past the
            // game area on every side behind the window.
            final FillRectObject rect = new FillRectObject(102);
            rect.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
            base.addActor(rect);
            PositionUtils.setCenter(rect);
            base.addActor(window);
            {
                // setScale and setSize run in the instance initializer during construction, so
                // window.setSize below already reads the enlarged size: sprite width × 1.1 ×
                // TEXTURE_SCALE.
                SpriteObject so = new SpriteObject(rootStage.textureRegionMapping.findByKey("chara_select_window")) {
                    {
                        setScale(1.5714287f);
                        setSize(sprite.getWidth() * 1.1f * RootStage.TEXTURE_SCALE, sprite.getHeight() * 1.1f * RootStage.TEXTURE_SCALE);
                    }
                };
                window.setSize(so.getWidth(), so.getHeight());
                PositionUtils.setCenterRelativePosition(window, 0, 30);
                window.addActor(so);
                {
                    // The card's region key is its file name with the extension stripped, using
                    // the same helper as StageSelectionScene.
                    final String imageName = StageSelectionScene.stripFilenameExt(chara.card_sprite_file);
                    SpriteObject so1 = new SpriteObject(rootStage.textureRegionMapping.findByKey(imageName));
                    window.addActor(so1);
                    so1.setScale(RootStage.TEXTURE_SCALE * 1.15f);
                    so1.setPosition(40, 15);

                    // The bar shares the card's (40, 15) position and is added after it, so it is
                    // drawn over the card.
                    final FriendShipManager m = new FriendShipManager(rootStage);
                    if (m.isDeployedGarden(chara.id)) {
                        bar = new FriendShipBar(rootStage, commonAtlas, popupAtlas, chara.id);
                        bar.setScale(bar.getScaleX() * 0.8f);
                        window.addActor(bar);
                        bar.setPosition(40, 15);
                    }
                }
                {
                    TextObject to = makeText(256, 32);
                    to.setText(chara.getName(rootStage), 22, TextObject.TextAlign.CENTER, -1, -1, 0xff);
                    to.setScale(1.5f);
                    window.addActor(to);
                    to.setPosition(335, 305);
                }
                {
                    TextObject to = makeText(128, 32);
                    // The right-aligned header ends at the "/" column at x 580 and the
                    // left-aligned one at 610 starts after it, giving a "cost / owned" layout.
                    String text = rootStage.localizableUtil.getText("new_mini_text16", "");
                    to.setText(text, 16, TextObject.TextAlign.RIGHT, -1, -1, 0xff);
                    to.setScale(1.5f);
                    window.addActor(to);
                    to.setPosition(380, 230);
                }
                {
                    TextObject to = makeText(16, 32);
                    to.setText("/", 22, TextObject.TextAlign.CENTER, -1, -1, 0xff);
                    to.setScale(1.5f);
                    window.addActor(to);
                    to.setPosition(580, 230);
                }
                {
                    TextObject to = makeText(128, 32);
                    String text = rootStage.localizableUtil.getText("new_mini_text17", "");
                    to.setText(text, 16, TextObject.TextAlign.LEFT, -1, -1, 0xff);
                    to.setScale(1.5f);
                    window.addActor(to);
                    to.setPosition(610, 230);
                }
                {
                    SpriteObject so1 = new SpriteObject(commonAtlas.findRegion("coin_large"));
                    so1.setScale(0.8571429f);
                    window.addActor(so1);
                    so1.setPosition(380, 185);
                }
                // Shared font size for the numeric rows; each row repeats the columns at x 380
                // (cost, right aligned), 580 (slash) and 610 (owned, left aligned).
                final int textSize = 22;
                {
                    costCoinText.setText(String.valueOf(cardGame.cost_coin), textSize, TextObject.TextAlign.RIGHT, -1, -1, 0xff);
                    costCoinText.setScale(1.5f);
                    // Red marks a cost the player can't pay now; here it is only ever set to red,
                    // while update also switches it back to white.
                    if (hasNotEnoughCoin()) {
                        costCoinText.setColor(Color.RED);
                    }
                    window.addActor(costCoinText);
                    costCoinText.setPosition(380, 188);
                }
                {
                    TextObject to = makeText(16, 32);
                    to.setText("/", textSize, TextObject.TextAlign.CENTER, -1, -1, 0xff);
                    to.setScale(1.5f);
                    window.addActor(to);
                    to.setPosition(580, 188);
                }
                {
                    coinText.setText(String.valueOf(rootStage.userData.coin), textSize, TextObject.TextAlign.LEFT, -1, -1, 0xff);
                    coinText.setScale(1.5f);
                    window.addActor(coinText);
                    coinText.setPosition(610, 188);
                }
                // Each food row steps down 45 from y 140, so three foods sit at 140, 95 and 50; as
                // in the coin row (icon 185, text 188), the texts sit 3 above the icon.
                for (int i = 0; i < foods.length; i++) {
                    final Food food = foods[i];
                    final String foodImageName = StageSelectionScene.stripFilenameExt(food.sprite_file);
                    final int rowY = 140 - i * 45;
                    SpriteObject so1 = new SpriteObject(snacksAtlas.findRegion(foodImageName));
                    window.addActor(so1);
                    so1.setScale(0.37142858f);
                    so1.setPosition(378, rowY);
                    {
                        final TextObject costTextObject = foodCostTexts.get(food.id);
                        // The cost comes from foodCosts, defaulting to 0 for an id missing from
                        // the map.
                        costTextObject.setText(String.valueOf(foodCosts.get(food.id, 0)), textSize, TextObject.TextAlign.RIGHT, -1, -1, 0xff);
                        costTextObject.setScale(1.5f);
                        if (hasNotEnoughFood(food.id)) {
                            costTextObject.setColor(Color.RED);
                        }
                        window.addActor(costTextObject);
                        costTextObject.setPosition(380, rowY + 3);
                    }
                    {
                        TextObject to = makeText(16, 32);
                        to.setText("/", textSize, TextObject.TextAlign.CENTER, -1, -1, 0xff);
                        to.setScale(1.5f);
                        window.addActor(to);
                        to.setPosition(580, rowY + 3);
                    }
                    {
                        TextObject possesion = foodPossesionTexts.get(food.id);
                        possesion.setText(String.valueOf(rootStage.userData.getFoodCount(food.id)), 22, TextObject.TextAlign.LEFT, -1, -1, 0xff);
                        possesion.setScale(1.5f);
                        window.addActor(possesion);
                        possesion.setPosition(610, rowY + 3);
                    }
                }
            }
            // Main button, whose label is the centred text added below. onTap checks coins first,
            // then food 1, 2 and 3 in that order, so only the first short food gets a message.
            SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
                @Override
                public void onTap() {
                    if (hasNotEnoughCoin()) {
                        rootStage.seManager.play("button_tap1");
                        goToCoinScene();
                    } else {
                        String content = rootStage.localizableUtil.getText("mini_text48");
                        String title = null;
                        if (hasNotEnoughFood(cardGame.food_id1)) {
                            title = rootStage.localizableUtil.getText("mini_text45");
                        } else if (hasNotEnoughFood(cardGame.food_id2)) {
                            title = rootStage.localizableUtil.getText("mini_text47");
                        } else if (hasNotEnoughFood(cardGame.food_id3)) {
                            title = rootStage.localizableUtil.getText("mini_text46");
                        }
                        if (title != null) {
                            rootStage.seManager.play("button_tap1");
                            new MessageScene(rootStage, title, content).showScene(false);
                        } else {
                            // pay the stage costs and start playing
                            rootStage.userData.addCoin(-cardGame.cost_coin);
                            rootStage.userData.addFood(cardGame.food_id1, -cardGame.cost_food1);
                            rootStage.userData.addFood(cardGame.food_id2, -cardGame.cost_food2);
                            rootStage.userData.addFood(cardGame.food_id3, -cardGame.cost_food3);
                            rootStage.saveDataManager.requestSave();
                            rootStage.seManager.play("ding");
                            goToPlayScene();
                        }
                    }
                }
            };
            // The touch area grows by 40 and is recentred on the button, so taps slightly outside
            // the graphic still count.
            sb.touchArea.sizeBy(40);
            PositionUtils.setCenter(sb.touchArea);
            base.addActor(sb);
            PositionUtils.setCenter(sb);
            PositionUtils.setBottom(sb, 40);
            sb.setSelectiveScale(0.8f, 0.88000005f);
            {
                TextObject to = makeText(256, 64);
                String text = rootStage.localizableUtil.getText("mini_text59");
                to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
                to.setScale(1.875f);
                to.setColor(Color.BLACK);
                sb.addActor(to);
                PositionUtils.setCenter(to);
            }
            // Plays the tap sound and closes this scene; it is anchored near the window's
            // top-right corner with -20 offsets.
            CloseButton customCloseButton = new CloseButton(assetManager) {
                @Override
                public void onTap() {
                    StageDetailScene.this.rootStage.seManager.play("button_tap2");
                    StageDetailScene.this.closeScene();
                }
            };
            window.addActor(customCloseButton);
            PositionUtils.setRight(customCloseButton, -20);
            PositionUtils.setTop(customCloseButton, -20);
        }
        Platform.logF("stage: %s id: %d", chara.name_ja, cardGame.id);
    }

    /**
     * True when the owned count is below the mapped cost, for example owning 2 against a cost of
     * 3; an id missing from foodCosts costs 0 and is never short.
     */
    private boolean hasNotEnoughFood(final int foodId) {
        return rootStage.userData.getFoodCount(foodId) < foodCosts.get(foodId, 0);
    }

    /**
     * Strict less-than, so owning exactly cost_coin counts as enough.
     */
    private boolean hasNotEnoughCoin() {
        return rootStage.userData.coin < cardGame.cost_coin;
    }

    /**
     * The stage's play count is increased before the play scene is shown.
     */
    void goToPlayScene() {
        rootStage.userData.increaseMiniGamePlayCount(cardGame.id);
        new MiniGamePlayScene(rootStage, cardGame).showScene(false);
    }

    /**
     * Asks first; on yes it opens HeartScene with argument 2, and onNo does nothing, leaving this
     * popup as it was.
     */
    private void goToCoinScene() {
        final String title = rootStage.localizableUtil.getText("n80title");
        final String content = rootStage.localizableUtil.getText("n80content");
        final ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
            @Override
            public void onYes() {
                // hide this scene while the coin shop is open
                final HeartScene heartScene = new HeartScene(rootStage, 2) {
                    @Override
                    public void closeScene(final Runnable onClose) {
                        // On closing the shop, this popup re-reads coins and food before becoming
                        // visible again, so purchases show at once.
                        StageDetailScene.this.update();
                        StageDetailScene.this.setVisible(true);
                        super.closeScene(onClose);
                    }
                };
                // The callback hides this popup once the shop is shown, so only the shop is
                // visible.
                heartScene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        StageDetailScene.this.setVisible(false);
                    }
                });
            }

            @Override
            public void onNo() {
            }
        };
        cs.showScene(false);
    }

    /**
     * Rewrites the coin and owned-food numbers into the existing text objects and sets each cost
     * colour to red or white, unlike initScene, which only ever sets red. The food cost numbers
     * are not rewritten because they don't change.
     */
    void update() {
        costCoinText.setText(String.valueOf(cardGame.cost_coin), 22, TextObject.TextAlign.RIGHT, -1, -1, 0xff);
        if (hasNotEnoughCoin()) {
            costCoinText.setColor(Color.RED);
        } else {
            costCoinText.setColor(Color.WHITE);
        }
        coinText.setText(String.valueOf(rootStage.userData.coin), 22, TextObject.TextAlign.LEFT, -1, -1, 0xff);

        for (Food food : foods) {
            TextObject to = foodPossesionTexts.get(food.id);
            String text = String.valueOf(rootStage.userData.getFoodCount(food.id));
            to.setText(text, 22, TextObject.TextAlign.LEFT, -1, -1, 0xff);
            if (hasNotEnoughFood(food.id)) {
                TextObject to1 = foodCostTexts.get(food.id);
                to1.setColor(Color.RED);
            } else {
                foodCostTexts.get(food.id).setColor(Color.WHITE);
            }
        }
        if (bar != null) {
            bar.updateProgress();
        }
    }

    @Override
    public void onBack() {
        // Back plays the same sound as the close button before the default handling.
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        // Counts the disposed text objects only for the log line.
        int i = 0;
        for (TextObject to : textObjects) {
            i++;
            to.dispose();
        }
        if (bar != null) {
            bar.dispose();
        }
        Platform.logF("dispose text %d", i);
    }

    /**
     * A TextObject created here is added to textObjects and disposed in disposeScene; one built
     * with new TextObject directly is not tracked.
     */
    public final TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }
}

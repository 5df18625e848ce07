/*
 * Runs the player's farm screen. initScene loads the listed atlases, wraps FarmLayer in a scroll
 * pane, and builds the HUD and the hidden placement tool. It then runs the tutorial, offerwall and
 * roulette checks. FarmLayer reports tile taps to onTileTap, which chooses by the tile's gid among
 * harvest, pickMushroom, SellScene, expand, openMarket and showStatus. Two pieces of state steer
 * taps: status holds the open DecoStatus, and placing holds the item being placed, set by
 * beginPlacement and cleared by endPlacement. While an item is being placed, taps only move its
 * ghost. act refreshes the HUD text each frame and tries to grow mushrooms about once a second.
 */
package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.BlinkButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.HarvestEffect;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.MiniStatus;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.limitedshop.LimitedShopScene;
import com.quatera.android.alice.gameobject.mainmenu.MainMenu;
import com.quatera.android.alice.gameobject.minigame.MiniGameTitleScene;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.gameobject.quest.QuestScene;
import com.quatera.android.alice.gameobject.sell.SellScene;
import com.quatera.android.alice.gameobject.shop.ShopConstants;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.gameobject.shop.top.ShopScene;
import com.quatera.android.alice.gameobject.story.BakeStoryScene;
import com.quatera.android.alice.gameobject.title.TitleScene;
import com.quatera.android.alice.gameobject.wateringcan.WateringCan;
import com.quatera.android.alice.gameobject.wateringcan.WateringCanScene;
import com.quatera.android.alice.gameobject.wateringcan.WateringCanUtil;
import com.quatera.android.alice.model.AppDriverManager;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.RouletteState;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.ExpansionPrice;
import com.quatera.android.alice.staticdata.House;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.staticdata.Shrooms;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's farm, the base scene after loading: the zoomable farm, the status and the HUD
 * buttons (shop, quest, mini game, menu, limited shop). A tap on a tile harvests a ripe crop, picks
 * a mushroom, opens a market, expands the land or opens the item's status; startNewDeco and the
 * status' move put an item on the farm with the placement tool.
 */
public class FarmScene extends SceneObject {
    /**
     * Loaded by LoadingScene; registered here in the region mapping that every farm screen reads.
     */
    static final String[] ATLASES = new String[]{
            AtlasConstants.COMMON(),
            AtlasConstants.OTHERS(),
            AtlasConstants.POPUP(),
            AtlasConstants.ALICE(),
            AtlasConstants.CHARACTERS(),
            AtlasConstants.CAKE(),
            AtlasConstants.SWEET_BEANS(),
            AtlasConstants.DECOS_1(),
            AtlasConstants.DECOS_2(),
            AtlasConstants.ANIMATION_DECO_LOW_1(),
            AtlasConstants.ANIMATION_DECO_LOW_2(),
            AtlasConstants.ANIMATION_UI(),
            AtlasConstants.ROADS_FENCES(),
            AtlasConstants.SNACKS(),
            AtlasConstants.HEAD(),
            AtlasConstants.MARKET_PLACE(),
            AtlasConstants.FOGS(),
            AtlasConstants.SPARKLES(),
            AtlasConstants.SOCIAL()
    };

    public FarmLayer farm;
    /**
     * The pane that scrolls and clips FarmLayer. FarmLayer keeps a reference to it for zooming and
     * for scrollToTile.
     */
    ScrollPane farmScrollLayer;
    /**
     * Sits above the scroll pane and holds the HUD, the DecoStatus panel and the placement tool.
     * With childrenOnly, taps on empty parts fall through to the farm.
     */
    final Group iconLayer = new Group();
    /**
     * Hidden while an item is being placed, and shown again by endPlacement.
     */
    private final Group hud = new Group();
    public SelectiveButton shopButton;
    public BlinkButton questButton;
    public BlinkButton miniGameButton;
    SelectiveButton menuButton;
    SelectiveButton limitedShopButton;
    private MiniStatus miniStatus;
    private TextObject farmName;
    private TextObject lvText;
    private final List<TextObject> textObjects = new ArrayList<>();
    DecoStatus status;
    /**
     * The tutorial and tutorial2 values that refershIcons last applied. act compares them with
     * userData so the icons are only redone when a value changes.
     */
    private int shownTutorial = -1;
    private int shownTutorial2 = -1;
    /**
     * Seconds added up from act's deltas since the last growMushrooms call.
     */
    private float shroomsCheck;

    /**
     * The item being placed, its picture, and the placement tool.
     */
    TileData placing;
    /**
     * True when the item started with x below 0, which is the case for startNewDeco. For such
     * items the confirm button stamps new base and init times.
     */
    private boolean placingNew;
    private DecoObject ghost;
    /**
     * Exactly one of placeDone and placeCancel runs for each placement. Both handlers copy them
     * into locals before calling endPlacement.
     */
    private Runnable placeDone;
    private Runnable placeCancel;
    private Group placeTool;
    private SelectiveButton cancelButton;

    public FarmScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        // Registers this scene in gameData before gameData.init runs.
        rootStage.gameData.farmScene = this;
        rootStage.gameData.init();
        TextureAtlas[] atlases = new TextureAtlas[ATLASES.length];
        // Only atlases that are not loaded yet are queued. finishLoading then blocks until all of
        // them are ready, so the get calls below find every atlas.
        for (String atlas : ATLASES) {
            if (!assetManager.isLoaded(atlas, TextureAtlas.class)) {
                assetManager.load(atlas, TextureAtlas.class);
            }
        }
        assetManager.finishLoading();
        // The array follows the order of ATLASES and is passed to the region mapping in that
        // order.
        for (int i = 0; i < ATLASES.length; i++) {
            atlases[i] = assetManager.get(ATLASES[i], TextureAtlas.class);
        }
        rootStage.textureRegionMapping.setup(atlases);
        TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        FillRectObject bgColor = new FillRectObject(0xbacd65ff);
        bgColor.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        bgColor.setTouchable(Touchable.disabled);
        addActor(bgColor);
        PositionUtils.setCenter(bgColor);

        farm = new FarmLayer(rootStage, this);
        farmScrollLayer = new ScrollPane(farm);
        farm.setScrollPane(farmScrollLayer);
        farmScrollLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        farmScrollLayer.setOverscroll(false, false);
        farmScrollLayer.layout();
        // The pane is centred, and updateVisualScroll makes the visual scroll match right away,
        // because the zoom below reads the scroll position.
        farmScrollLayer.setScrollPercentX(0.5f);
        farmScrollLayer.setScrollPercentY(0.5f);
        farmScrollLayer.updateVisualScroll();
        farmScrollLayer.setFlingTime(0.75f);
        addActor(farmScrollLayer);
        PositionUtils.setCenter(farmScrollLayer);
        // Tiles are read from userData before the zoom that follows. That zoom asks for 0.6 / 0.8
        // = 0.75 times the starting scale 0.8, which gives 0.6. The zero start_x and start_y are
        // not read by that overload.
        farm.setup();
        // start at 0.6, keeping the middle of the farm in the middle of the screen
        farm.setFarmScale(0.6f / FarmLayer.MAX_SCALE, FarmLayer.MAX_SCALE, 0, 0);

        // Added after the scroll pane, so it draws over the farm and gets touches first.
        iconLayer.setTouchable(Touchable.childrenOnly);
        iconLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(iconLayer);
        PositionUtils.setCenter(iconLayer);
        hud.setTouchable(Touchable.childrenOnly);
        hud.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        iconLayer.addActor(hud);

        Group statusPanel = new Group();
        SpriteObject bg = new SpriteObject(popupAtlas.findRegion("main_status"));
        bg.setColor(1, 1, 1, 0.85f);
        statusPanel.setSize(bg.getWidth(), bg.getHeight());
        statusPanel.addActor(bg);
        SpriteObject icon = new SpriteObject(popupAtlas.findRegion("alice_icon"));
        icon.setScale(1f * 50f / 70f);
        icon.setPosition(10, 140);
        statusPanel.addActor(icon);
        farmName = makeText(128, 16);
        farmName.setScale(1.4f);
        farmName.setPosition(75, 175);
        statusPanel.addActor(farmName);
        lvText = makeText(128, 16);
        lvText.setScale(1.4f);
        lvText.setPosition(75, 145);
        statusPanel.addActor(lvText);
        hud.addActor(statusPanel);
        PositionUtils.setLeft(statusPanel, 5);
        PositionUtils.setTop(statusPanel, 75);

        miniStatus = new MiniStatus(rootStage);
        hud.addActor(miniStatus);
        PositionUtils.setRight(miniStatus, 10);
        PositionUtils.setTop(miniStatus, 10);

        // The shop covers the farm. The closeScene override shows the farm again before the shop's
        // own closing runs.
        shopButton = new SelectiveButton(commonAtlas.findRegion("shop_icon")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                rootStage.tutorialManager.tutorial1_5();
                showCovering(new ShopScene(rootStage) {
                    @Override
                    public void closeScene(Runnable close) {
                        FarmScene.this.setVisible(true);
                        super.closeScene(close);
                    }
                });
            }
        };
        hud.addActor(shopButton);
        PositionUtils.setRight(shopButton, 10);
        PositionUtils.setBottom(shopButton, 10);

        // A tap turns the blink off before the quest list opens.
        questButton = new BlinkButton(commonAtlas.findRegion("quest_icon"), commonAtlas.findRegion("quest_icon_blink")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                setBlink(false);
                new QuestScene(rootStage).showScene(false);
            }
        };
        hud.addActor(questButton);
        PositionUtils.setLeft(questButton, 10);
        PositionUtils.setBottom(questButton, 150);

        miniGameButton = new BlinkButton(commonAtlas.findRegion("mini_game"), commonAtlas.findRegion("mini_game_blink")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                setBlink(false);
                // The mini game plays its own music and its result screens close it at once, so
                // the farm comes back when the title scene goes, however it goes.
                showCovering(new MiniGameTitleScene(rootStage) {
                    @Override
                    public void disposeScene(AssetManager assetManager) {
                        super.disposeScene(assetManager);
                        FarmScene.this.setVisible(true);
                        rootStage.bgmManager.play("alice_main");
                    }
                });
            }
        };
        hud.addActor(miniGameButton);
        PositionUtils.setRight(miniGameButton, 10);
        PositionUtils.setBottom(miniGameButton, 150);

        menuButton = new SelectiveButton(commonAtlas.findRegion("menu_icon")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                new MainMenu(rootStage, FarmScene.this).showScene(false);
            }
        };
        hud.addActor(menuButton);
        PositionUtils.setLeft(menuButton, 10);
        PositionUtils.setBottom(menuButton, 10);

        limitedShopButton = new SelectiveButton(commonAtlas.findRegion("limited_shop_icon")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                showCovering(new LimitedShopScene(rootStage) {
                    @Override
                    public void closeScene(Runnable close) {
                        FarmScene.this.setVisible(true);
                        super.closeScene(close);
                    }
                });
            }
        };
        hud.addActor(limitedShopButton);
        PositionUtils.setRight(limitedShopButton, 10);
        PositionUtils.setTop(limitedShopButton, 100);

        // Built hidden, so that cancelButton and placeTool exist before any beginPlacement can use
        // them.
        createPlaceTool(commonAtlas);
        updateStatus();
        // Sets the first HUD visibility and records the tutorial values that act compares against.
        refershIcons();

        rootStage.gameData.refreshQuestList();
        rootStage.bgmManager.play("alice_main");
        rootStage.tutorialManager.tutorial1_1();
        startTutorial2();
        // The offerwall and collaboration checks run only once tutorial 1 is over.
        if (rootStage.userData.tutorial >= 100) {
            // offerwall rewards the game's server holds for the player become hearts
            rootStage.environment.getAppDriverManager().checkPoint(new AppDriverManager.AppDriverRewardCallback() {
                @Override
                public void getUpdatePoints(final int points) {
                    // The reward is applied on the game thread, so userData and the save request
                    // are touched only there.
                    Platform.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero or negative points change nothing.
                            if (points > 0) {
                                rootStage.userData.addHeart(points);
                                rootStage.saveDataManager.requestSave();
                            }
                        }
                    });
                }

                @Override
                public void getUpdatePointsFailed(String error) {
                }
            });
            rootStage.environment.getCollaborationManager().check();
        }
        // a roulette event started or entered a later stage: announced by opening the limited shop
        boolean rouletteNews = false;
        // The roulette files 1 to 3 are all checked. Since |= on booleans evaluates both sides,
        // isPopupDialog is called for each of them.
        for (int i = 1; i <= 3; i++) {
            rouletteNews |= rootStage.userData.rouletteState.isPopupDialog(RouletteState.getDecoRouletteDatFileName(i));
        }
        if (rouletteNews) {
            // Calling onTap directly opens the limited shop just as a tap would, including the tap
            // sound.
            limitedShopButton.onTap();
        }
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Unregisters the scene, then disposes of the texts from makeText, the mini status and any
        // status panel still open.
        rootStage.gameData.farmScene = null;
        for (TextObject to : textObjects) {
            to.dispose();
        }
        miniStatus.dispose();
        if (status != null) {
            status.dispose();
        }
    }

    /**
     * The farm is the base scene: back does not close it.
     */
    @Override
    public void onBack() {
    }

    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        to.setColor(Color.BLACK);
        textObjects.add(to);
        return to;
    }

    /**
     * A full-screen scene hides the farm while it is open (the scene shows it again).
     */
    private void showCovering(SceneObject scene) {
        // showScene receives a callback that hides the farm, so the farm does not draw under the
        // full-screen scene.
        scene.showScene(false, new Runnable() {
            @Override
            public void run() {
                FarmScene.this.setVisible(false);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        UserData u = rootStage.userData;
        // The HUD is rebuilt only when a tutorial counter has moved.
        if (u.tutorial != shownTutorial || u.tutorial2 != shownTutorial2) {
            refershIcons();
        }
        updateStatus();
        shroomsCheck += delta;
        // The timer is reset to 0, so any fraction of a second beyond 1 is dropped. growMushrooms
        // catches up missed intervals from wall-clock time itself.
        if (shroomsCheck >= 1) {
            shroomsCheck = 0;
            growMushrooms();
        }
    }

    private void updateStatus() {
        farmName.setText(rootStage.userData.name, 14, TextObject.TextAlign.LEFT, 120);
        lvText.setText("Lv." + rootStage.userData.lv, 14, TextObject.TextAlign.LEFT, 120);
    }

    /**
     * HUD buttons for the tutorial's progress: all of them once tutorial 1 is over (the mini game
     * once tutorial 2 is too); during it only the button the tutorial points at.
     */
    public void refershIcons() {
        UserData u = rootStage.userData;
        boolean done = u.tutorial >= 100;
        // During tutorial 1 a button shows only at its step: the shop at 5, the quest button at 10
        // or 11. The mini game also needs tutorial2 to be finished.
        shopButton.setVisible(done || u.tutorial == 5);
        questButton.setVisible(done || u.tutorial == 10 || u.tutorial == 11);
        miniGameButton.setVisible(done && u.tutorial2 >= 100);
        menuButton.setVisible(done);
        limitedShopButton.setVisible(done);
        shownTutorial = u.tutorial;
        shownTutorial2 = u.tutorial2;
    }

    public void zoom(float initialDistance, float distance) {
        // Pinches are ignored while a covering scene has hidden the farm.
        if (isVisible()) {
            farm.zoom(initialDistance, distance);
        }
    }

    public void gotoTiitle() {
        rootStage.goToScene(new TitleScene(rootStage));
    }

    // ---------------------------------------------------------------- taps

    /**
     * A tap on tile (tx, ty) of the farm.
     */
    void onTileTap(int tx, int ty) {
        // While an item is being placed, a tap only moves its ghost and clamps it to the map.
        if (placing != null) {
            moveGhost(tx, ty);
            return;
        }
        UserData u = rootStage.userData;
        // While a status panel is open, a tap never acts on the tile underneath.
        if (status != null) {
            // during the tutorial the status is left by its close button
            if (u.tutorial >= 100) {
                status.close();
            }
            return;
        }
        TileData td = u.tileData[ty][tx];
        // the cells of a 2x2 item other than its own lead to it
        if (td.gid == 1) {
            td = u.tileData[ty + 1][tx + 1];
        } else if (td.gid == 2) {
            td = u.tileData[ty][tx + 1];
        } else if (td.gid == 3) {
            td = u.tileData[ty + 1][tx];
        }
        // In tutorial 1 only these three cases do anything. Every other tap is ignored.
        if (u.tutorial < 100) {
            // tutorial 1: harvest the first crop, any tap after it, then the planted sweet
            if (u.tutorial == 4) {
                rootStage.tutorialManager.tutorial1_4();
            } else if (u.tutorial == 8 && td.id == ShopConstants.TUTORIAL_SWEET_ID) {
                rootStage.tutorialManager.tutorial1_8();
                showStatus(td);
                status.closeButton.addActor(rootStage.tutorialManager.arrow);
            } else if (td.sdType == 1 && td.msd != null && isRipe(td)) {
                harvest(td);
            }
            return;
        }
        // Tiles count from 1 and blocks are 6 tiles wide. x from 1 to 6 is block 0 and 7 to 12 is
        // block 1, so x = 13 gives (13 - 1) / 6 = 2.
        int ax = (td.x - 1) / 6;
        int ay = (td.y - 1) / 6;
        switch (td.gid) {
            // gids 19 to 21 are the mushrooms that growMushrooms creates.
            case 19:
            case 20:
            case 21:
                pickMushroom(td);
                return;
            case 24:
            case 1002: {
                // Opens the order scene only when a House record matches the tile's id. Otherwise
                // the tap does nothing.
                House house = rootStage.dataHolders.houseHolder.findById(td.id);
                if (house != null) {
                    rootStage.seManager.play("button_tap1");
                    new SellScene(rootStage, house).showScene(false);
                }
                return;
            }
            case 23:
            case 1003:
                expand(ax, ay);
                return;
            case 1004:
            case 1005: {
                // the block's corner tile holds the hidden market's id, or -1 for plain fog
                int id = u.tileData[ay * 6 + 1][ax * 6 + 1].id;
                if (id > 0) {
                    openMarket(ax, ay, id);
                } else {
                    expand(ax, ay);
                }
                return;
            }
        }
        // Empty ground and other tiles without item data stop here.
        if (td.msd == null) {
            return;
        }
        if (td.sdType == 1 && isRipe(td)) {
            harvest(td);
        } else {
            showStatus(td);
        }
    }

    static boolean isRipe(TileData td) {
        // The 1000L keeps the product in long arithmetic. The crop is ripe exactly when the time
        // left, as DecoStatus computes it, is zero or less.
        return td.baseTime + td.msd.seconds * 1000L <= System.currentTimeMillis();
    }

    /**
     * Foods for a ripe crop: between the tree level's min and max harvest, raised by the watering
     * (which this harvest uses up), and the crop's xp. The crop starts growing again.
     */
    void harvest(TileData td) {
        UserData u = rootStage.userData;
        int rate = u.getRateOfHarvestAmount(td.id);
        // Both bounds use the same rate from userData. libGDX's MathUtils.random(int, int)
        // includes both ends.
        int amount = MathUtils.random(WateringCanUtil.getMinHarvest(rootStage, td.id, rate),
                WateringCanUtil.getMaxHarvest(rootStage, td.id, rate));
        u.addFood(td.id, amount);
        // Clearing the watering and restamping baseTime make isRipe false again. gid 15 is the
        // same gid that gidOf gives to crops.
        u.clearWateringState(td.id);
        td.baseTime = System.currentTimeMillis();
        td.gid = 15;
        rootStage.seManager.play("collect_food");
        showEffect(td);
        checkQuest(16, td.id, amount);
        GameObjectUtil.addXpAndLvUp(rootStage, td.msd.xp);
        rootStage.saveDataManager.requestSave();
        rootStage.tutorialManager.tutorial1_3();
    }

    private void showEffect(TileData td) {
        HarvestEffect effect = new HarvestEffect(rootStage);
        farm.effectLayer.addActor(effect);
        // The sparkles are placed relative to the tile's left and bottom edges in tile-layer
        // coordinates, shifted left by 70% of the effect's width.
        effect.setPosition(LandLayer.tileLeft(td.x, td.y) + 120 - effect.getWidth() * 0.7f,
                LandLayer.tileBottom(td.x, td.y) + 60);
    }

    /**
     * The first quest of the type (and of this item, if the quest names one) goes forward by
     * amount; on completion its reward is paid and the clear banner queued.
     */
    void checkQuest(int type, int sdId, int amount) {
        for (Quest q : rootStage.dataHolders.questHolder.findByType(type)) {
            // Quests whose sell_flag is not 1 are skipped, and so are quests that name a different
            // item. An sd_id of 0 matches any item.
            if (q.sell_flag != 1 || (q.sd_id != 0 && q.sd_id != sdId)) {
                continue;
            }
            // Progress is added only when findQuestProgress is not negative. A negative result
            // from addQuestProgress triggers the xp, the coin reward and the clear banner.
            if (rootStage.userData.findQuestProgress(q) >= 0) {
                if (rootStage.userData.addQuestProgress(q, amount) < 0) {
                    GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
                    rootStage.userData.addCoin(q.coin);
                    rootStage.gameData.questClearQueue.post(new QuestClear(rootStage, q));
                }
                rootStage.saveDataManager.requestSave();
            }
            // Only the first quest that passes the filter is considered, whether or not it was in
            // progress.
            break;
        }
    }

    // ---------------------------------------------------------------- land

    /**
     * Unlocks block (ax, ay) next to the farm: for coins while this level's coin expansion is
     * unused, otherwise for hearts.
     */
    void expand(final int ax, final int ay) {
        final UserData u = rootStage.userData;
        // Blocks that userData does not allow to be unlocked are ignored without any message.
        if (!u.isUnlockAreaEnabled(ax, ay)) {
            return;
        }
        // The coin price applies while lastCoinExpand() is positive. Otherwise the price is in
        // hearts.
        final boolean byCoin = u.lastCoinExpand() > 0;
        int price = byCoin ? u.getExpandCoin() : u.getExpandHeart();
        // When the money falls short, the n80 (coin) or n81 (heart) texts offer to open
        // HeartScene, with argument 2 for coins or 1 for hearts.
        if ((byCoin ? u.coin : u.heart) < price) {
            String key = byCoin ? "n80" : "n81";
            new ConfirmScene(rootStage, rootStage.localizableUtil.getText(key + "title"), rootStage.localizableUtil.getText(key + "content")) {
                @Override
                public void onYes() {
                    new HeartScene(rootStage, byCoin ? 2 : 1).showScene(false);
                }

                @Override
                public void onNo() {
                }
            }.showScene(false);
            return;
        }
        // The coin confirmation has an empty title. The heart one uses the n82 texts. Both
        // contents take the price.
        String title = byCoin ? "" : rootStage.localizableUtil.getText("n82title");
        String content = rootStage.localizableUtil.getText(byCoin ? "farm_expand" : "n82content", price);
        new ConfirmScene(rootStage, title, content) {
            @Override
            public void onYes() {
                // The block is unlocked, redrawn and counted toward quest type 8 only when the
                // player taps yes.
                u.expandFarm(ax, ay);
                rootStage.seManager.play("do");
                farm.setup();
                checkQuest(8, 0, 1);
                rootStage.saveDataManager.requestSave();
            }

            @Override
            public void onNo() {
            }
        }.showScene(false);
    }

    /**
     * Clears the cloud over market id on block (ax, ay), from the market's level on, and tells
     * its story.
     */
    void openMarket(int ax, int ay, int id) {
        UserData u = rootStage.userData;
        if (!u.isUnlockAreaEnabled(ax, ay)) {
            return;
        }
        House house = rootStage.dataHolders.houseHolder.findById(id);
        // Without a House record there is no level check. Below required_lv, the n3 message shows
        // and nothing is unlocked.
        if (house != null && u.lv < house.required_lv) {
            new MessageScene(rootStage, rootStage.localizableUtil.getText("n3title"), rootStage.localizableUtil.getText("n3content")).showScene(false);
            return;
        }
        u.unlockMarketArea(ax, ay, id);
        // Counts opened markets.
        u.unlockMarketCount++;
        rootStage.seManager.play("do");
        farm.setup();
        checkQuest(9, id, 1);
        rootStage.saveDataManager.requestSave();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                startTutorial2();
            }
        };
        // With no story for this market, finish runs at once. Otherwise it is handed to
        // BakeStoryScene.
        if (rootStage.dataHolders.bakeStoryHolder.findByMarketId(id).isEmpty()) {
            finish.run();
        } else {
            new BakeStoryScene(rootStage, id, finish).showStory();
        }
    }

    /**
     * Tutorial 2 (orders) starts at the first market once tutorial 1 is over.
     */
    private void startTutorial2() {
        UserData u = rootStage.userData;
        // Skipped during tutorial 1, and once tutorial2 has gone past 1.
        if (u.tutorial < 100 || u.tutorial2 > 1) {
            return;
        }
        for (TileData[] row : u.tileData) {
            for (TileData td : row) {
                // Tutorial 2 starts at the first gid 24 tile in the row-by-row scan.
                if (td.gid == 24) {
                    rootStage.tutorialManager.tutorial2_1(td.x, td.y);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- mushrooms

    /**
     * Every grow_interval seconds (Shrooms) a mushroom comes up on a free tile, up to shrooms_max
     * (ExpansionPrice of the expansions made) on the farm. Its size is drawn by pop_proportion1..3.
     */
    void growMushrooms() {
        UserData u = rootStage.userData;
        // No mushrooms grow during tutorial 1 or when there is no Shrooms data.
        if (u.tutorial < 100 || rootStage.dataHolders.shroomsHolder.findAll().isEmpty()) {
            return;
        }
        // Only the first entry of the holder's map is used.
        Shrooms shrooms = rootStage.dataHolders.shroomsHolder.findAll().values().iterator().next();
        long now = System.currentTimeMillis();
        long interval = shrooms.grow_interval * 1000L;
        // On the first run (shroomsTime at 0 or below), or with a non-positive interval, the time
        // is only stamped. No backlog is grown.
        if (u.shroomsTime <= 0 || interval <= 0) {
            u.shroomsTime = now;
            return;
        }
        // The cap comes from the ExpansionPrice row whose id is the number of expansions made plus
        // 1. Without that row the cap is 0 and nothing grows.
        ExpansionPrice price = rootStage.dataHolders.expansionPriceHolder.findById(u.unlockAreaCoinCount + u.unlockAreaHeartCount + 1);
        int max = price != null ? price.shrooms_max : 0;
        Array<TileData> free = new Array<>();
        int count = 0;
        for (TileData[] row : u.tileData) {
            for (TileData td : row) {
                if (td.gid >= 19 && td.gid <= 21) {
                    count++;
                } else if (isFree(td.x, td.y)) {
                    free.add(td);
                }
            }
        }
        boolean grown = false;
        // Missed intervals are caught up one at a time. With a 60 s interval and shroomsTime 150 s
        // behind, two mushrooms grow and 30 s carry over. Hitting the cap or running out of free
        // tiles drops the rest of the backlog by setting shroomsTime to now.
        while (now - u.shroomsTime >= interval) {
            if (count >= max || free.size == 0) {
                u.shroomsTime = now;
                break;
            }
            u.shroomsTime += interval;
            // Each chosen tile is removed from the list, so every mushroom in one call lands on a
            // different tile.
            TileData td = free.removeIndex(MathUtils.random(free.size - 1));
            TileData mushroom = new TileData();
            mushroom.x = td.x;
            mushroom.y = td.y;
            // roll runs from 0 to the sum minus 1. With proportions 5, 3 and 2, rolls 0–4 give 19,
            // 5–7 give 20 and 8–9 give 21. If all three are 0, the bound stays 0 and the roll of 0
            // gives 21.
            int roll = MathUtils.random(Math.max(1, shrooms.pop_proportion1 + shrooms.pop_proportion2 + shrooms.pop_proportion3) - 1);
            mushroom.gid = roll < shrooms.pop_proportion1 ? 19 : roll < shrooms.pop_proportion1 + shrooms.pop_proportion2 ? 20 : 21;
            mushroom.baseTime = now;
            mushroom.initTime = now;
            u.putTileData(mushroom);
            count++;
            grown = true;
        }
        if (grown) {
            // One sound, one redraw and one save per call, however many mushrooms grew.
            rootStage.seManager.play("shroom_pop");
            farm.setup();
            rootStage.saveDataManager.requestSave();
        }
    }

    /**
     * A mushroom gives shrooms_given1..3 by its size, up to the satchel's limit.
     */
    void pickMushroom(TileData td) {
        Shrooms shrooms = rootStage.dataHolders.shroomsHolder.findAll().values().iterator().next();
        // gid 19 gives shrooms_given1, gid 20 gives shrooms_given2, and any other gid gives
        // shrooms_given3.
        int given = td.gid == 19 ? shrooms.shrooms_given1 : td.gid == 20 ? shrooms.shrooms_given2 : shrooms.shrooms_given3;
        rootStage.userData.addMushroom(given);
        rootStage.userData.removeTileData(td.x, td.y, 0);
        rootStage.seManager.play("shroom_pluck");
        showEffect(td);
        farm.setup();
        checkQuest(13, 0, given);
        rootStage.saveDataManager.requestSave();
    }

    // ---------------------------------------------------------------- items

    void showStatus(TileData td) {
        rootStage.seManager.play("button_tap1");
        // onTileTap calls this only while no status is open, so the field never drops a panel that
        // is still showing.
        status = new DecoStatus(this, td);
        iconLayer.addActor(status);
        PositionUtils.setCenter(status);
        PositionUtils.setBottom(status, 10);
    }

    void statusClosed(DecoStatus closed) {
        // Clears the field only when the closing panel is the current one.
        if (status == closed) {
            status = null;
        }
    }

    boolean isWateringCan(TileData td) {
        // A tile counts as a watering can when its item id is found in growingHolder.
        return rootStage.dataHolders.growingHolder.findById(td.id) != null;
    }

    /**
     * The status' use button: the watering can (over every crop, in farm order) or the hybrid
     * machine.
     */
    void use(TileData td) {
        if (isWateringCan(td)) {
            // Every tile with item data and sdType 1 goes in, in row-by-row order.
            List<TileData> crops = new ArrayList<>();
            for (TileData[] row : rootStage.userData.tileData) {
                for (TileData crop : row) {
                    if (crop.sdType == 1 && crop.msd != null) {
                        crops.add(crop);
                    }
                }
            }
            new WateringCanScene(rootStage, WateringCan.create(rootStage, td), crops).showScene(true);
        } else {
            farm.showHybrid(td);
        }
    }

    /**
     * Puts a placed item into the warehouse (characters just leave the farm).
     */
    void store(TileData td) {
        rootStage.userData.addWarehouse(td.id, 1);
        // The warehouse gains one of the item, and its tiles are cleared using the item's size.
        rootStage.userData.removeTileData(td.x, td.y, td.msd.size);
        rootStage.seManager.play("do");
        farm.setup();
        rootStage.saveDataManager.requestSave();
    }

    /**
     * Picks up a placed item and lets the player put it elsewhere; cancelling puts it back.
     */
    void startMove(TileData td) {
        // moving is changed by the placement tool. original stays as it was, so cancelling can put
        // the item back unchanged.
        final TileData moving = new TileData(td);
        final TileData original = new TileData(td);
        final UserData u = rootStage.userData;
        // The item is removed first, so its own tiles count as free for canPlace while it is
        // moved.
        u.removeTileData(td.x, td.y, td.msd.size);
        farm.setup();
        beginPlacement(moving, new Runnable() {
            @Override
            public void run() {
                // Ids whose hundreds are 5, such as 512 / 100 = 5, advance quest type 5. The same
                // test makes gidOf return 22.
                if (moving.id / 100 == 5) {
                    checkQuest(5, moving.id, 1);
                }
                rootStage.saveDataManager.requestSave();
            }
        }, new Runnable() {
            @Override
            public void run() {
                u.putTileData(original);
                farm.setup();
            }
        });
    }

    /**
     * Starts placing a new item; the caller pays for it in onDone. Exactly one of onDone and
     * onCancel runs. isUseSouko (from the warehouse) changes nothing here.
     */
    public void startNewDeco(MarketSd msd, boolean isUseSouko, final Runnable onDone, Runnable onCancel) {
        final TileData td = new TileData();
        td.id = msd.id;
        td.msd = msd;
        td.sdType = msd.sd_type;
        td.gid = gidOf(msd);
        // x of -1 marks a new item. beginPlacement then chooses its start tile and sets
        // placingNew.
        td.x = -1;
        // the picture shows a crop as just planted
        td.baseTime = System.currentTimeMillis();
        beginPlacement(td, new Runnable() {
            @Override
            public void run() {
                rootStage.tutorialManager.tutorial1_7();
                onDone.run();
            }
        }, onCancel);
    }

    /**
     * The gid a placed item gets, as loadData gives it (other kinds keep 10).
     */
    static int gidOf(MarketSd msd) {
        if (msd.id / 100 == 5) {
            return 22;
        }
        switch (msd.sd_type) {
            case 1:
                return 15;
            case 5:
                return 13;
            case 7:
                return 14;
            default:
                return 10;
        }
    }

    private void beginPlacement(TileData td, Runnable onDone, Runnable onCancel) {
        // Any open panel is closed, so placement starts with only the tool on screen.
        if (status != null) {
            status.close();
        }
        if (placing != null) {
            // one item at a time: the one still being placed is cancelled
            Runnable cancel = placeCancel;
            // The earlier item's cancel runs after its ghost is gone and before the new placement
            // takes over the fields.
            endPlacement();
            cancel.run();
        }
        placing = td;
        placingNew = td.x < 0;
        placeDone = onDone;
        placeCancel = onCancel;
        ghost = new DecoObject(rootStage, td, true);
        farm.moveLayer.addActor(ghost);
        if (td.x < 0) {
            // a new item starts on the free tile nearest the middle of the screen
            Vector2 centre = farmScrollLayer.localToStageCoordinates(new Vector2(farmScrollLayer.getWidth() / 2, farmScrollLayer.getHeight() / 2));
            farm.stageToLocalCoordinates(centre);
            int[] tile = PositionUtils.getTilePosition(centre.x, centre.y);
            td.x = tile[0];
            td.y = tile[1];
            // Rings grow outward from the middle tile: r = 0 is that tile, and r = 1 is its 8
            // neighbours, up to r = 11. If no ring has room, the item stays on the middle tile and
            // its ghost shows dimmed.
            search:
            for (int r = 0; r < 12; r++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        if (Math.max(Math.abs(dx), Math.abs(dy)) == r && canPlace(td.msd, tile[0] + dx, tile[1] + dy)) {
                            td.x = tile[0] + dx;
                            td.y = tile[1] + dy;
                            break search;
                        }
                    }
                }
            }
        }
        moveGhost(td.x, td.y);
        hud.setVisible(false);
        // during the tutorial the item must be placed
        cancelButton.setVisible(rootStage.userData.tutorial >= 100);
        placeTool.setVisible(true);
    }

    void moveGhost(int tx, int ty) {
        // Clamped to the range 1 to 78: a tap at 0 becomes 1, and 79 becomes 78.
        placing.x = Math.max(1, Math.min(78, tx));
        placing.y = Math.max(1, Math.min(78, ty));
        ghost.refresh();
        // The ghost is opaque where the item fits and 40% where it doesn't. The confirm button
        // checks again.
        ghost.getColor().a = canPlace(placing.msd, placing.x, placing.y) ? 1f : 0.4f;
    }

    /**
     * Every tile the item covers ((x, y), and the three above-left of it for a 2x2 item) must be
     * free ground of an unlocked block.
     */
    boolean canPlace(MarketSd msd, int x, int y) {
        // An msd.size of 22 means a 2×2 check. Any other size checks one tile.
        int size = msd.size == 22 ? 2 : 1;
        for (int dy = 0; dy < size; dy++) {
            for (int dx = 0; dx < size; dx++) {
                if (!isFree(x - dx, y - dy)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFree(int x, int y) {
        // The tile must lie inside the land, in a block whose mapArea value is 50. It also needs
        // gid 0 and an id of 0 or 9999.
        if (!LandLayer.isInside(x, y) || rootStage.userData.mapArea[(y - 1) / 6][(x - 1) / 6] != 50) {
            return false;
        }
        TileData td = rootStage.userData.tileData[y][x];
        return td.gid == 0 && (td.id == 0 || td.id == 9999);
    }

    private void endPlacement() {
        placing = null;
        ghost.remove();
        ghost = null;
        placeTool.setVisible(false);
        hud.setVisible(true);
    }

    private void createPlaceTool(TextureAtlas commonAtlas) {
        placeTool = new Group();
        placeTool.setTouchable(Touchable.childrenOnly);
        placeTool.setVisible(false);
        placeTool.setSize(RootStage.GAME_WIDTH, 200);
        iconLayer.addActor(placeTool);
        cancelButton = new SelectiveButton(commonAtlas.findRegion("move_tool_cancel")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                // The cancel handler is copied out before endPlacement and runs after the tool is
                // hidden.
                Runnable cancel = placeCancel;
                endPlacement();
                cancel.run();
            }
        };
        SelectiveButton flip = new SelectiveButton(commonAtlas.findRegion("flip_icon")) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                placing.isFlip = !placing.isFlip;
                ghost.refresh();
            }
        };
        SelectiveButton confirm = new SelectiveButton(commonAtlas.findRegion("move_tool_confirm")) {
            @Override
            public void onTap() {
                TileData td = placing;
                // If the item does not fit, only the failure sound plays, and the tool stays open.
                if (!canPlace(td.msd, td.x, td.y)) {
                    rootStage.seManager.play("too_bad");
                    return;
                }
                Runnable done = placeDone;
                // Copied before endPlacement clears the placement.
                boolean isNew = placingNew;
                endPlacement();
                // A new item's base and init times are set when it is confirmed, so a crop starts
                // growing at that moment. A moved item keeps whatever times its TileData holds.
                if (isNew) {
                    td.baseTime = System.currentTimeMillis();
                    td.initTime = td.baseTime;
                }
                rootStage.userData.putTileData(td);
                rootStage.seManager.play(td.sdType == 1 ? "bean_plant" : "do");
                farm.setup();
                rootStage.saveDataManager.requestSave();
                // The caller's done runs last, after the tile is stored and a save is requested.
                done.run();
            }
        };
        SelectiveButton[] buttons = {cancelButton, flip, confirm};
        for (int i = 0; i < buttons.length; i++) {
            placeTool.addActor(buttons[i]);
            // The buttons sit at -180, 0 and +180 from the centre: cancel on the left, flip in the
            // middle, confirm on the right.
            PositionUtils.setCenterRelativePosition(buttons[i], (i - 1) * 180, 0);
        }
        PositionUtils.setCenter(placeTool);
        PositionUtils.setBottom(placeTool, 10);
    }

    // ---------------------------------------------------------------- orders

    /**
     * The coins and xp of a delivered order rise from its market (baseTile is the market block's
     * first tile); they were already paid.
     */
    public void showCompleteOrder(TileData baseTile, int coin, int xp) {
        TextureAtlas common = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final Group reward = new Group();
        reward.setTouchable(Touchable.disabled);
        final Array<TextObject> texts = new Array<>();
        String[] icons = {"coin_large", "xp_large"};
        int[] values = {coin, xp};
        // Two rows: the coin line at y 0 and the xp line at y -90.
        for (int i = 0; i < 2; i++) {
            SpriteObject icon = new SpriteObject(common.findRegion(icons[i]));
            icon.setPosition(0, -i * 90);
            reward.addActor(icon);
            TextObject text = new TextObject(128, 32);
            text.setColor(Color.WHITE);
            text.setScale(2f);
            text.setText("+" + values[i], 20, TextObject.TextAlign.LEFT, -1);
            text.setPosition(90, -i * 90);
            reward.addActor(text);
            texts.add(text);
        }
        farm.effectLayer.addActor(reward);
        // Anchored at tile (x + 2, y + 2) from baseTile.
        reward.setPosition(LandLayer.tileLeft(baseTile.x + 2, baseTile.y + 2) + 120,
                LandLayer.tileBottom(baseTile.x + 2, baseTile.y + 2) + 200);
        // The reward rises 200 over 1.5 s and fades during the last 0.5 s (a 1 s delay plus a 0.5
        // s fade). It is then removed and its texts are disposed.
        reward.addAction(Actions.sequence(
                Actions.parallel(Actions.moveBy(0, 200, 1.5f), Actions.sequence(Actions.delay(1f), Actions.fadeOut(0.5f))),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        reward.remove();
                        for (TextObject to : texts) {
                            to.dispose();
                        }
                    }
                })));
    }
}

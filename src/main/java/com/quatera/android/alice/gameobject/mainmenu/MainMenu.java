/*
 * Builds the main menu overlay on top of the farm and routes each button to another scene, to the
 * title, or to a name prompt. initScene loads the title atlas, stacks every widget on one centred
 * content layer and wires each tap handler, and disposeScene later unloads that atlas and frees
 * the label text and sound switches created there. The book and gallery scenes hide this menu once
 * shown and close it along with themselves. The map scene replaces the menu and hides the farm
 * until it closes. Renaming and the map scene can each advance the first quest of a given type,
 * which may grant xp and coins and queue a clear notice.
 */
package com.quatera.android.alice.gameobject.mainmenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.book.ChapterSelectScene;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.SwitchingBgmButton;
import com.quatera.android.alice.gameobject.common.SwitchingSeButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.gameobject.gallery.GalleryScene;
import com.quatera.android.alice.gameobject.map.SelectGardenScene;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.staticdata.XpLv;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;
import com.quatera.android.alice.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class MainMenu extends SceneObject {
    /**
     * Label text objects are kept as fields only so disposeScene can release them; each is created
     * in initScene.
     */
    TextObject bookText;
    TextObject galleryText;
    TextObject mapText;
    TextObject nameText;
    TextObject topText;
    private SwitchingBgmButton switchingBgmButton;
    private SwitchingSeButton switchingSeButton;
    /**
     * Farm that owns this menu; the map flow toggles its visibility and the title button hands
     * control back to it.
     */
    private final FarmScene farmScene;

    public MainMenu(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }


    /**
     * Full game-sized group centred on the menu; every widget is positioned relative to it rather
     * than to the menu itself.
     */
    Group contentLayer = new Group();

    /**
     * Must run before disposeScene, which dereferences the fields set here. The COMMON atlas is
     * read with get and is never loaded here, so it must already be loaded or get will throw.
     */
    @Override
    public void initScene(AssetManager assetManager) {
        assetManager.load(AtlasConstants.TITLE(), TextureAtlas.class);
        // Blocks until TITLE is loaded, because the title button further down builds its image
        // from that atlas.
        assetManager.finishLoading();
        TextureAtlas common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentLayer);
        PositionUtils.setCenter(contentLayer);

        final FillRectObject bg = new FillRectObject(192);
        bg.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(bg);
        PositionUtils.setCenter(bg);

        SelectiveButton logoButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "poppin_logo") {
            @Override
            public void onTap() {
                MainMenu.this.rootStage.seManager.play("button_tap1");
                Gdx.net.openURI(HttpConstants.getPoppinStoreUrl(MainMenu.this.rootStage));
            }
        };
        logoButton.setSelectiveScale(1.0f, 1.1f);
        contentLayer.addActor(logoButton);
        // Pins the logo to the top-left corner; the two sound switches below share the bottom-left
        // edge, 115 units apart.
        PositionUtils.setTop(logoButton, 0);
        PositionUtils.setLeft(logoButton, 0);

        switchingBgmButton = SwitchingBgmButton.createMainBgmSwichingButton(rootStage);
        contentLayer.addActor(switchingBgmButton);
        PositionUtils.setBottom(switchingBgmButton, 0);
        PositionUtils.setLeft(switchingBgmButton, 0);

        switchingSeButton = SwitchingSeButton.createSeSwichingButton(rootStage);
        contentLayer.addActor(switchingSeButton);
        PositionUtils.setBottom(switchingSeButton, 0);
        PositionUtils.setLeft(switchingSeButton, 115);

        SelectiveButton nameButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "s_menu_name") {

            @Override
            public void onTap() {
                MainMenu.this.rootStage.seManager.play("button_tap1");
                final Input.TextInputListener listener = new Input.TextInputListener() {
                    @Override
                    public void input(String text) {
                        // The name is cut to its first 20 characters before invalid characters are
                        // removed, so a 25-character entry keeps characters 1 to 20 and may end up
                        // shorter after trimming.
                        if (text.length() > 20) {
                            text = text.substring(0, 20);
                        }
                        text = TextUtil.trimInvalidCharaFromName(text);

                        MainMenu.this.rootStage.userData.name = text;
                        Platform.log("name = " + text);
                        // The new name is stored and a save is requested before checkQuest runs,
                        // and checkQuest may then request further saves.
                        MainMenu.this.rootStage.saveDataManager.requestSave();
                        checkQuest();
                    }

                    @Override
                    public void canceled() {
                        // Cancelling leaves the stored name untouched.
                        Platform.log("name cancel");
                    }
                };

                String title = MainMenu.this.rootStage.localizableUtil.getText("menu1text2", "");
                // The prompt opens prefilled with the current name, and its title uses the same
                // localized key as the button label.
                String text = MainMenu.this.rootStage.userData.name;

                Gdx.input.getTextInput(listener, title, text, "");
            }

        };
        // The touch area is enlarged to 180 by 180 and shifted down 25, so taps on the label bar
        // under the icon also count; the other menu buttons repeat this setup.
        nameButton.touchArea.setSize(180, 180);
        PositionUtils.setCenterRelativePosition(nameButton.touchArea, 0, -25);
        nameButton.setSelectiveScale(1.0f, 1.1f);
        contentLayer.addActor(nameButton);
        PositionUtils.setCenterRelativePosition(nameButton, -100, -150);
        TextureAtlas.AtlasRegion nameBar = common.findRegion("s_menu_bar");
        SpriteObject nameBarSprite = new SpriteObject(nameBar);
        nameButton.addActor(nameBarSprite);
        // Bar and label sit 100 and 75 below the icon centre as children of the button, so they
        // move with it. The same offsets are reused for every button except the title.
        PositionUtils.setCenterRelativePosition(nameBarSprite, 0, -100);
        String text = rootStage.localizableUtil.getText("menu1text2", "");
        nameText = new TextObject(256, 32);
        nameText.setText(text, 26, TextObject.TextAlign.CENTER, -1, 255, -1);
        nameText.setScale(1.3f);
        nameButton.addActor(nameText);
        PositionUtils.setCenterRelativePosition(nameText, 0, -75);

        SelectiveButton bookButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "s_menu_book") {
            @Override
            public void onTap() {
                Platform.log("book clicked!!!!");
                MainMenu.this.rootStage.seManager.play("button_tap1");
                final ChapterSelectScene scene = new ChapterSelectScene(MainMenu.this.rootStage) {

                    @Override
                    public void closeScene(Runnable close) {
                        rootStage.seManager.play("button_tap2");
                        MainMenu.this.closeScene();
                        super.closeScene(close);
                    }

                };

                scene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        // The menu is hidden only after the chapter scene has been shown, not
                        // removed, so the close override above can still close it.
                        MainMenu.this.setVisible(false);
                    }

                });
            }

        };
        bookButton.setSelectiveScale(1.0f, 1.1f);
        bookButton.touchArea.setSize(180, 180);
        PositionUtils.setCenterRelativePosition(bookButton.touchArea, 0, -25);
        contentLayer.addActor(bookButton);
        PositionUtils.setCenterRelativePosition(bookButton, 0, 200);
        nameBar = common.findRegion("s_menu_bar");
        nameBarSprite = new SpriteObject(nameBar);
        bookButton.addActor(nameBarSprite);
        PositionUtils.setCenterRelativePosition(nameBarSprite, 0, -100);
        text = rootStage.localizableUtil.getText("menu1text1", "");
        bookText = new TextObject(256, 32);
        bookText.setText(text, 26, TextObject.TextAlign.CENTER, -1, 255, -1);
        bookText.setScale(1.3f);
        bookButton.addActor(bookText);
        PositionUtils.setCenterRelativePosition(bookText, 0, -75);

        SelectiveButton galleryButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "s_menu_character") {
            @Override
            public void onTap() {
                Platform.log("chara clicked!!!!");
                MainMenu.this.rootStage.seManager.play("button_tap1");
                final GalleryScene scene = new GalleryScene(MainMenu.this.rootStage) {
                    @Override
                    public void closeScene(Runnable close) {
                        rootStage.seManager.play("button_tap2");
                        MainMenu.this.closeScene();
                        super.closeScene(close);
                    }

                };

                scene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        MainMenu.this.setVisible(false);
                    }

                });
            }

        };
        galleryButton.touchArea.setSize(180, 180);
        PositionUtils.setCenterRelativePosition(galleryButton.touchArea, 0, -25);
        galleryButton.setSelectiveScale(1.0f, 1.1f);
        contentLayer.addActor(galleryButton);
        PositionUtils.setCenterRelativePosition(galleryButton, 250, 50);
        nameBar = common.findRegion("s_menu_bar");
        nameBarSprite = new SpriteObject(nameBar);
        galleryButton.addActor(nameBarSprite);
        PositionUtils.setCenterRelativePosition(nameBarSprite, 0, -100);
        text = rootStage.localizableUtil.getText("menu1text7", "");
        galleryText = new TextObject(256, 32);
        galleryText.setText(text, 26, TextObject.TextAlign.CENTER, -1, 255, -1);
        galleryText.setScale(1.3f);
        galleryButton.addActor(galleryText);
        PositionUtils.setCenterRelativePosition(galleryText, 0, -75);

        SelectiveButton mapButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "s_menu_map") {
            @Override
            public void onTap() {
                Platform.log("map clicked!!!!");

                MainMenu.this.rootStage.seManager.play("button_tap1");
                // Unlike book and gallery, the menu is closed before the garden scene opens, so
                // nothing here has to reopen it.
                MainMenu.this.closeSceneImmediate();
                final SelectGardenScene scene = new SelectGardenScene(MainMenu.this.rootStage) {

                    @Override
                    public void closeScene(Runnable close) {
                        rootStage.seManager.play("button_tap2");
                        // The farm is made visible again before the garden scene closes. It was
                        // hidden by the show callback below.
                        MainMenu.this.farmScene.setVisible(true);
                        super.closeScene(close);
                        // osusume is inherited from SelectGardenScene; the map quest only advances
                        // when it is set at close time.
                        if (osusume) {
                            checkQuestMap();
                        }
                    }

                };

                scene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        MainMenu.this.farmScene.setVisible(false);

                    }

                });
            }
        };
        // The map unlocks at the level tied to story 25; falls back to level 5
        int targetLv = 5;
        // Takes the first entry with story 25 in the map's iteration order. If no entry matches,
        // the button needs level 5.
        for (Map.Entry<Integer, XpLv> entry : rootStage.dataHolders.xpLvHolder.findAll().entrySet()) {
            XpLv xplv = entry.getValue();
            if (xplv.story_id == 25) {
                targetLv = xplv.id;
                Platform.log("XpLv storyId25:lv=" + targetLv);
                break;
            }
        }

        // Visibility is decided once, when the scene is built: if the matching entry has id 8, a
        // level 7 player sees no map button and a level 8 player does.
        mapButton.setVisible(rootStage.userData.lv >= targetLv);
        mapButton.setSelectiveScale(1.0f, 1.1f);
        mapButton.touchArea.setSize(180, 180);
        PositionUtils.setCenterRelativePosition(mapButton.touchArea, 0, -25);
        contentLayer.addActor(mapButton);
        PositionUtils.setCenterRelativePosition(mapButton, -250, 50);
        nameBar = common.findRegion("s_menu_bar");
        nameBarSprite = new SpriteObject(nameBar);
        mapButton.addActor(nameBarSprite);
        PositionUtils.setCenterRelativePosition(nameBarSprite, 0, -100);
        text = rootStage.localizableUtil.getText("menu1text5", "");
        mapText = new TextObject(256, 32);
        mapText.setText(text, 26, TextObject.TextAlign.CENTER, -1, 255, -1);
        mapText.setScale(1.3f);
        mapButton.addActor(mapText);
        PositionUtils.setCenterRelativePosition(mapText, 0, -75);

        SelectiveButton topButton = new SelectiveButton(assetManager, AtlasConstants.TITLE(), "alice_logo_en") {
            @Override
            public void onTap() {
                MainMenu.this.rootStage.seManager.play("game_start");
                // The menu removes itself from its parent before handing control to the farm's
                // title transition.
                MainMenu.this.remove();
                MainMenu.this.farmScene.gotoTiitle();
            }
        };
        topButton.touchArea.setSize(370, 360);
        contentLayer.addActor(topButton);
        PositionUtils.setCenterRelativePosition(topButton, 150, -150);
        // This is the only button drawn from the TITLE atlas and the only one given base and
        // pressed scales of 0.5 and 0.55.
        topButton.setSelectiveScale(0.5f, 0.55f);
        PositionUtils.setCenterRelativePosition(topButton.touchArea, 0, -50);
        nameBar = common.findRegion("s_menu_bar");
        nameBarSprite = new SpriteObject(nameBar);
        // The bar is doubled and the label scaled to 2.6, twice the 1.3 used on other labels, to
        // offset the button's halved scale. The label and bar offsets are also larger to match.
        nameBarSprite.setScale(nameBarSprite.getScaleX() * 2);
        topButton.addActor(nameBarSprite);
        PositionUtils.setCenterRelativePosition(nameBarSprite, 0, -200);
        text = rootStage.localizableUtil.getText("menu1text3", "");
        topText = new TextObject(256, 32);
        topText.setText(text, 26, TextObject.TextAlign.CENTER, -1, 255, -1);
        topText.setScale(2.6f);
        topButton.addActor(topText);
        PositionUtils.setCenterRelativePosition(topText, 0, -150);

        CloseButton closeButton = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                MainMenu.this.rootStage.seManager.play("button_tap2");
                MainMenu.this.closeScene();
            }
        };
        contentLayer.addActor(closeButton);
        // Close button sits 10 units in from the top-right corner.
        PositionUtils.setRight(closeButton, 10);
        PositionUtils.setTop(closeButton, 10);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Releases the TITLE atlas loaded in initScene. COMMON is left loaded because this class
        // never loads it.
        assetManager.unload(AtlasConstants.TITLE());
        bookText.dispose();
        galleryText.dispose();
        mapText.dispose();
        nameText.dispose();
        topText.dispose();
        switchingBgmButton.dispose();
        switchingSeButton.dispose();
    }


    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor result = super.hit(x, y, touchable);
        if (result == null) {
            result = this;
        }
        return result;
    }

    @Override
    public void onBack() {
        // Back plays the same tap2 sound as the close button before running the base back
        // handling.
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    /**
     * Only the first quest of type 17 is considered. Progress is added only when findQuestProgress
     * returns zero or more. A negative result from addQuestProgress is treated as a clear: the
     * quest's xp and coins are granted and a QuestClear is posted to the queue.
     */
    private void checkQuest() {
        List<Quest> quests = rootStage.dataHolders.questHolder.findByType(17);
        if (!quests.isEmpty()) {
            Quest q = quests.get(0);
            if (rootStage.userData.findQuestProgress(q) >= 0) {
                int newProgress = rootStage.userData.addQuestProgress(q, 1);
                if (newProgress < 0) {
                    GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
                    rootStage.userData.addCoin(q.coin);
                    rootStage.saveDataManager.requestSave();

                    final QuestClear qc = new QuestClear(rootStage, q);
                    rootStage.gameData.questClearQueue.post(qc);
                }
                rootStage.saveDataManager.requestSave();
            }
        }
    }

    private void checkQuestMap() {
        // Same flow as checkQuest for the first quest of type 27; it runs only from the garden
        // scene's close when osusume is set.
        List<Quest> quests = rootStage.dataHolders.questHolder.findByType(27);
        if (!quests.isEmpty()) {
            Quest q = quests.get(0);
            if (rootStage.userData.findQuestProgress(q) >= 0) {
                int newProgress = rootStage.userData.addQuestProgress(q, 1);
                if (newProgress < 0) {
                    GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
                    rootStage.userData.addCoin(q.coin);
                    rootStage.saveDataManager.requestSave();

                    final QuestClear qc = new QuestClear(rootStage, q);
                    rootStage.gameData.questClearQueue.post(qc);
                }
                rootStage.saveDataManager.requestSave();
            }
        }
    }

}

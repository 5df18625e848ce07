/*
 * Builds the full-screen hybrid menu as layers stacked on a base group: animation, target
 * selection, border, fixed header and arrows. Layers added later draw on top. The selection group
 * opens a HybridConfirmScene subclass. Its yes path hides the selection UI and plays
 * HybridAnimation, and its updateTileBaseTime is forwarded to this scene's abstract method. Both
 * groups create text through this scene's makeText, so disposeScene frees every text they make.
 * The selection group is built in the constructor but initialised only in initScene, which must
 * run first.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MiniStatus;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HybridScene extends SceneObject {

    private MiniStatus miniStatus;

    private static final String[] ATLASES = {
            AtlasConstants.BACK_GLOW(),
            AtlasConstants.LOADING_BG(),
            AtlasConstants.CAKE(),
            AtlasConstants.LOADING()
    };
    private CloseButton closeButton;

    interface TextMaker {
        TextObject makeText(int width, int height);
    }

    final List<TextObject> textObjects = new ArrayList<TextObject>();

    private final Group base = new Group();
    private final Group borderLayer = new Group();
    private final Group fixedLayer = new Group();
    private final Group arrowLayer = new Group();
    /**
     * Routes the animation's text creation into this scene's textObjects. The layer starts hidden,
     * and onBack checks its visibility to block closing mid-animation.
     */
    private final HybridAnimation animationLayer = new HybridAnimation() {
        @Override
        public TextObject makeText(int width, int height) {
            return HybridScene.this.makeText(width, height);
        }
    };

    private final TargetSelectionGroup targetSelectionGroup;

    public HybridScene(RootStage rootStage) {
        super(rootStage);
        Platform.log("=== animLayer");
        animationLayer.setVisible(false);
        // This is built in the constructor, not as a field initialiser, because its callback
        // refers to fixedLayer, arrowLayer, animationLayer, closeButton and itself through
        // targetSelectionGroup.
        targetSelectionGroup = new TargetSelectionGroup() {

            @Override
            public TextObject makeText(int width, int height) {
                return HybridScene.this.makeText(width, height);
            }

            @Override
            void showHybridConfirmScene(Evolution evolution) {

                new HybridConfirmScene(rootStage, evolution) {
                    @Override
                    void showHybridAnimation() {
                        // Hides the selection UI and close button before starting the overlap
                        // animation. The animation receives the confirm scene's Evolution and
                        // draws on arrowLayer, which stays visible above it.
                        fixedLayer.setVisible(false);
                        targetSelectionGroup.setVisible(false);
                        closeButton.setVisible(false);
                        animationLayer.init(this.rootStage, this.evolution, arrowLayer);
                        animationLayer.setVisible(true);
                        animationLayer.startOverlapAnimation();
                    }

                    @Override
                    void updateTileBaseTime() {
                        HybridScene.this.updateTileBaseTime();
                    }
                }.showScene(false);
            }
        };
        Platform.log("=== targetSelectionGroup");
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        Platform.log("=== start initScene");
        // Only these atlases are loaded and later unloaded here. POPUP is read below with get, so
        // it must already be loaded.
        for (String atlas : ATLASES) {
            Platform.log(atlas);
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();
        Platform.log("=== finish loading");

        TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        // base

        {
            base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            this.addActor(base);
            PositionUtils.setCenter(base);

            TextureAtlas textureAtlas = assetManager.get(
                    AtlasConstants.LOADING_BG(), TextureAtlas.class);

            SpriteObject bg = new SpriteObject(textureAtlas.findRegion("loading_bg"));
            base.addActor(bg);
            PositionUtils.setCenter(bg);

            TextureAtlas backGlow = assetManager.get(
                    AtlasConstants.BACK_GLOW(), TextureAtlas.class);

            SpriteObject glow = new SpriteObject(backGlow.findRegion("back_glow"));
            base.addActor(glow);
            PositionUtils.setCenter(glow);

            // base layer
            base.addActor(animationLayer);
            base.addActor(targetSelectionGroup);
            base.addActor(borderLayer);
            base.addActor(fixedLayer);
            base.addActor(arrowLayer);

            // Disabling touch on the three overlay layers lets taps fall through to the selection
            // group and animation underneath.
            initLayer(borderLayer);
            initLayer(fixedLayer);
            initLayer(arrowLayer);

            long start = System.currentTimeMillis();
            targetSelectionGroup.init(rootStage, arrowLayer);
            long end = System.currentTimeMillis();
            Platform.logF("Scroll init Time: %d msec", end - start);

            final TextureAtlas loading = assetManager.get(AtlasConstants.LOADING(), TextureAtlas.class);
            {
                SpriteObject left = new SpriteObject(loading.findRegion("edge_left"));
                borderLayer.addActor(left);
                PositionUtils.setLeft(left, 0);

                SpriteObject right = new SpriteObject(loading.findRegion("edge_right"));
                borderLayer.addActor(right);
                PositionUtils.setRight(right, 0);

                // The top and bottom edges are stretched to the game width minus both scaled side
                // edges, plus about half a percent, so they meet the side pieces without a gap.
                float newWidth = (RootStage.GAME_WIDTH - left.getWidth() * RootStage.TEXTURE_SCALE - right.getWidth() * RootStage.TEXTURE_SCALE) * 1.0051f;
                SpriteObject top = new SpriteObject(loading.findRegion("edge_top"));
                borderLayer.addActor(top);
                top.setScaleX(newWidth / top.getWidth());
                PositionUtils.setCenterRelativePosition(top, 3.5f, 0);
                PositionUtils.setTop(top, 0);

                SpriteObject bottom = new SpriteObject(loading.findRegion("edge_bottom"));
                borderLayer.addActor(bottom);
                bottom.setScaleX(newWidth / top.getWidth());
                PositionUtils.setCenterRelativePosition(bottom, 3.5f, 0);
                PositionUtils.setBottom(bottom, 0);
            }

            {
                final SpriteObject topBanner = new SpriteObject(popupAtlas.findRegion("top_banner"));
                fixedLayer.addActor(topBanner);
                PositionUtils.setTop(topBanner, 60);
            }

            {
                TextObject title = makeText(256, 64);
                String val = rootStage.localizableUtil.getText("n149title");
                title.setText(val, 32f, TextObject.TextAlign.LEFT, -1, -1, 255);
                title.setScale(1.5f);
                fixedLayer.addActor(title);
                PositionUtils.setLeft(title, 30);
                PositionUtils.setTop(title, 96);
            }

            // text
            {
                final Group bannerGroup = new Group();
                final SpriteObject bg2 = new SpriteObject(popupAtlas.findRegion("event_banner"));
                bannerGroup.setSize(bg2.getWidth() * RootStage.TEXTURE_SCALE, bg2.getHeight() * RootStage.TEXTURE_SCALE);
                bannerGroup.addActor(bg2);

                final TextObject text = makeText(256, 64);
                final String val = rootStage.localizableUtil.getText("new_hybrid3");
                text.setText(val, 16f, TextObject.TextAlign.CENTER, (int) bannerGroup.getWidth());
                text.setScale(1.6f);
                text.setColor(Color.BLACK);
                bannerGroup.addActor(text);
                PositionUtils.setCenterRelativePosition(text, 0, 10);
                fixedLayer.addActor(bannerGroup);
                PositionUtils.setCenterRelativePosition(bannerGroup, 180, 0);
                PositionUtils.setTop(bannerGroup, 90);
            }

            {
                miniStatus = new MiniStatus(rootStage);
                fixedLayer.addActor(miniStatus);
                PositionUtils.setLeft(miniStatus, 16);
                PositionUtils.setTop(miniStatus, 0);
            }

            {
                closeButton = new CloseButton(assetManager) {
                    @Override
                    public void onTap() {
                        rootStage.seManager.play("button_tap2");
                        HybridScene.this.closeScene();
                    }
                };
                // The close button is added to base, not to the untouchable fixedLayer, so it can
                // still receive taps.
                base.addActor(closeButton);
                PositionUtils.setRight(closeButton, 15);
                PositionUtils.setTop(closeButton, 13);
            }

            rootStage.seManager.play("button_tap1");
            // While tutorial3 is at most 4 the close button is hidden, and onBack applies the same
            // threshold, so the scene cannot be left during those tutorial steps.
            if (rootStage.userData.tutorial3 <= 4) {
                closeButton.setVisible(false);
            }
        }
    }

    /**
     * Makes a layer full game size and excludes it and its children from hit testing.
     */
    private void initLayer(Group layer) {
        layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        layer.setTouchable(Touchable.disabled);
    }

    /**
     * Shared by this scene, the animation layer and the selection group, so disposeScene releases
     * every text they create.
     */
    private TextObject makeText(int width, int height) {
        final TextObject to = new TextObject(width, height);
        this.textObjects.add(to);
        return to;
    }

    abstract public void updateTileBaseTime();

    /**
     * Closes this scene, then starts placing msd on the farm. Confirming placement takes one unit
     * from the warehouse, records the id in buyFlag and rebuilds the farm. Both confirm and cancel
     * advance the tutorial with tutorial3_100.
     */
    void goToFarm(final MarketSd msd) {
        closeScene(new Runnable() {
            @Override
            public void run() {
                final UserData usr = rootStage.userData;
                rootStage.gameData.farmScene.startNewDeco(msd, true, new Runnable() {
                    @Override
                    public void run() {
                        // 配置
                        usr.addWarehouse(msd.id, -1);
                        usr.buyFlag.add(msd.id);
                        rootStage.gameData.farmScene.farm.setup();
                        Platform.log("配置した");
                        rootStage.tutorialManager.tutorial3_100();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Platform.log("配置キャンセル");
                        rootStage.tutorialManager.tutorial3_100();
                    }
                });
            }
        });
    }

    @Override
    public void onBack() {
        // Back is ignored while the animation plays, and also during early tutorial steps when
        // tutorial3 is 4 or less.
        if (animationLayer.isVisible()) {
            Platform.log("アニメーション中は閉じない");
        } else if (rootStage.userData.tutorial3 > 4) {
            rootStage.seManager.play("button_tap2");
            super.onBack();
        }
    }

    /**
     * Expects initScene to have run, since miniStatus is created there.
     */
    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
        miniStatus.dispose();
    }

}

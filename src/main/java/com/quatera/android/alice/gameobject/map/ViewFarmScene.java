/*
 * Shows another player's farm, chosen from a friend list, inside a scrollable, pinch-zoomable
 * view. initScene stacks a plain background, a ScrollPane wrapping ViewFarmLayer, and an overlay
 * holding a name panel and buttons, then loads the first farm and zooms out. showFarm downloads
 * the selected friend's farm data over HTTP and hands it to ViewFarmLayer.setup on the game
 * thread, falling back to a fresh UserData on any failure. The scene registers itself in gameData
 * while alive, so zoom gestures can reach it, and disposeScene removes that reference.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiDownloadFarm;
import com.quatera.android.alice.model.api.Friend;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewFarmScene extends SceneObject {
    private ViewFarmLayer viewFarmLayer;
    ScrollPane farmScrollLayer;
    /**
     * Index into friendList of the farm being shown; the next button advances it and wraps.
     */
    private int currentIndex = 0;
    private int mode = 0;
    private final List<Friend> friendList;
    /**
     * Overlay for the panel and buttons; with childrenOnly its own empty area takes no touches, so
     * drags there reach the scroll pane below.
     */
    Group iconLayer = new Group();
    TextObject farmName;

    public ViewFarmScene(RootStage rootStage, int mode, List<Friend> friendList, int index) {
        super(rootStage);
        this.friendList = friendList;
        currentIndex = index;
        this.mode = mode;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        TextureAtlas othersAtlas = rootStage.assetManager.get(AtlasConstants.OTHERS(), TextureAtlas.class);

        FillRectObject bgColor = new FillRectObject(0xbacd65ff);
        bgColor.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // Disabled so touches on the background never compete with the scroll pane.
        bgColor.setTouchable(Touchable.disabled);
        addActor(bgColor);
        PositionUtils.setCenter(bgColor);

        viewFarmLayer = new ViewFarmLayer(rootStage);
        farmScrollLayer = new ScrollPane(viewFarmLayer);
        viewFarmLayer.setScrollPane(farmScrollLayer);
        farmScrollLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        farmScrollLayer.setOverscroll(false, false);
        // Laying out first gives the pane its scroll limits; only then do the 0.5 percentages
        // centre the farm, and updateVisualScroll snaps the display there instead of animating.
        farmScrollLayer.layout();
        farmScrollLayer.setScrollPercentX(0.5f);
        farmScrollLayer.setScrollPercentY(0.5f);
        farmScrollLayer.updateVisualScroll();
        farmScrollLayer.setFlingTime(0.75f);
        addActor(farmScrollLayer);
        PositionUtils.setCenter(farmScrollLayer);

        iconLayer.setTouchable(Touchable.childrenOnly);
        iconLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(iconLayer);
        PositionUtils.setCenter(iconLayer);

        Group status = new Group();
        SpriteObject bg = new SpriteObject(popupAtlas.findRegion("main_status"));
        bg.setColor(1, 1, 1, 0.85f);
        status.setSize(bg.getWidth(), bg.getHeight());
        status.addActor(bg);
        SpriteObject icon = new SpriteObject(popupAtlas.findRegion("alice_icon"));
        icon.setTouchable(Touchable.disabled);
        // 50/70 is about 0.714 of the region's size.
        icon.setScale(1f * 50f / 70f);
        icon.setPosition(10, 140);
        status.addActor(icon);
        farmName = new TextObject(128, 16);
        farmName.setColor(Color.BLACK);
        farmName.setScale(1.4f);
        farmName.setPosition(75, 175);
        status.addActor(farmName);
        iconLayer.addActor(status);
        PositionUtils.setLeft(status, 5);
        PositionUtils.setTop(status, 75);

        // In mode 1 an extra button sends a request for whichever friend is shown at the moment of
        // the tap.
        if (mode == 1) {
            SelectiveButton lvup = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "add_friend") {
                @Override
                public void onTap() {
                    Friend friend = friendList.get(currentIndex);
                    FriendUtil.sendRequest(rootStage, friend.code, "random");
                }
            };
            iconLayer.addActor(lvup);
            PositionUtils.setBottom(lvup, 150);
            PositionUtils.setLeft(lvup, 10);
        }
        SelectiveButton btn = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "s_menu_map") {
            @Override
            public void onTap() {
                closeScene();
            }
        };
        iconLayer.addActor(btn);
        PositionUtils.setLeft(btn, 10);
        PositionUtils.setBottom(btn, 10);

        // Shown only with two or more friends; e.g. with 3 friends at index 2, a tap gives 3 % 3 =
        // 0, back to the first.
        if (friendList.size() >= 2) {
            SelectiveButton btn1 = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "next_garden") {
                @Override
                public void onTap() {
                    currentIndex++;
                    currentIndex = currentIndex % friendList.size();
                    showFarm();
                }
            };
            iconLayer.addActor(btn1);
            PositionUtils.setRight(btn1, 10);
            PositionUtils.setBottom(btn1, 10);
        }

        // Starts the first download; the layer stays as built until the response arrives.
        showFarm();

        // Lets gesture handling elsewhere reach this scene's zoom; cleared again in disposeScene.
        this.rootStage.gameData.viewFarmScene = this;

        // Zooms out from the layer's current scale, MAX_SCALE 0.8 at this point, to 0.6, ratio
        // 0.75, with the same centre-keeping formula as the four-argument
        // ViewFarmLayer.setFarmScale. E.g. half width 640 and scrollX 1000 give base 1640, new
        // scrollX 1230 - 640 = 590.
        float newScale = 0.6f;
        float scrollScale = newScale / viewFarmLayer.farmScale;
        float view_w = farmScrollLayer.getWidth() / 2;
        float view_h = farmScrollLayer.getHeight() / 2;
        float base_x = view_w + farmScrollLayer.getScrollX();
        float base_y = view_h + farmScrollLayer.getScrollY();
        viewFarmLayer.setFarmScale(newScale);
        farmScrollLayer.setScrollX(base_x * scrollScale - farmScrollLayer.getWidth() / 2);
        farmScrollLayer.setScrollY(base_y * scrollScale - farmScrollLayer.getHeight() / 2);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        this.rootStage.gameData.viewFarmScene = null;
    }

    private void showFarm() {
        // With no friends there is nothing to load, and the wait layer is never shown.
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        Friend currentFriend = friendList.get(currentIndex);
        String text = currentFriend.name;
        // In mode 0 the panel shows a localized text instead of the friend's name.
        if (mode == 0) {
            text = rootStage.localizableUtil.getText("ma1text4");
        }
        farmName.setText(text, 14, TextObject.TextAlign.LEFT, 120);

        // Stays visible until either callback hides it, so every path out of the request,
        // including a connect exception, must end in onSuccess or onFailure.
        rootStage.gameData.waitLayer.setVisible(true);
        final ApiDownloadFarm api = new ApiDownloadFarm(Gdx.net) {
            @Override
            public void onSuccess(final UserData farmData) {
                // Actor changes are posted to the game thread through Platform.runGameThread
                // rather than made in the response callback.
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                        viewFarmLayer.setup(farmData);
                    }
                });
            }

            @Override
            public void onFailure(int status, String responseBody) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                        // On failure the layer is rebuilt from a new UserData built from
                        // rootStage, so the previous friend's tiles do not remain on screen.
                        UserData farmData = new UserData(rootStage);
                        viewFarmLayer.setup(farmData);
                    }
                });
            }
        };
        Locale current = Locale.getDefault();
        final String country = current.getCountry();
        final String language = current.getLanguage();
        // LinkedHashMap keeps the parameters in insertion order in the query string.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", currentFriend.code);
        params.put("type", "farmdata");
        params.put("platform", HttpConstants.getOsName());
        params.put("model", rootStage.environment.getModelName());
        params.put("os", rootStage.environment.getOsVersion());
        params.put("lang", language);
        params.put("country", country);
        params.put("app_ver", "1.5");
        // Unix time in whole seconds.
        params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
        String paramsString = HttpParametersUtils.convertHttpParameters(params);
        // The base URL depends on whether the local user is in debug mode.
        final String url = HttpConstants.getDownloadFarmDataBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;

        try {
            api.connect(url, rootStage.dataHolders);
        } catch (Exception ex) {
            // Routing the error through onFailure hides the wait layer and shows the fallback
            // farm, as a failed response would.
            Platform.logE("friend farm load connect error", ex);
            api.onFailure(0, "");
        }
    }

    public void zoom(float initialDistance, float distance) {
        // Gestures are forwarded only while the scene is visible.
        if (isVisible()) {
            viewFarmLayer.zoom(initialDistance, distance);
        }
    }
}

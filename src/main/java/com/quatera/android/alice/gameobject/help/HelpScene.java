/*
 * Builds a full-screen help screen: a purple backdrop, a white panel filling the area below a
 * 76-pixel top bar, and the top bar itself with a redeem button on the left, a support button in
 * the middle and a close button on the right. The help web view is fetched from the environment
 * only after showing finishes, and closeScene removes it, so closing relies on that callback
 * having run. Redeem hides the web view and asks for confirmation; Yes hands the request to a
 * CouponManager that can toggle the web view, and No restores it. Label textures are kept so
 * disposeScene can release them with the atlas.
 */
package com.quatera.android.alice.gameobject.help;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Environment;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpScene extends SceneObject {
    /**
     * The white panel's height is the game height minus this, so the bar and the panel together
     * fill the screen.
     */
    public static final int TOP_BAR_HEIGHT = 76;
    /**
     * initScene loads and disposeScene unloads this same array, which keeps the two balanced.
     */
    static final String[] ATLASES = {
            AtlasConstants.COMMON(),
    };
    private final Group contentsLayer = new Group();
    private final Group topBar = new Group();
    /**
     * Holds the labels so that disposeScene can dispose each one.
     */
    private final List<TextObject> textObjects = new ArrayList<>();
    private SelectiveButton close;
    private SelectiveButton coupon;
    private SelectiveButton support;
    /**
     * Stays null until the show callback runs; the coupon tap, the dialog callbacks and closeScene
     * all dereference it.
     */
    private Environment.HelpWebView webView;

    public HelpScene(final RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void showScene(final boolean useQueue, final Runnable onShow) {
        // Wraps the caller's callback so the web view is fetched after it runs, once the scene has
        // been shown.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (onShow != null) {
                    onShow.run();
                }
                webView = rootStage.environment.getHelpWebView();
            }
        };
        super.showScene(useQueue, r);
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until loading ends, because the buttons below read regions from the COMMON atlas
        // straight away.
        assetManager.finishLoading();

        final FillRectObject fillRectObject = new FillRectObject(0x73458aff);
        fillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(fillRectObject);
        PositionUtils.setCenter(fillRectObject);

        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        // Added without a position, so it sits at the layer's origin and leaves the top bar's
        // height uncovered.
        final FillRectObject webViewBack = new FillRectObject(0xffffffff);
        webViewBack.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - TOP_BAR_HEIGHT);
        contentsLayer.addActor(webViewBack);

        // The bar is added after the white panel, so it draws on top of it.
        contentsLayer.addActor(topBar);

        coupon = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
            @Override
            public void onTap() {
                Platform.log("tap coupon");
                webView.setVisible(false);
                showCouponConfirmDialog();
            }
        };
        coupon.setSelectiveScale(0.25f, 0.5f, 0.25f, 0.5f);
        // The extra 40 by 20 is in screen units, and dividing by the scale converts it to the
        // button's local space; at a scale of 0.25 the local growth would be 160 by 80.
        coupon.touchArea.sizeBy(40f / coupon.getScaleX(), 20f / coupon.getScaleY());
        PositionUtils.setCenter(coupon.touchArea);
        String text = rootStage.localizableUtil.getText("redeem");
        final TextObject couponLabel = new TextObject(64, 32);
        couponLabel.setText(text, 16f, TextObject.TextAlign.CENTER, 0xffffffff);
        couponLabel.setColor(Color.BLACK);
        // Dividing by the button's scale cancels the parent's scale, so the label shows at 1.2
        // times its own size whatever the button's scale.
        couponLabel.setScaleX(1.2f / coupon.getScaleX());
        couponLabel.setScaleY(1.2f / coupon.getScaleY());
        textObjects.add(couponLabel);
        coupon.addActor(couponLabel);
        PositionUtils.setCenter(couponLabel);

        support = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
            @Override
            public void onTap() {
                Platform.log("tap support");
                // Opens the support address outside the game through libGDX's net module.
                Gdx.net.openURI(HttpConstants.getSupportUrl(rootStage));
            }
        };
        support.setSelectiveScale(0.7f, 0.5f, 0.7f, 0.5f);
        support.touchArea.sizeBy(40f / support.getScaleX(), 30f / support.getScaleY());
        PositionUtils.setCenter(support.touchArea);
        text = rootStage.localizableUtil.getText("cs_text1");
        final TextObject supportLabel = new TextObject(256, 32);
        supportLabel.setText(text, 16f, TextObject.TextAlign.CENTER, 0xffffffff);
        supportLabel.setColor(Color.BLACK);
        supportLabel.setScaleX(1.2f / support.getScaleX());
        supportLabel.setScaleY(1.2f / support.getScaleY());
        textObjects.add(supportLabel);
        support.addActor(supportLabel);
        PositionUtils.setCenter(supportLabel);

        close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };

        topBar.setSize(RootStage.GAME_WIDTH, TOP_BAR_HEIGHT);
        PositionUtils.setCenter(topBar);
        // Centring first and then pinning to the top keeps the bar centred horizontally.
        PositionUtils.setTop(topBar, 0);

        // Scaling pivots on the button's bottom-left corner rather than its centre.
        coupon.setOrigin(0, 0);
        topBar.addActor(coupon);
        PositionUtils.setCenter(coupon);
        PositionUtils.setLeft(coupon, 10);

        support.setOrigin(0, 0);
        topBar.addActor(support);
        // The support button has no edge offset, so it stays centred in the bar.
        PositionUtils.setCenter(support);

        close.setOrigin(0, 0);
        topBar.addActor(close);
        PositionUtils.setCenter(close);
        PositionUtils.setRight(close, 10);
    }

    @Override
    public void closeScene(final Runnable onClose) {
        // Removes the web view before the normal close sequence runs.
        webView.remove();
        super.closeScene(onClose);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        // Labels are disposed here, but the buttons are not.
        for (TextObject textObject : textObjects) {
            textObject.dispose();
        }
    }

    @Override
    public void onBack() {
        // Back is ignored while the wait layer is visible, which is the case while the coupon
        // dialog is closing.
        if (rootStage.gameData.waitLayer.isVisible() == false) {
            rootStage.seManager.play("button_tap2");
            super.onBack();
        }
    }

    private void showCouponConfirmDialog() {
        final String title = rootStage.localizableUtil.getText("n93title");
        final String content = rootStage.localizableUtil.getText("n93content");
        new ConfirmScene(rootStage, title, content) {
            // Set only by onNo; the close callback reads it to decide whether to restore the help
            // screen.
            private boolean isNo;

            @Override
            public void onYes() {
                // The override lets the coupon manager hide or show the help web view during its
                // request.
                final CouponManager couponManager = new CouponManager(Gdx.app.getType()) {
                    @Override
                    void setHelpWebViewVisible(final boolean visible) {
                        webView.setVisible(visible);
                    }
                };
                couponManager.requestCoupon(rootStage);
            }

            @Override
            public void onNo() {
                isNo = true;
            }

            @Override
            public void closeScene(final Runnable onClose) {
                // The wait layer is shown on every close of the dialog, and only a No answer hides
                // it again once the close finishes; after Yes it stays visible here.
                rootStage.gameData.waitLayer.setVisible(true);
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (onClose != null) {
                            onClose.run();
                        }
                        if (isNo) {
                            rootStage.gameData.waitLayer.setVisible(false);
                            webView.setVisible(true);
                        }
                    }
                };
                super.closeScene(r);
            }
        }.showScene(false);
    }

}

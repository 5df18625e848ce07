/*
 * Builds the options screen: localized labels plus BGM and SE switch buttons, a notification
 * toggle, a reset-with-confirmation button, a close button and three invisible debug hotspots. The
 * notification and reset buttons are created in the constructor, and everything else is created in
 * initScene. The notification toggle flips userData.optionNotify, requests a save and re-registers
 * the device token. The debug scene opens only after all three hotspots have been tapped, and only
 * in a debug-mode package. disposeScene unloads the options atlas and disposes the text objects
 * and buttons created across both phases.
 */
package com.quatera.android.alice.gameobject.option;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.framework.PackageType;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.SwitchingBgmButton;
import com.quatera.android.alice.gameobject.common.SwitchingSeButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.debug.DebugScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class OptionScene extends SceneObject {
    /**
     * The ON/OFF labels are fixed strings, not localized text.
     */
    private static final String TEXT_OFF = "OFF";
    private static final String TEXT_ON = "ON";
    /**
     * Full white tint for the notification button when on, and a grey tint of 0.8 when off.
     */
    private static final Color ACTIVE_COLOER = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    private static final Color INACTIVE_COLOER = new Color(0.8f, 0.8f, 0.8f, 1.0f);
    private final TextObject pageTitleText = new TextObject(128, 32);
    private final TextObject bgmText = new TextObject(256, 32);

    /**
     * Assigned in initScene, so disposeScene relies on initScene having run first.
     */
    SwitchingBgmButton switchingBgmButton;
    private final TextObject seText = new TextObject(256, 32);

    SwitchingSeButton switchingSeButton;

    private final TextObject resetText = new TextObject(256, 32);

    private final TextObject notifyText = new TextObject(256, 32);
    /**
     * Each flag is set by its own hotspot and never cleared, so the three hotspots can be tapped
     * in any order within one showing of the scene.
     */
    private boolean debug = false;
    private boolean debug2 = false;
    private boolean debug3 = false;


    private final CommonButton notifyButton;
    private final CommonButton resetButton;

    public OptionScene(final RootStage rootStage) {
        super(rootStage);
        final AssetManager assetManager = rootStage.assetManager;
        // The button starts as ON, and the initializer switches it to OFF with the grey tint when
        // optionNotify is false, so the first display matches the stored value.
        this.notifyButton = new CommonButton(assetManager, TEXT_ON) {
            {
                if (!rootStage.userData.optionNotify) {
                    label.setText(TEXT_OFF, 24, TextObject.TextAlign.CENTER, -1);
                    spriteObject.setColor(INACTIVE_COLOER);
                }
                setSelectiveScale(0.95f, 1.0f);
            }

            @Override
            public void onTap() {
                // The display is set to the opposite of the current flag before the flag flips.
                // For example, true shows grey OFF and then becomes false, so the visual state
                // always matches the new value.
                if (rootStage.userData.optionNotify) {
                    spriteObject.setColor(INACTIVE_COLOER);
                    label.setText(TEXT_OFF, 24, TextObject.TextAlign.CENTER, -1);

                } else {
                    spriteObject.setColor(ACTIVE_COLOER);
                    label.setText(TEXT_ON, 24, TextObject.TextAlign.CENTER, -1);
                }
                rootStage.userData.optionNotify = !rootStage.userData.optionNotify;
                rootStage.saveDataManager.requestSave();
                // Registration runs on every toggle, both on and off, right after the save
                // request.
                rootStage.environment.getDeviceTokenRegister().register(rootStage, true);
            }
        };

        this.resetButton = new CommonButton(assetManager, rootStage.localizableUtil.getText("restart", "")) {
            {
                setSelectiveScale(0.95f, 1.0f);
            }

            @Override
            public void onTap() {
                // Shows a confirmation; only Yes resets the save data, and No just lets the dialog
                // close.
                rootStage.seManager.play("ding");
                String title = rootStage.localizableUtil.getText("resetgame", "");
                String content = rootStage.localizableUtil.getText("resetsure", "");
                ConfirmScene confirm = new ConfirmScene(rootStage, title, content) {
                    @Override
                    public void onYes() {
                        rootStage.saveDataManager.reset();
                    }

                    @Override
                    public void onNo() {
                    }
                };
                confirm.showScene(false);
            }
        };
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        Group contentLayer = new Group();
        addActor(contentLayer);
        contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        PositionUtils.setCenter(contentLayer);

        // Loaded synchronously so the background region can be fetched right away; disposeScene
        // unloads it.
        assetManager.load(AtlasConstants.OPTIONS_MENU(), TextureAtlas.class);
        assetManager.finishLoading();

        TextureAtlas.AtlasRegion ar = assetManager.get(AtlasConstants.OPTIONS_MENU(), TextureAtlas.class).findRegion("options_menu");
        SpriteObject bg = new SpriteObject(ar);
        contentLayer.addActor(bg);
        PositionUtils.setCenter(bg);

        // ページタイトル
        String text = rootStage.localizableUtil.getText("option", "");
        pageTitleText.setText(text, 24, TextObject.TextAlign.CENTER, -1);
        pageTitleText.setScale(1.5f);
        contentLayer.addActor(pageTitleText);
        PositionUtils.setCenterRelativePosition(pageTitleText, 0, 230);
        pageTitleText.setColor(Color.BLACK);

        // BGM名セット
        text = rootStage.localizableUtil.getText("music", "");
        bgmText.setText(text, 24, TextObject.TextAlign.CENTER, -1);
        bgmText.setScale(1.5f);
        contentLayer.addActor(bgmText);
        // Offsets are relative to the layer center: the music label sits at x -190 and its button
        // at -75, and the sound label sits at 80 and its button at 190.
        PositionUtils.setCenterRelativePosition(bgmText, -190, 120);
        bgmText.setColor(Color.BLACK);

        // BGMボタン表示
        switchingBgmButton = SwitchingBgmButton.createTitleBgmSwichingButton(rootStage);
        contentLayer.addActor(switchingBgmButton);
        PositionUtils.setCenterRelativePosition(switchingBgmButton, -75, 108);

        // SE名セット
        text = rootStage.localizableUtil.getText("sound", "");
        seText.setText(text, 24, TextObject.TextAlign.CENTER, -1);
        seText.setScale(1.5f);
        contentLayer.addActor(seText);
        PositionUtils.setCenterRelativePosition(seText, 80, 120);
        seText.setColor(Color.BLACK);

        // SEボタン表示
        switchingSeButton = SwitchingSeButton.createSeSwichingButton(rootStage);
        contentLayer.addActor(switchingSeButton);
        PositionUtils.setCenterRelativePosition(switchingSeButton, 190, 108);

        // 通知ボタン表示
        contentLayer.addActor(notifyButton);
        // The notification button sits to the right of its label at -80, roughly level with it.
        PositionUtils.setCenterRelativePosition(notifyButton, 100, -30);

        // 通知名セット
        text = rootStage.localizableUtil.getText("campaignready", "");
        notifyText.setText(text, 24, TextObject.TextAlign.LEFT, -1);
        notifyText.setScale(1.5f);
        contentLayer.addActor(notifyText);
        PositionUtils.setCenterRelativePosition(notifyText, -80, -25);
        notifyText.setColor(Color.BLACK);

        // リセットボタン表示
        contentLayer.addActor(resetButton);
        PositionUtils.setCenterRelativePosition(resetButton, 100, -130);

        // リセット名セット
        text = rootStage.localizableUtil.getText("resetgame", "");
        resetText.setText(text, 24, TextObject.TextAlign.LEFT, -1);
        resetText.setScale(1.5f);
        contentLayer.addActor(resetText);
        PositionUtils.setCenterRelativePosition(resetText, -80, -125);
        resetText.setColor(Color.BLACK);

        // デバッグボタン
        Actor btnDebug = new Actor();
        btnDebug.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.log("Debug button clicked");
                debug = true;
                showDebug();
            }
        });
        contentLayer.addActor(btnDebug);
        btnDebug.setSize(100, 100);
        PositionUtils.setLeft(btnDebug, 0);

        // デバッグボタン2
        Actor btnDebug2 = new Actor();
        btnDebug2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.log("Debug button2 clicked");
                debug2 = true;
                showDebug();
            }
        });
        contentLayer.addActor(btnDebug2);
        btnDebug2.setSize(100, 100);
        PositionUtils.setRight(btnDebug2, 0);

        // デバッグボタン3
        Actor btnDebug3 = new Actor();
        btnDebug3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.log("Debug button3 clicked");
                debug3 = true;
                showDebug();
            }
        });
        contentLayer.addActor(btnDebug3);
        btnDebug3.setSize(100, 100);
        PositionUtils.setTop(btnDebug3, 0);

        // 閉じるボタン
        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                // Closes only this scene, unlike the mini-game's close, which sweeps the popup
                // layer.
                closeScene();
            }
        };
        contentLayer.addActor(close);
        PositionUtils.setRight(close, 10);
        PositionUtils.setTop(close, 10);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        assetManager.unload(AtlasConstants.OPTIONS_MENU());
        pageTitleText.dispose();
        bgmText.dispose();
        switchingBgmButton.dispose();
        seText.dispose();
        switchingSeButton.dispose();
        notifyText.dispose();
        notifyButton.dispose();
        resetText.dispose();
        resetButton.dispose();
    }

    /**
     * Called after every hotspot tap. Because the flags stay set, once all three are true each
     * further hotspot tap in a debug-mode package opens another DebugScene.
     */
    private void showDebug() {
        if (debug && debug2 && debug3 && PackageType.isDebugModePackage()) {
            // デバッグ表示
            rootStage.seManager.play("button_tap1");
            new DebugScene(rootStage).showScene(false);
        }
    }
}

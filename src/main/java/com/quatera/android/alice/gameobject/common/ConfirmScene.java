/*
 * Modal yes/no dialog scene. The constructor prepares an optional title and optional body text.
 * initScene builds a dimming overlay and a popup window that holds the texts plus No and Yes
 * buttons. Each choice closes the scene with the subclass's onNo or onYes as the callback, and the
 * back action behaves like No. The buttons exist only after initScene, so disposeScene relies on
 * it having run.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

abstract public class ConfirmScene extends SceneObject {
    private final Group window = new Group();
    private SpriteObject spriteObject;
    private TextObject title;
    private TextObject content;
    private CommonButton noButton;
    private CommonButton yesButton;
    private final String yesText;
    private final String noText;

    public ConfirmScene(RootStage rootStage, String title, String content, String yesText, String noText) {
        super(rootStage);
        // A null or empty title leaves the field null, and initScene and disposeScene then skip
        // it; content follows the same rule.
        if (title != null && !title.isEmpty()) {
            this.title = new TextObject(256, 64);
            this.title.setText(title, 23F, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 230, 0);
            this.title.setScale(1.5F);
            this.title.setColor(Color.BLACK);
        }

        if (content != null && !content.isEmpty()) {
            this.content = new TextObject(512, 128);
            this.content.setText(content, 16F, TextObject.TextAlign.CENTER, 280);
            this.content.setScale(1.5F);
            this.content.setColor(Color.BLACK);
        }

        this.yesText = yesText;
        this.noText = noText;
    }

    public ConfirmScene(RootStage rootStage, String title, String content) {
        // Default button captions come from the localized button21_YES and button13_NO strings.
        this(rootStage, title, content, rootStage.localizableUtil.getText("button21_YES"), rootStage.localizableUtil.getText("button13_NO"));
    }

    @Override
    public void initScene(AssetManager assetManager) {
        {
            // The packed RGBA8888 color keeps alpha in the low byte, 0x66 of 0xFF, about 40%. The
            // overlay is twice the game size and centered so it covers the view behind the window.
            FillRectObject rect = new FillRectObject(0x00000066);
            rect.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
            addActor(rect);
            PositionUtils.setCenter(rect);
        }
        addActor(window);
        {
            TextureAtlas atlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
            spriteObject = new SpriteObject(atlas.findRegion("notification_menu")) {
                {
                    // Enlarges the background by 200/140, about 1.43, so a 140-wide region becomes
                    // 200 wide. The window takes this size, and the later edge offsets are
                    // measured from it.
                    setSize(sprite.getWidth() * (200F / 140F), sprite.getHeight() * (200F / 140F));
                }
            };
            window.setSize(spriteObject.getWidth(), spriteObject.getHeight());
            PositionUtils.setCenter(window);
            window.addActor(spriteObject);

            if (title != null) {
                window.addActor(title);
                PositionUtils.setCenter(title);
                PositionUtils.setTop(title, 30F);
            }

            if (content != null) {
                window.addActor(content);
                PositionUtils.setCenterRelativePosition(content, 0F, 30F);
            }

            noButton = new CommonButton(assetManager, noText) {
                @Override
                public void onTap() {
                    cancel();
                }
            };
            window.addActor(noButton);
            // No sits 110 left of center and Yes 110 right, and both sit 40 above the window
            // bottom.
            PositionUtils.setCenterRelativePosition(noButton, -110F, 0F);
            PositionUtils.setBottom(noButton, 40F);

            yesButton = new CommonButton(assetManager, yesText) {
                @Override
                public void onTap() {
                    // onYes is passed to closeScene as its callback instead of being called here,
                    // and unlike cancel no tap sound is played.
                    closeScene(new Runnable() {
                        @Override
                        public void run() {
                            onYes();
                        }
                    });
                }
            };
            window.addActor(yesButton);
            PositionUtils.setCenter(yesButton);
            PositionUtils.setCenterRelativePosition(yesButton, 110F, 0F);
            PositionUtils.setBottom(yesButton, 40F);
        }
    }

    /**
     * Shared by the No button and back handling: it closes the scene with onNo as the callback,
     * then plays button_tap2.
     */
    private void cancel() {
        closeScene(new Runnable() {
            @Override
            public void run() {
                onNo();
            }
        });
        rootStage.seManager.play("button_tap2");
    }

    abstract public void onYes();

    abstract public void onNo();

    @Override
    public void onBack() {
        cancel();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        if (title != null) {
            title.dispose();
        }
        if (content != null) {
            content.dispose();
        }
        noButton.dispose();
        yesButton.dispose();
    }

}

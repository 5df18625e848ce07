/*
 * Modal message dialog with a title, body text and a single OK button over a dimming overlay. The
 * texts and the button are built in the constructor and placed in initScene. Tapping OK or going
 * back runs onOk, closes the scene and plays a tap sound. Subclasses or anonymous instances
 * override the empty onOk to react.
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

public class MessageScene extends SceneObject {
    private final Group window = new Group();
    private SpriteObject spriteObject;
    private final TextObject title;
    private final TextObject content;
    public final CommonButton okButton;

    public MessageScene(RootStage rootStage, String title, String content) {
        super(rootStage);
        this.title = new TextObject(256, 64);
        this.title.setText(title, 23F, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 230, 0);
        this.title.setScale(1.5F);
        this.title.setColor(Color.BLACK);

        this.content = new TextObject(512, 128);
        this.content.setText(content, 16F, TextObject.TextAlign.CENTER, 280);
        this.content.setScale(1.5F);
        this.content.setColor(Color.BLACK);

        // Built in the constructor from rootStage.assetManager, before initScene receives its
        // asset manager.
        this.okButton = new CommonButton(rootStage.assetManager, rootStage.localizableUtil.getText("button1_OK")) {
            @Override
            public void onTap() {
                okButtonClick();
            }
        };
    }

    /**
     * Empty hook that runs before the scene is closed.
     */
    public void onOk() {

    }

    @Override
    public void initScene(AssetManager assetManager) {
        {
            // Same overlay as the confirm dialog: alpha in the low byte, twice the game size,
            // centered.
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
                    // The background grows by 200/140, so a 140-wide region becomes 200 wide. This
                    // sets the window size that the top and bottom offsets are measured from.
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

            window.addActor(okButton);
            PositionUtils.setCenter(okButton);
            PositionUtils.setBottom(okButton, 40F);
        }
    }

    /**
     * onOk runs before closeScene is called, and the tap sound plays last.
     */
    private void okButtonClick() {
        onOk();
        closeScene();
        rootStage.seManager.play("button_tap2");
    }

    /**
     * Going back behaves exactly like tapping OK.
     */
    @Override
    public void onBack() {
        okButtonClick();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        title.dispose();
        content.dispose();
        okButton.dispose();
    }

}

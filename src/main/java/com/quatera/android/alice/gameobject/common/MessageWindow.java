/*
 * Shows a story dialogue screen in which each line of text appears one character at a time, with
 * an optional background picture and a character face on the left or right. initScene loads the
 * story and head atlases and builds the layers once; after that, each setText call starts a new
 * line, and act calls updateText every frame to reveal more characters based on elapsed time.
 * Tapping the full-screen fill either finishes the reveal at once or, when the text is fully
 * shown, runs the nextAction given to setText. The skip button asks for confirmation first and
 * then runs skipAction.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class MessageWindow extends SceneObject {
    /**
     * Scales the character heads and also the dialogue window sprite.
     */
    public static final float FACE_SCALE = 0.85f;

    Group layers = new Group();
    Group bgLayer = new Group();
    Group leftFaceLayer = new Group();
    Group rightFaceLayer = new Group();
    TextObject textObject;
    FillRectObject fill;
    SelectiveButton skipButton;
    private String text = "";
    private Runnable nextAction;
    private Runnable skipAction;
    private SpriteObject waitIcon;
    /**
     * Wall-clock time in milliseconds when the current line started; updateText measures the
     * reveal from here, and setting it to 0 makes the elapsed time large enough to show
     * everything.
     */
    long startTime;
    /**
     * Number of characters revealed so far, written by updateText; the tap handler compares it
     * with text.length() to tell whether the line is finished.
     */
    int textCount;

    public MessageWindow(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        // finishLoading blocks until both atlases are loaded, so the get calls and mapping setup
        // below can use them at once.
        rootStage.assetManager.load(AtlasConstants.BG_STORY(), TextureAtlas.class);
        rootStage.assetManager.load(AtlasConstants.HEAD(), TextureAtlas.class);
        rootStage.assetManager.finishLoading();
        // POPUP and COMMON are only fetched, not loaded here, so they must already be in the asset
        // manager before initScene runs.
        TextureAtlas popup = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        TextureAtlas common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        // 画像単語を事前読み込み
        {
            TextureAtlas headAtlas = rootStage.assetManager.get(AtlasConstants.HEAD(), TextureAtlas.class);
            // Registers the head regions so setLeftChar and setRightChar can find faces through
            // findByMarketSdName.
            rootStage.textureRegionMapping.setup(headAtlas);
        }
        {
            TextureAtlas ta = rootStage.assetManager.get(AtlasConstants.BG_STORY(), TextureAtlas.class);
            // Registers the story backgrounds the same way for setBg(String).
            rootStage.textureRegionMapping.setup(ta);
        }

        // Children of layers draw in the order they are added: fill, background, window, left
        // face, right face, text, skip button, wait icon.
        addActor(layers);
        layers.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(layers);

        // The fill is the full-screen tap target for advancing text; setBgAlpha tints it black.
        fill = new FillRectObject(255);
        layers.addActor(fill);
        fill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(fill);

        // BG
        layers.addActor(bgLayer);
        bgLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // bgLayer sits above fill, so it ignores touches to let taps through to the fill's click
        // listener.
        bgLayer.setTouchable(Touchable.disabled);
        PositionUtils.setCenter(bgLayer);

        // window
        {
            TextureAtlas.AtlasRegion windowRegion = popup.findRegion("dialogue_window");

            SpriteObject windowBg = new SpriteObject(windowRegion);
            windowBg.setScale(windowBg.getScaleX() * FACE_SCALE);
            layers.addActor(windowBg);
            PositionUtils.setCenterRelativePosition(windowBg, 0, -215);
        }

        // face
        layers.addActor(leftFaceLayer);
        PositionUtils.setCenter(leftFaceLayer);

        layers.addActor(rightFaceLayer);
        PositionUtils.setCenter(rightFaceLayer);

        // text
        {
            textObject = new TextObject(512, 128);
            textObject.setColor(0, 0, 0, 1);
            layers.addActor(textObject);
            PositionUtils.setCenterRelativePosition(textObject, 30, -200);
        }

        // skipButton
        skipButton = new SelectiveButton(rootStage.assetManager, AtlasConstants.COMMON(), "skip_button") {
            @Override
            public void onTap() {
                // Blocks repeated taps while the confirmation is open; the closeScene override
                // below turns touch back on.
                setTouchable(Touchable.disabled);

                String title = rootStage.localizableUtil.getText("story01", "");
                String content = rootStage.localizableUtil.getText("story02", "");
                ConfirmScene confirm = new ConfirmScene(rootStage, title, content) {
                    @Override public void onYes() {
                        if (skipAction != null) {
                            skipAction.run();
                        }
                    }
                    @Override public void onNo() {}
                    @Override public void closeScene(Runnable onClose) {
                        skipButton.setTouchable(Touchable.enabled);
                        super.closeScene(onClose);
                    }
                };
                confirm.showScene(false);
            }
        };
        // Makes the touch area 120 by 120 and shifts it by -20 on each axis, so it reaches past
        // the button's own edges.
        skipButton.touchArea.setSize(120, 120);
        skipButton.touchArea.setPosition(-20, -20);
        layers.addActor(skipButton);
        PositionUtils.setRight(skipButton, 10);
        PositionUtils.setTop(skipButton, 10);

        // wait icon
        {
            TextureAtlas.AtlasRegion ar = common.findRegion("heart_large");
            waitIcon = new SpriteObject(ar);
            layers.addActor(waitIcon);
            PositionUtils.setCenterRelativePosition(waitIcon, 0, -280);
            float baseScale = waitIcon.getScaleX() * 0.66f;
            waitIcon.setScale(baseScale);
            // Loop: squash the height to half over 0.2 s, hold 0.5 s, bounce back to full height
            // over 0.5 s, then wait 1 s; the width stays at baseScale.
            Action action = Actions.forever(Actions.sequence(
                    Actions.scaleTo(baseScale, baseScale * 0.5f, 0.2f),
                    Actions.delay(0.5f),
                    Actions.scaleTo(baseScale, baseScale * 1.0f, 0.5f, Interpolation.bounceOut),
                    Actions.delay(1.0f)));
            waitIcon.addAction(action);
            // Hidden until updateText finds the whole line shown.
            waitIcon.setVisible(false);
        }

        fill.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // A tap during the reveal only sets startTime to 0, so the next updateText shows
                // the whole line; a later tap advances to the next line.
                if (textCount >= text.length()) {
                    onTouch();
                } else {
                    startTime = 0;
                }
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Advances the typewriter reveal every frame after the normal actions run.
        updateText();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        textObject.dispose();
        // Unloads only the two atlases that initScene loaded, not POPUP or COMMON.
        assetManager.unload(AtlasConstants.BG_STORY());
        assetManager.unload(AtlasConstants.HEAD());
    }

    public void showSkip(boolean isShow) {
        skipButton.setVisible(isShow);
    }

    public void setText(String text, int leftCharId, int rightCharId, Runnable nextAction, Runnable skipAction) {
        this.text = text;
        this.nextAction = nextAction;
        this.skipAction = skipAction;
        // Restarts the reveal clock and hides the wait icon for the new line.
        startTime = System.currentTimeMillis();
        waitIcon.setVisible(false);
        // A non-zero left id wins even when the right id is also non-zero; the text shifts away
        // from whichever side shows a face.
        if (leftCharId != 0) {
            PositionUtils.setCenterRelativePosition(textObject, 70, -210);
            setLeftChar(getCharKey(leftCharId));
            setRightChar(null);
        } else if (rightCharId != 0) {
            PositionUtils.setCenterRelativePosition(textObject, -40, -210);
            setLeftChar(null);
            setRightChar(getCharKey(rightCharId));
        } else {
            PositionUtils.setCenterRelativePosition(textObject, 0, -210);
            setLeftChar(null);
            setRightChar(null);
        }
        // Replaces the previous line with a single space so old text does not stay visible until
        // updateText draws the first character.
        textObject.setText(" ", 22, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 450, 1.0f);
    }

    public void setBgAlpha(float alpha) {
        // Only the alpha is kept from the caller; the colour is always black.
        fill.setColor(0, 0, 0, alpha);
    }

    public void setBg(String sdName) {
        // Clears first, so a null or empty name leaves no background at all.
        bgLayer.clear();

        if (sdName == null || sdName.isEmpty()) {
            return;
        }

        TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(sdName);
        setBg(ar);
    }

    public void setBg(TextureAtlas.AtlasRegion ar) {
        bgLayer.clear();

        if (ar == null) {
            return;
        }

        SpriteObject bg = new SpriteObject(ar);

        // Fits the width first and switches to fitting the height if the height would then fall
        // short. For example, on a 720 by 1280 game, a 1080 by 1080 region gets 720/1080 ≈ 0.667,
        // giving a height of 720 < 1280, so the scale becomes 1280/1080 ≈ 1.185 and the sides
        // overflow.
        float scale = RootStage.GAME_WIDTH / (float)ar.getRegionWidth();
        int bgH = (int)(ar.getRegionHeight() * scale);
        if (bgH < RootStage.GAME_HEIGHT) {
            scale = RootStage.GAME_HEIGHT / (float)ar.getRegionHeight();
        }
        bg.setScale(scale);
        bgLayer.addActor(bg);
        PositionUtils.setCenter(bg);
        // After centring, the top edge is pinned to the top of the layer, so any extra height is
        // cut off at the bottom.
        PositionUtils.setTop(bg, 0.0f);
    }

    private void setLeftChar(String sdName) {
        leftFaceLayer.clear();

        if (sdName == null || sdName.isEmpty()) {
            return;
        }

        TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(sdName);
        SpriteObject head = new SpriteObject(ar);
        leftFaceLayer.addActor(head);
        head.setScale(head.getScaleX() * FACE_SCALE);
        // getRegionHeight()/2 is integer division. For a 301-pixel region: 150 × 0.85 / 0.7 ≈
        // 182.1, so the head centre sits at y ≈ -147.9 relative to the screen centre, 320 to the
        // left.
        PositionUtils.setCenterRelativePosition(head, -320, -330 + ar.getRegionHeight() / 2 * FACE_SCALE * 1 / 0.7f);
    }

    private void setRightChar(String sdName) {
        rightFaceLayer.clear();

        if (sdName == null || sdName.isEmpty()) {
            return;
        }

        TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(sdName);
        SpriteObject head = new SpriteObject(ar);
        rightFaceLayer.addActor(head);
        head.setScale(head.getScaleX() * FACE_SCALE);
        PositionUtils.setCenterRelativePosition(head, 320, -330 + ar.getRegionHeight() / 2 * FACE_SCALE * 1 / 0.7f);
    }

    private void onTouch() {
        // Ignores taps while the scene is closing, so nextAction cannot run twice during the
        // close.
        if (isClosing) {
            return;
        }
        if (nextAction != null) {
            nextAction.run();
        }
    }

    private String getCharKey(int charId) {
        switch (charId) {
            case 0:
                return null;
            case 597: // WhiteRabbit
                return "head_whiterabbit2.png";
            case 598: // Caterpiller
                return "head_caterpillar.png";
            case 599: // Dinah
                return "head_dinah.png";
            case 512:
                return "head_card.png";
            default:
                // Any other id is looked up in the character data, and "card_" in its card sprite
                // file name is replaced with "head_".
                return rootStage.dataHolders.charaHolder.findById(charId).card_sprite_file.replace("card_", "head_");
        }
    }

    private void updateText() {
        if (isClosing) {
            return;
        }
        // With no text there is nothing to reveal, so textCount stays as it was.
        if (text == null || text.isEmpty()) {
            return;
        }

        long step = 33; // 30fps
        // One character every 33 ms, about 30 per second; for example, 500 ms after setText gives
        // 500 / 33 = 15 characters.
        long count = (System.currentTimeMillis() - startTime) / step;
        // Once the count passes the length, it is held at the length and the wait icon appears,
        // which marks the line as finished for the tap handler.
        if (count > text.length()) {
            count = text.length();
            waitIcon.setVisible(true);
        }

        textCount = (int)count;
        // At 0 characters the placeholder space from setText is left in place.
        if (textCount >= 1) {
            textObject.setText(text, 20, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 450, 1.0f, textCount);
        }
    }
}

/*
 * Shows a collaboration reward popup for one MarketSd deco item and grants that item when the
 * popup is built. initScene loads two atlases and stacks a background, texts, a sale window frame
 * and a 200-unit deco box on a centred base group. It chooses the deco image by sd_type, then adds
 * an OK button that closes the scene. At the end of initScene it adds one of the deco to the
 * warehouse, records packageName in userData.collaboration and saves immediately, so the grant
 * happens when the scene is built, not when OK is tapped. Every TextObject goes through makeText
 * so disposeScene can dispose them along with the button and atlases.
 */
package com.quatera.android.alice.gameobject.collaboration;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.DecoAnimationManager;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

public class CollaborationScene extends SceneObject {
    /**
     * Side of the square box the deco image is fitted into; getAdjustedScale shrinks images larger
     * than this.
     */
    private static final int DECO_AREA_SIZE = 200;
    private final MarketSd deco;
    static final String[] ATLASES = {
            AtlasConstants.CROSSPROMO_ALICE(),
            AtlasConstants.ANIMATION_UI()
    };
    private final String packageName;
    private final Group base = new Group();
    /**
     * Unordered Array with initial capacity 4, filled only by makeText and emptied of resources in
     * disposeScene.
     */
    private final Array<TextObject> textObjects = new Array<TextObject>(false, 4, TextObject.class);
    private CommonButton button;
    private final String title;
    private final DecoAnimationManager decoAnimationManager;

    public CollaborationScene(RootStage rootStage, String packageName, MarketSd deco, String title) {
        super(rootStage);
        this.packageName = packageName;
        this.deco = deco;
        this.title = title;
        this.decoAnimationManager = new DecoAnimationManager(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        // load resources
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }

        // create modal
        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(base);
        // Loads were queued above; this blocks until they finish so the get calls below succeed.
        assetManager.finishLoading();

        TextureAtlas atlas = assetManager.get(AtlasConstants.CROSSPROMO_ALICE(), TextureAtlas.class);
        SpriteObject so = new SpriteObject(atlas.findRegion("crosspromo_alice"));
        base.addActor(so);
        PositionUtils.setCenter(so);

        TextObject to = makeText(512, 32);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        {
            String text = rootStage.localizableUtil.getText("collabo_content1", "");
            to.setText(text, 23f, TextObject.TextAlign.CENTER, -1);
        }
        base.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 50f);

        atlas = assetManager.get(AtlasConstants.ANIMATION_UI(), TextureAtlas.class);
        SpriteObject saleWindow = new SpriteObject(atlas.findRegion("sale_adjust_window"));
        // Multiplies the existing scale rather than replacing it, keeping whatever scale
        // SpriteObject already applied.
        saleWindow.setScale(saleWindow.getScaleX() * 0.8f);
        base.addActor(saleWindow);
        PositionUtils.setCenterRelativePosition(saleWindow, -200f, -20f);

        Group g = new Group();
        g.setSize(DECO_AREA_SIZE, DECO_AREA_SIZE);
        // With transform off, the group's own scale and rotation are not applied when drawing the
        // deco image.
        g.setTransform(false);
        base.addActor(g);
        PositionUtils.setCenterRelativePosition(g, -202, 35f);

        Actor image;
        // Type 4 is an animated deco, type 5 is animated or still depending on its frame count,
        // and any other type uses the still image from anime3_file.
        switch (deco.sd_type) {
            case 4:
                image = makeAnimationImage();
                break;
            case 5:
                image = makeFlyingImage();
                break;
            default:
                image = makeDefaultImage();
                break;
        }

        g.addActor(image);
        PositionUtils.setCenter(image);

        to = makeText(128, 64);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        to.setText(deco.getName(rootStage), 14f, TextObject.TextAlign.CENTER, TextObject.TextVAlign.CENTER, 120, 0f);
        base.addActor(to);
        PositionUtils.setCenterRelativePosition(to, -200f, -88f);

        to = makeText(512, 128);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        {
            String text = title + rootStage.localizableUtil.getText("collabo_content2", "");
            to.setText(text, 18f, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 280, 0f);
        }
        base.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 350f, 10f);

        to = makeText(512, 64);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        {
            String text = rootStage.localizableUtil.getText("collabo_content3", "");
            to.setText(text, 18f, TextObject.TextAlign.LEFT, -1);
        }
        base.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 350f, -80f);

        // ok button
        button = new CommonButton(assetManager, rootStage.localizableUtil.getText("button1_OK", "")) {
            @Override
            public void onTap() {
                CollaborationScene.this.rootStage.seManager.play("button_tap2");
                CollaborationScene.this.closeScene();
            }
        };
        base.addActor(button);
        PositionUtils.setCenter(button);
        PositionUtils.setBottom(button, 70f);

        // soukoni ireruyo
        Platform.log("get " + deco.name_ja);
        // Grants the item and marks this package as collaborated, then saves at once so the grant
        // persists even if the app stops before OK is tapped.
        rootStage.userData.addWarehouse(deco.id, 1);
        rootStage.userData.collaboration.add(packageName);
        rootStage.saveDataManager.saveImmediate();
    }

    /**
     * Every text in this scene must come from here so disposeScene can release it.
     */
    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }


    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }

        // Counts the disposed labels only for the log line below.
        int i = 0;
        for (TextObject to : textObjects) {
            i++;
            to.dispose();
        }
        Platform.logF("dispose text %d", i);

        button.dispose();
    }

    private Actor makeDefaultImage() {
        // The still image key is the anime3_file name without its extension.
        String key = stripFilenameExt(deco.anime3_file);
        return makeImageByKey(key);
    }

    private Actor makeImageByKey(String key) {
        TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey(key);
        // An unknown key yields an empty Actor, so nothing is drawn and no exception is thrown.
        if (region == null) return new Actor();

        return new SpriteObject(region) {
            {
                float adjustedScale = CollaborationScene.getAdjustedScale(region);
                setScale(adjustedScale);
            }
        };
    }

    private Actor makeAnimationImage() {
        // Frame count, frame names and interval come from DecoAnimationManager; a name missing
        // from the mapping leaves a null entry in regions.
        int size = decoAnimationManager.getAnimationFrameNumber(deco.id);
        final Array<String> keys = decoAnimationManager.getAnimationFrameNames(deco.id);
        final float interval = decoAnimationManager.getAnimationInterval(deco.id);

        final TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[size];
        for (int i = 0; i < size; i++) {
            String key = keys.get(i);

            TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey(key);
            regions[i] = region;
        }

        return new SpriteAnimationObject(regions, interval, null) {
            {
                // Scale is computed from the first frame only and applied to the whole animation.
                float adjustedScale = CollaborationScene.getAdjustedScale(regions[0]);
                setScale(adjustedScale);
            }
        };
    }

    private Actor makeFlyingImage() {
        int size = decoAnimationManager.getAnimationFrameNumber(deco.id);
        final Actor actor;
        // No animation frames means a still image built from the thumbnail file instead.
        if (size == 0) {
            String key = stripFilenameExt(deco.thmb_file);
            actor = makeImageByKey(key);
        } else {
            actor = makeAnimationImage();
        }
        return actor;
    }

    private static String stripFilenameExt(String filename) {
        // "deco_01.png" gives "deco_01", "a.b.png" gives "a.b" (last dot only), and a name with no
        // dot is returned unchanged.
        int dotIdx = filename.lastIndexOf(".");
        return dotIdx >= 0 ? filename.substring(0, dotIdx) : filename;
    }

    /**
     * Never enlarges: 150x180 gives 1; 300x150 gives 200/300 ≈ 0.667; 100x400 gives 200/400 = 0.5,
     * fitting the longer side into DECO_AREA_SIZE.
     */
    private static float getAdjustedScale(TextureAtlas.AtlasRegion region) {
        float w = region.getRegionWidth();
        float h = region.getRegionHeight();
        return DECO_AREA_SIZE >= w && DECO_AREA_SIZE >= h ? 1f
                : w > h ? DECO_AREA_SIZE / w : DECO_AREA_SIZE / h;
    }


}

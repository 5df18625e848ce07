/*
 * Shows the mini game title screen: a background, language-specific gallery, help and play
 * buttons, and a close button. initScene loads its atlases synchronously, builds the layout,
 * starts the title music and then opens the help popup if the user has not seen it yet. Gallery
 * closes this scene before opening its own, while help and play open on top of it.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.gallery.GalleryScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class MiniGameTitleScene extends SceneObject {
    /**
     * Loaded in initScene and unloaded in disposeScene from this one list.
     */
    private static final String[] ATLASES = new String[]{AtlasConstants.OPENING_SCREEN(), AtlasConstants.BUTT()};
    private final Group base = new Group();

    public MiniGameTitleScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) assetManager.load(atlas, TextureAtlas.class);

        assetManager.finishLoading();

        addActor(base);
        // The base covers the game area, so the setRight and setBottom offsets below are measured
        // from the game area's edges.
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        {
            TextureAtlas atlas = assetManager.get(AtlasConstants.OPENING_SCREEN(), TextureAtlas.class);
            SpriteObject so = new SpriteObject(atlas.findRegion("opening_screen"));
            base.addActor(so);
            PositionUtils.setCenter(so);

            // Centred after its size is set.
            PositionUtils.setCenter(base);
        }

        // The suffix selects language-specific button images, so KO gives help_kn; any other
        // language uses the plain names.
        String keySuffix;
        switch (rootStage.gameData.lang) {
            case JA:
                keySuffix = "_jp";
                break;
            case KO:
                keySuffix = "_kn";
                break;
            case ZH:
                keySuffix = "_ch";
                break;
            default:
                keySuffix = "";
                break;
        }
        {
            SelectiveButton butt = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "gallery_button" + keySuffix) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("game_start");
                    // Closing this scene first means the gallery replaces it; the help and play
                    // buttons below leave it open.
                    closeSceneImmediate();
                    new GalleryScene(rootStage).showScene(true);
                }
            };
            base.addActor(butt);
            PositionUtils.setRight(butt, 180);
            PositionUtils.setBottom(butt, 5);
        }
        {
            SelectiveButton butt = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "help" + keySuffix) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap1");
                    new MiniGameHelpScene(rootStage).showScene(false);
                }
            };
            base.addActor(butt);
            PositionUtils.setRight(butt, 10);
            PositionUtils.setBottom(butt, 180);
        }
        {
            SelectiveButton butt = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "play" + keySuffix) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("game_start");
                    new StageSelectionScene(rootStage).showScene(false);
                }
            };
            base.addActor(butt);
            PositionUtils.setRight(butt, 5);
            PositionUtils.setBottom(butt, 5);
        }

        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        base.addActor(close);
        PositionUtils.setRight(close, 15);
        PositionUtils.setTop(close, 13);

        rootStage.bgmManager.play("alice_title");

        // Called last so the popup appears over a fully built title screen.
        checkHelpPopup();
    }

    @Override
    public void onBack() {
        // Plays the close sound, then uses the default back handling.
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) assetManager.unload(atlas);
    }

    private void checkHelpPopup() {
        // MiniGameHelpScene sets this flag and requests a save in its initScene, so the popup
        // opens automatically only until a help scene has once been built.
        if (!rootStage.userData.miniGameHelpShown) {
            new MiniGameHelpScene(rootStage).showScene(false);
        }
    }
}

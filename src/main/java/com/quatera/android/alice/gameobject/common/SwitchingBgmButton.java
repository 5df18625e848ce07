/*
 * A toggle button for background music. A tap inverts the BGM option in user data, stops playback
 * or starts the track chosen by the factory method, and requests a save. When off, the button is
 * dimmed and carries a red cross child; when on, it is plain. The constructor loads the common
 * atlas synchronously and shows the look for the stored option; dispose unloads the atlas.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class SwitchingBgmButton extends Group {
    private final RootStage rootStage;
    private final TextureAtlas commonAtlas;
    private final SpriteObject batsu;
    private final SelectiveButton button;
    private final String bgmName;

    public static SwitchingBgmButton createTitleBgmSwichingButton(RootStage rootStage) {
        return new SwitchingBgmButton(rootStage, "alice_title");
    }

    public static SwitchingBgmButton createMainBgmSwichingButton(RootStage rootStage) {
        return new SwitchingBgmButton(rootStage, "alice_main");
    }

    private SwitchingBgmButton(final RootStage rootStage, String bgmName) {
        this.rootStage = rootStage;
        this.bgmName = bgmName;

        // finishLoading blocks until the atlas is ready, so get below does not throw for an asset
        // that is still loading.
        rootStage.assetManager.load(AtlasConstants.COMMON(), TextureAtlas.class);
        rootStage.assetManager.finishLoading();
        commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        batsu = new SpriteObject(commonAtlas.findRegion("red_x"));

        button = new SelectiveButton(commonAtlas.findRegion("bgm_on")) {
            @Override
            public void onTap() {
                // isBgmOn still gives the pre-tap value here, because the option is only inverted
                // inside bgmOff or bgmOn, after the look has changed.
                if (isBgmOn()) {
                    decorateBgmOff();
                    bgmOff();
                } else {
                    decorateBgmOn();
                    bgmOn();
                }
                rootStage.saveDataManager.requestSave();
            }
        };
        button.setSelectiveScale(0.8f, 0.9f);
        // The inverse of the button's scale, so the cross, drawn as the button's child, comes out
        // at an overall scale of 1.
        batsu.setScale(1f / button.getScaleX());
        this.setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());
        this.addActor(button);
        PositionUtils.setCenter(button);
        this.setOrigin(0, 0);

        if (isBgmOn()) {
            decorateBgmOn();
        } else {
            decorateBgmOff();
        }
    }

    private boolean isBgmOn() {
        return rootStage.userData.optionBgm;
    }

    private void decorateBgmOff() {
        button.addActor(batsu);
        PositionUtils.setCenter(batsu);
        button.setColor(0.6f, 0.6f, 0.6f, 1);
    }

    private void bgmOff() {
        // This inverts the option rather than clearing it, so it is correct only when called while
        // the option is on, which onTap ensures.
        rootStage.userData.optionBgm = !rootStage.userData.optionBgm;
        rootStage.bgmManager.stop();
    }

    private void decorateBgmOn() {
        button.removeActor(batsu);
        button.setColor(1f, 1f, 1f, 1);
    }

    private void bgmOn() {
        rootStage.userData.optionBgm = !rootStage.userData.optionBgm;
        rootStage.bgmManager.play(bgmName);
    }

    public void dispose() {
        rootStage.assetManager.unload(AtlasConstants.COMMON());
    }

}

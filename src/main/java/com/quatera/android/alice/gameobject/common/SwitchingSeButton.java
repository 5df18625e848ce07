/*
 * A toggle button for the sound-effect option. A tap switches between the dimmed, cross-marked off
 * look and the plain on look, inverts the option in user data and requests a save; no sound is
 * started or stopped here. The constructor loads the common atlas synchronously and shows the look
 * for the stored option, and dispose unloads the atlas.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class SwitchingSeButton extends Group {
    private final RootStage rootStage;
    private final TextureAtlas commonAtlas;
    private final SelectiveButton button;
    private final SpriteObject batsu;

    public static SwitchingSeButton createSeSwichingButton(RootStage rootStage) {
        return new SwitchingSeButton(rootStage);
    }

    private SwitchingSeButton(final RootStage rootStage) {
        this.rootStage = rootStage;

        rootStage.assetManager.load(AtlasConstants.COMMON(), TextureAtlas.class);
        rootStage.assetManager.finishLoading();
        commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        button = new SelectiveButton(commonAtlas.findRegion("se_on")) {
            @Override
            public void onTap() {
                // The look follows the pre-tap value and the option is inverted afterwards, so the
                // look and the stored option agree after each tap.
                if (isSeOn()) {
                    decorateSeOff();
                } else {
                    decorateSeOn();
                }

                rootStage.userData.optionSe = !rootStage.userData.optionSe;
                rootStage.saveDataManager.requestSave();
            }
        };
        batsu = new SpriteObject(commonAtlas.findRegion("red_x"));
        button.setSelectiveScale(0.8f, 0.9f);
        // The inverse of the button's scale gives the child cross an overall scale of 1.
        batsu.setScale(1f / button.getScaleX());
        this.setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());
        this.addActor(button);
        PositionUtils.setCenter(button);

        if (isSeOn()) {
            decorateSeOn();
        } else {
            decorateSeOff();
        }
    }

    private boolean isSeOn() {
        return rootStage.userData.optionSe;
    }

    private void decorateSeOff() {
        button.addActor(batsu);
        PositionUtils.setCenter(batsu);
        button.setColor(0.6f, 0.6f, 0.6f, 1);
    }

    private void decorateSeOn() {
        button.removeActor(batsu);
        button.setColor(1f, 1f, 1f, 1);
    }

    /**
     * Releases the reference to the common atlas that the constructor's load call took.
     */
    public void dispose() {
        rootStage.assetManager.unload(AtlasConstants.COMMON());
    }

}

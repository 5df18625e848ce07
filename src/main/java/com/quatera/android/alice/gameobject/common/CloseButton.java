/*
 * Close button using exit_button from the common atlas; its touch area is set to 120 by 120 and
 * recentered on the button, with tap handling left abstract for subclasses.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * 一般的なclose button
 */
public abstract class CloseButton extends SelectiveButton {
    public CloseButton(AssetManager assetManager) {
        super(assetManager, AtlasConstants.COMMON(), "exit_button");
        touchArea.setSize(120F, 120F);
        PositionUtils.setCenter(touchArea);
    }
}

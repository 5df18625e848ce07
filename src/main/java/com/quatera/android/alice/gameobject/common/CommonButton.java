/*
 * Yellow popup-atlas button with a text label centered on it; the two-argument constructor uses
 * text size 25. The label text is wrapped to the sprite's width, scaled by 1.5, drawn black and
 * raised 5 units above center. The owner must call dispose to release the label.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public abstract class CommonButton extends SelectiveButton {
    public final TextObject label;

    public CommonButton(AssetManager assetManager, String buttonText) {
        this(assetManager, buttonText, 25F);
    }

    public CommonButton(AssetManager assetManager, String buttonText, float textSize) {
        super(assetManager, AtlasConstants.POPUP(), "button_yellow_x");
        spriteObject.setScale(1.2857143F);
        PositionUtils.setCenter(spriteObject);

        label = new TextObject(128, 32);
        addActor(label);
        label.setText(buttonText, textSize, TextObject.TextAlign.CENTER, (int) spriteObject.getWidth());
        label.setScale(1.5F);
        label.setColor(Color.BLACK);
        PositionUtils.setCenterRelativePosition(label, 0F, 5F);
    }

    public void dispose() {
        label.dispose();
    }
}

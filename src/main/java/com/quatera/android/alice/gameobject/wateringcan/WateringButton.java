/*
 * Builds a tappable watering button: a background sprite carrying a localized black label and a
 * water icon side by side. The outer group is sized to the button's scaled bounds and centers it.
 * Taps on the inner button are forwarded to the abstract onTap that subclasses supply. dispose()
 * must be called to release the label.
 */
package com.quatera.android.alice.gameobject.wateringcan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

abstract class WateringButton extends Group {
    private final TextObject label = new TextObject(128, 64);
    private final SelectiveButton button;
    private final SpriteObject waterIcon;

    WateringButton(RootStage rootStage, TextureAtlas.AtlasRegion bg, TextureAtlas.AtlasRegion water) {
        button = new SelectiveButton(bg) {
            @Override
            public void onTap() {
                WateringButton.this.onTap();
            }
        };
        // The group takes the button's scaled size so that centering the button inside it lines
        // up.
        setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());
        addActor(button);
        PositionUtils.setCenter(button);
        // The text is looked up under the key "sweets_growth7".
        String text = rootStage.localizableUtil.getText("sweets_growth" + "7");
        {
            label.setColor(Color.BLACK);
            label.setScale(1.5f);
            label.setText(text, 18, TextObject.TextAlign.CENTER, -1);
            button.addActor(label);
            // The label sits 30 right of the button's center and the icon 70 left of it, so the
            // two do not overlap.
            PositionUtils.setCenterRelativePosition(label, 30, 0);
        }
        
        waterIcon = new SpriteObject(water);
        button.addActor(waterIcon);
        PositionUtils.setCenterRelativePosition(waterIcon, -70, 0);
    }

    void dispose() {
        label.dispose();
    }

    @Override
    public void setColor(Color color) {
        button.setColor(color);
        waterIcon.setColor(color);
    }

    abstract void onTap();
}

/*
 * A debug on/off switch laid out left to right as a confirm button, a status label and a cancel
 * button, sharing one boolean state. A tap on the side not currently active flips the flag,
 * recolors both buttons and the label through controlButton, then calls the onClickOn or
 * onClickOff hook for subclasses to override; taps on the active side do nothing.
 */
package com.quatera.android.alice.gameobject.debug;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;

public class ToggleButton extends HorizontalGroup {

    private boolean statusOn;
    private SelectiveButton on, off;
    private TextObject statusLabel;

    public ToggleButton(AssetManager assetManager, boolean initStatus) {
        this.statusOn = false;
        this.statusOn = initStatus;
        initComponent(assetManager);
    }

    private void initComponent(AssetManager assetManager) {
        setSize(320, 32);

        on = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "move_tool_confirm") {
            @Override
            public void onTap() {
                if (!statusOn) {
                    statusOn = true;
                    controlButton();
                    onClickOn();
                }
            }
        };
        on.setScale(0.6f);
        on.setSelectiveScale(0.7f, 0.7f);
        addActor(on);

        statusLabel = new TextObject(64, 32);
        statusLabel.setColor(Color.BLACK);
        statusLabel.setText("ON", 32, TextObject.TextAlign.CENTER, -1);
        addActor(statusLabel);

        off = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "move_tool_cancel") {
            @Override
            public void onTap() {
                if (statusOn) {
                    statusOn = false;
                    controlButton();
                    onClickOff();
                }
            }
        };
        off.setScale(0.6f);
        off.setSelectiveScale(0.7f, 0.7f);
        // Must run only after both buttons exist, since controlButton colors on and off; when the
        // start state is off it also replaces the label's initial ON text.
        controlButton();
        addActor(off);
    }

    public void dispose() {
        statusLabel.dispose();
    }

    /**
     * Empty hook, called after statusOn is already true and the colors are updated.
     */
    public void onClickOn() {
    }

    public void onClickOff() {
    }

    /**
     * The active side is drawn white and the other gray, so statusOn false gives a white cancel
     * button, a gray confirm button and the label OFF.
     */
    private void controlButton() {
        String onOffLabel = "ON";
        if (statusOn) {
            on.setColor(Color.WHITE);
            off.setColor(Color.GRAY);
        } else {
            off.setColor(Color.WHITE);
            on.setColor(Color.GRAY);
            onOffLabel = "OFF";
        }

        statusLabel.setText(onOffLabel, 32, TextObject.TextAlign.CENTER, -1);
    }
}

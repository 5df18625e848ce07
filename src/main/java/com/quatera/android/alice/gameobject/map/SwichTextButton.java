/*
 * Button that cycles through a list of labels, advancing to the next on each tap, wrapping at the
 * end and drawing the current one centred on itself, then runs the supplied callback.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;

class SwichTextButton extends SelectiveButton {

    /**
     * Starts at 0 so the constructor shows the first label; switchText must hold at least one
     * entry.
     */
    private int iSwichText = 0;
    private final List<String> switchText;
    private final Runnable onTap;
    private final TextObject to;

    public SwichTextButton(final TextureAtlas.AtlasRegion region, final List<String> switchText, final Runnable onTap) {
        super(region);
        this.switchText = switchText;
        this.onTap = onTap;

        to = new TextObject(128, 64);
        String text = this.switchText.get(iSwichText);
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        to.setText(text, 15, TextObject.TextAlign.CENTER, -1);

        addActor(to);
        PositionUtils.setCenter(to);
    }

    @Override
    public void onTap() {
        iSwichText++;
        // Wraps past the end, e.g. with three labels the index goes 0, 1, 2, 0.
        if (iSwichText >= switchText.size()) {
            iSwichText = 0;
        }

        final String text = switchText.get(iSwichText);
        to.setText(text, 15, TextObject.TextAlign.CENTER, -1);

        // Runs after the label has already changed.
        onTap.run();

    }

    public void dispose() {
        to.dispose();
    }
}

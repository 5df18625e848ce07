package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;

/**
 * Grass under the farm. The texture is repeated over the whole actor, so its owner only sets the
 * size (7120x3800 on the farm).
 */
public class BgGrass extends Actor {
    private final Texture texture;

    public BgGrass(Texture texture) {
        this.texture = texture;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Drawn at 1/0.7 like every other image, so one patch covers w/0.7 x h/0.7 units.
        float w = texture.getWidth() * RootStage.TEXTURE_SCALE;
        float h = texture.getHeight() * RootStage.TEXTURE_SCALE;
        for (float y = 0; y < getHeight(); y += h) {
            for (float x = 0; x < getWidth(); x += w) {
                float dw = Math.min(w, getWidth() - x);
                float dh = Math.min(h, getHeight() - y);
                // The last patch of a row or column is cut, not squeezed.
                batch.draw(texture, getX() + x, getY() + y, dw, dh, 0, 1, dw / w, 1 - dh / h);
            }
        }
        batch.setColor(Color.WHITE);
    }
}

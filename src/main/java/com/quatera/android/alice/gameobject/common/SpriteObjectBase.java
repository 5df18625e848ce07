/*
 * Draws one atlas sprite with this actor's colour, scale, origin, rotation and position, mirrored
 * on either axis when its flags say so; a subclass must assign the sprite before the first draw.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SpriteObjectBase extends Actor {
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;
    protected TextureAtlas.AtlasSprite sprite;

    public void setVFlip(boolean isFlip) {
        vflip = isFlip;
    }

    public boolean isVFlip() {
        return vflip;
    }

    public void setFlip(boolean isEnabled) {
        flip = isEnabled;
    }

    public boolean isFlip() {
        return flip;
    }

    /**
     * flip() inverts the current state rather than setting it, so it is called only when the
     * sprite's state differs from the flag; calling it on every frame would make the image
     * alternate.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (flip) {
            if (!sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        } else {
            if (sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        }

        if (vflip) {
            if (!sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        } else {
            if (sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        }
        float x = getX();
        float y = getY();
        sprite.setColor(getColor());
        sprite.setScale(getScaleX(), getScaleY());
        sprite.setOrigin(getOriginX(), getOriginY());
        sprite.setRotation(getRotation());
        sprite.setPosition(x, y);
        // Multiplying by parentAlpha means a fading parent group fades this sprite too.
        sprite.draw(batch, getColor().a * parentAlpha);
    }
}

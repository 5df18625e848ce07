/*
 * Draws an atlas region whose blank margins were trimmed in packing, places the trimmed image at
 * its recorded offset itself, and lets callers crop it to a fraction of its packed size. The
 * constructor records the packed and untrimmed sizes that cropping scales against, and draw
 * reapplies flips, colour, scale and offset on every frame.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;

public class SpriteRegionObject extends Actor {
    public TextureAtlas.AtlasSprite sprite;
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;
    private final float offsetX;
    private final float offsetY;
    int basePackW, basePackH;
    float baseW, baseH;

    public SpriteRegionObject(TextureAtlas.AtlasRegion region) {
        offsetX = region.offsetX;
        offsetY = region.offsetY;

        setScale(RootStage.TEXTURE_SCALE);
        setSize(region.originalWidth, region.originalHeight);
        this.setTouchable(Touchable.disabled);

        basePackW = region.packedWidth;
        basePackH = region.packedHeight;
        baseW = getWidth();
        baseH = getHeight();

        // The offsets are zeroed on a copy so the sprite does not apply them a second time on top
        // of draw's own offset, and the caller's region stays unchanged.
        TextureAtlas.AtlasRegion region2 = new TextureAtlas.AtlasRegion(region);
        region2.offsetX = 0;
        region2.offsetY = 0;
        sprite = new TextureAtlas.AtlasSprite(region2);
    }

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
        // A bottom-left origin makes scaling grow from the offset corner; rotation is not applied
        // here.
        sprite.setOrigin(0, 0);
        // Example: an offset of 4 at scale 0.5 shifts the sprite by 2 units.
        sprite.setPosition(x + offsetX * getScaleX(), y + offsetY * getScaleY());
        sprite.draw(batch, getColor().a * parentAlpha);
    }

    /**
     * w and h are fractions: with a packed width of 100, w = 0.5 keeps 50 pixels of the region and
     * halves the drawn width; the int cast drops fractional pixels.
     */
    public void setTextureRegionSize(float w, float h) {
        float newW = (w * basePackW);
        float newH = (h * basePackH);
        sprite.setRegionWidth((int) newW);
        sprite.setRegionHeight((int) newH);
        sprite.setSize(baseW * w, baseH * h);
    }
}

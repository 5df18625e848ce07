/*
 * Shows one atlas region as a non-touchable actor, sized to the region's untrimmed dimensions and
 * scaled by the shared texture scale; the base class does the drawing.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;

public class SpriteObject extends SpriteObjectBase {
    protected TextureAtlas.AtlasRegion atlasRegion;

    public SpriteObject(TextureAtlas.AtlasRegion region) {
        updateAtlasRegion(region);
        setScale(RootStage.TEXTURE_SCALE);
        setSize(region.originalWidth, region.originalHeight);

        this.setTouchable(Touchable.disabled);
    }

    /**
     * Builds a fresh, unflipped sprite, so the base draw applies any flip again on the next frame.
     */
    public void updateAtlasRegion(TextureAtlas.AtlasRegion atlasRegion) {
        this.atlasRegion = atlasRegion;
        this.sprite = new TextureAtlas.AtlasSprite(atlasRegion);
    }
}

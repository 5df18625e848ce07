/*
 * One-shot harvest sparkle: plays five frames from the sparkles atlas at 0.1 per frame. The
 * animation is given a completion callback that detaches this group from its parent. The group
 * takes the animation's size, so callers can position it.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;

public class HarvestEffect extends Group {
    private RootStage rootStage;

    /**
     * Detaches this group from its parent; it is passed to the animation as the completion
     * callback.
     */
    Runnable complete = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };

    public HarvestEffect(RootStage rootStage) {
        this.rootStage = rootStage;
        TextureAtlas ta = rootStage.assetManager.get(AtlasConstants.SPARKLES(), TextureAtlas.class);
        TextureAtlas.AtlasRegion[] ars = {
                ta.findRegion("harvest_effect01"),
                ta.findRegion("harvest_effect02"),
                ta.findRegion("harvest_effect03"),
                ta.findRegion("harvest_effect04"),
                ta.findRegion("harvest_effect05")
        };
        SpriteAnimationObject sprite = new SpriteAnimationObject(ars, 0.1F, complete);
        addActor(sprite);
        setSize(sprite.getWidth(), sprite.getHeight());
    }
}

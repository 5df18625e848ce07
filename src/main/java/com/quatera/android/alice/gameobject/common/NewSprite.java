/*
 * Shows a "new" badge from the common atlas that blinks forever: it fades in over 0.5 s, holds 0.2
 * s and fades out over 0.5 s. Touch is disabled so the badge never takes taps meant for what it
 * overlays.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.model.AtlasConstants;

public class NewSprite extends SpriteObject {
    public NewSprite(AssetManager manager) {
        super(manager.get(AtlasConstants.COMMON(), TextureAtlas.class).findRegion("new_icon_v1"));
        setTouchable(Touchable.disabled);
        SequenceAction seq = Actions.sequence(
                Actions.fadeIn(0.5f),
                Actions.delay(0.2f),
                Actions.fadeOut(0.5f));
        // A repeat count of -1 makes the sequence loop with no end.
        addAction(Actions.repeat(-1, seq));
    }
}

/*
 * Plays a frame animation by swapping the sprite drawn by SpriteObjectBase from a chain of scene2d
 * actions. Each frame is shown for speed seconds; for example, 4 frames at 0.1 takes 0.4 s. With a
 * null complete the sequence loops forever. Otherwise it runs once, clears action and then runs
 * complete. The array must not be empty, since the first frame sets the starting sprite and the
 * size.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.gameobject.RootStage;

public class SpriteAnimationObject extends SpriteObjectBase {
    boolean isRunning;
    private final float speed;
    private Runnable complete;
    TextureAtlas.AtlasSprite[] sprites;
    Action action;

    public SpriteAnimationObject(final TextureAtlas.AtlasRegion[] ars, float speed, final Runnable complete) {
        this.speed = speed;
        sprites = new TextureAtlas.AtlasSprite[ars.length];
        int i = 0;
        for (TextureAtlas.AtlasRegion ar : ars) {
            sprites[i] = new TextureAtlas.AtlasSprite(ar);
            i++;
        }
        // Shows the first frame before any action runs.
        sprite = sprites[0];
        setScale(RootStage.TEXTURE_SCALE);
        // Size comes from the first frame's original, untrimmed size, scaled by TEXTURE_SCALE.
        setSize(ars[0].originalWidth, ars[0].originalHeight);
        setTouchable(Touchable.disabled);
        start(complete);
    }

    private void start(Runnable complete) {
        this.complete = complete;
        // create action
        stop();

        final SequenceAction sequence = Actions.sequence();
        for (final TextureAtlas.AtlasSprite as : sprites) {
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    sprite = as;
                }
            }));
            // Each frame change is followed by a delay of speed seconds.
            sequence.addAction(Actions.delay(speed));
        }
        if (complete == null) {
            action = Actions.forever(sequence);
        } else {
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Clearing action before complete runs keeps a later stop() from running
                    // complete a second time.
                    action = null;
                }
            }));
            sequence.addAction(Actions.run(complete));
            action = sequence;
        }

        addAction(action);
    }

    /**
     * complete runs even when the animation is stopped early. action is cleared when a
     * one-shot run ends on its own, so a later stop() does not call complete again.
     */
    public void stop() {
        if (action != null) {
            removeAction(action);
            action = null;
            if (complete != null) {
                complete.run();
            }
        }
    }
}

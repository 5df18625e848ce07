/*
 * Builds a button that alternates between its base sprite and a second blink sprite on a
 * one-second cycle while blinking is on. A looping action set up in the constructor does the
 * swapping. setBlink only flips the flag that the loop reads, and it puts the base sprite back at
 * once when blinking is turned off.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * 点滅するボタン
 */
public abstract class BlinkButton extends SelectiveButton {
    protected boolean blink;
    protected SpriteObject blinkSprite;

    public BlinkButton(TextureAtlas.AtlasRegion base, TextureAtlas.AtlasRegion blinkRegion) {
        super(base);
        blinkSprite = new SpriteObject(blinkRegion);
        // The blink sprite goes before spriteObject in child order. It starts hidden and
        // untouchable, so hit detection skips it.
        addActorBefore(spriteObject, blinkSprite);
        PositionUtils.setCenter(blinkSprite);
        blinkSprite.setTouchable(Touchable.disabled);
        blinkSprite.setVisible(false);

        // Each loop waits 0.5s and shows the base sprite, then waits 0.5s more and shows the blink
        // sprite only if blink is set; with blink false the base stays visible.
        Action action = Actions.forever(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                setBaseSprite();
            }
        }), Actions.delay(0.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (blink) {
                    setBlinkSprite();
                }
            }
        })));
        addAction(action);
    }

    public void setBlink(boolean isBlink) {
        this.blink = isBlink;
        if (!blink) {
            setBaseSprite();
        }
    }

    private void setBaseSprite() {
        spriteObject.setVisible(true);
        blinkSprite.setVisible(false);
    }

    private void setBlinkSprite() {
        spriteObject.setVisible(false);
        blinkSprite.setVisible(true);
    }
}

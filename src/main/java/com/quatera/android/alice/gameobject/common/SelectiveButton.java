/*
 * Defines an abstract sprite button that grows while pressed and calls onTap on a single tap. A
 * transparent touchArea on top of the sprite receives all input; its listeners set the selected
 * scale on press, return to the default scale on release or when a drag leaves the area, and
 * report taps. Because the origin is the centre, the button scales around its middle. The enabled
 * flag gates both the scaling and onTap without changing whether the button can be touched.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.utils.PositionUtils;

public abstract class SelectiveButton extends Group {
    /**
     * Takes all input; it is kept see-through except when the stage's isShowTouchArea flag is on.
     */
    public FillRectObject touchArea = new FillRectObject(0);
    private float defaultScaleX = 1.0f;
    /**
     * Fields initialise in order, so defaultScaleY starts equal to defaultScaleX (1.0), and
     * selectedScaleY likewise equals 1.1.
     */
    private float defaultScaleY = defaultScaleX;
    private float selectedScaleX = 1.1f;
    private float selectedScaleY = selectedScaleX;
    private boolean enabled = true;
    public SpriteObject spriteObject;
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;

    public SelectiveButton(TextureAtlas.AtlasRegion ar) {
        // childrenOnly means only the touch area can be hit, never the group itself.
        setTouchable(Touchable.childrenOnly);
        spriteObject = new SpriteObject(ar);
        addActor(spriteObject);
        setSize(spriteObject.getWidth() * RootStage.TEXTURE_SCALE, spriteObject.getHeight() * RootStage.TEXTURE_SCALE);
        setOrigin(getWidth() / 2, getHeight() / 2);
        PositionUtils.setCenter(spriteObject);
        // The sprite ignores touches, so presses fall through to touchArea.
        spriteObject.setTouchable(Touchable.disabled);

        addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        PositionUtils.setCenter(touchArea);

        setScaleX(defaultScaleX);
        setScaleY(defaultScaleY);

        touchArea.addListener(new SelectiveListener());

        touchArea.addListener(new DragListener() {

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (enabled) {
                    // Drops back to the default scale while the pointer is outside the touch area
                    // and grows again when it returns.
                    if (touchArea.hit(x, y, false) == null) {
                        setScaleX(defaultScaleX);
                        setScaleY(defaultScaleY);
                    } else {
                        setScaleX(selectedScaleX);
                        setScaleY(selectedScaleY);
                    }
                }
            }
        });

        // Gesture settings: a 20-unit tap square, a 0.2 s tap-count interval, a 1 s long press and
        // a 0.15 s fling delay.
        touchArea.addListener(new ActorGestureListener(20, 0.2f, 1f, 0.15f) {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only a first tap with the primary button or a touch counts, so a second tap
                // within 0.2 s (count 2) is ignored.
                if(enabled && count <= 1 && button <= 0) {
                    onTap();
                }
            }
        });
    }

    public SelectiveButton(AssetManager assetManager, String AtlasFileName, String TextureName) {
        this(assetManager.get(AtlasFileName, TextureAtlas.class).findRegion(TextureName));
    }

    public void setVFlip(boolean isFlip) {
        spriteObject.setVFlip(isFlip);
    }
    public boolean isVFlip() {
        return spriteObject.isVFlip();
    }

    public void setFlip(boolean isEnabled) {
        spriteObject.setFlip(isEnabled);
    }
    public boolean isFlip() {
        return spriteObject.isFlip();
    }

    @Override
    public void setColor(float r, float g, float b, float alpha) {
        // Tints only the sprite, so the touch area's debug colour is unaffected.
        spriteObject.setColor(r, g, b, alpha);
    }

    @Override
    public void setColor(Color color) {
        spriteObject.setColor(color);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Walks children from topmost to bottom, skipping hidden ones, and never returns the group
        // itself, so a hit happens only on a visible child's area.
        if(touchable && this.getTouchable() == Touchable.disabled) return null;
        Array<Actor> children = this.getChildren();
        Vector2 tmp = new Vector2();
        for(int i = children.size - 1; i >= 0; i--) {
            Actor child = children.get(i);
            if(!child.isVisible()) continue;
            child.parentToLocalCoordinates(tmp.set(x, y));
            Actor hit = child.hit(tmp.x, tmp.y, touchable);
            if(hit != null) return hit;
        }
        return null;
    }

    /**
     * Called on a single tap while enabled; subclasses supply the action.
     */
    public abstract void onTap();

    class SelectiveListener extends ActorGestureListener {
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (enabled) {
                setScaleX(defaultScaleX);
                setScaleY(defaultScaleY);
            }
        }

        @Override
        public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (enabled) {
                setScaleX(selectedScaleX);
                setScaleY(selectedScaleY);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Reset every frame, then tinted half-transparent cyan only when the stage flag is on and
        // the area has listeners.
        touchArea.setColor(0, 0, 0, 0);
        if (touchArea.getListeners().size > 0) {
            RootStage rs = (RootStage) getStage();
            if (rs != null && rs.isShowTouchArea) {
                touchArea.setColor(0.5f, 1, 1, 0.5f);
            }
        }
    }

    /**
     * タップ時などの見た目処理をしない場合はcurrentとselectedを同じ数値にする
     * @param currentX 通常時のXのscale値
     * @param currentY 通常時のYのscale値
     * @param selectedX 選択時のXのscale値
     * @param selectedY 選択時のYのscale値
     */
    public void setSelectiveScale(float currentX, float currentY, float selectedX, float selectedY) {
        // Applies the new default scale at once, so the button shows it immediately.
        defaultScaleX = currentX;
        defaultScaleY = currentY;
        selectedScaleX = selectedX;
        selectedScaleY = selectedY;
        setScaleX(defaultScaleX);
        setScaleY(defaultScaleY);
    }

    /**
     * タップ時などの見た目処理をしない場合はcurrentとselectedを同じ数値にする
     * @param current 通常時のscale値
     * @param selected 選択時のscale値
     */
    public void setSelectiveScale(float current, float selected) {
        setSelectiveScale(current, current, selected, selected);
    }

    public void setEnabled(boolean isEnabled) {
        // While disabled, presses, drags and taps are ignored, and the current scale stays as it
        // was.
        enabled = isEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

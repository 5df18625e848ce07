/*
 * Abstract group whose touch target is a filled rectangle child kept at the group's size. Pressing
 * it scales the whole group to the selected scale, and releasing or dragging off it restores the
 * default scale. A single primary tap calls onTap. The enabled flag gates all of this, and the
 * custom hit test lets only children receive touches.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.common.FillRectObject;

abstract class TouchableGroup extends Group {
    public FillRectObject touchArea = null;
    protected float defaultScaleX = 1;
    /**
     * Copied from defaultScaleX once, so both start at 1; later changes to one field do not affect
     * the other.
     */
    protected float defaultScaleY = defaultScaleX;

    protected float selectedScaleX = 1;
    protected float selectedScaleY = selectedScaleX;
    protected boolean enabled = true;

    class SelectiveListener extends ActorGestureListener {
        @Override
        public void touchUp(InputEvent event, float x, float y,
                            int pointer, int button) {
            if(enabled) {
                setScaleX(defaultScaleX);
                setScaleY(defaultScaleY);
            }
        }

        @Override
        public void touchDown(InputEvent event, float x, float y,
                              int pointer, int button) {
            if(enabled) {
                setScaleX(selectedScaleX);
                setScaleY(selectedScaleY);
            }
        }
    }

    public abstract void onTap();

    TouchableGroup() {
        this(0);
    }

    TouchableGroup(final int color) {
        touchArea = new FillRectObject(color);

        // childrenOnly keeps the group itself out of hit detection, so input lands on the touch
        // area or on other children.
        this.setTouchable(Touchable.childrenOnly);
        this.addActor(touchArea);
        // At construction the group still has its default size; the setSize override keeps the
        // touch area matched afterwards.
        touchArea.setSize(this.getWidth(), this.getHeight());

        touchArea.addListener(new SelectiveListener());
        touchArea.addListener(new DragListener() {
            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                if(enabled) {
                    // x and y are in the touch area's coordinates, so a null hit means the pointer
                    // has moved off it.
                    Actor hit = touchArea.hit( x, y, false);
                    if(hit == null) {
                        setScaleX(defaultScaleX);
                        setScaleY(defaultScaleY);
                    } else {
                        setScaleX(selectedScaleX);
                        setScaleY(selectedScaleY);
                    }
                }
            }
        });
        // The arguments are a half tap square size of 20, a tap count interval of 0.5 s, a long
        // press of 1 s and a max fling delay of 0.15 s. The count and button checks accept only
        // the first tap of a series, from a touch or the primary button.
        touchArea.addListener(new ActorGestureListener(20, 0.5f, 1, 0.15f) {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if(enabled) {
                    if(count <= 1 && button <= 0) {
                        onTap();
                    }
                }
            }
        });
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);

        touchArea.setSize(this.getWidth(), this.getHeight());
    }

    @Override
    public Actor hit (float x, float y, boolean touchable) {
        if (touchable && this.getTouchable() == Touchable.disabled) return null;

        // only children can be hit, never the group itself
        Array<Actor> children = getChildren();
        Vector2 point = new Vector2();
        // Children are tested from last to first, so the one drawn on top wins, and invisible
        // children are skipped.
        for (int i = children.size - 1; i >= 0; i--){
            final Actor child = children.get(i);
            if(child.isVisible()) {
                child.parentToLocalCoordinates(point.set(x, y));
                Actor hit = child.hit(point.x, point.y, touchable);
                if (hit != null) return hit;
            }
        }

        return null;
    }
}

/*
 * Abstract gallery tab that shows one selected item at a time inside a touchable select layer and
 * cross-fades between items. Subclasses fill the tab through buildTab. switchItem fades the
 * current showItem out, and showNewItem then adds, positions and fades in the replacement before
 * the old actor is removed. Taps on the select layer reach tapSelectItem, which forwards them to
 * selectedItem according to its lock state. getNavigationAction supplies a looping pulse
 * animation.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

abstract class TabLayer extends Group {
    final Group selectLayer;
    Actor showItem;
    TabItem selectedItem;
    GalleryScene scene;
    TextObject selectedName;

    TabLayer(GalleryScene scene) {
        this.scene = scene;

        // The select layer is a TouchableGroup built with color -1 whose tap forwards to
        // tapSelectItem, so a tap on its touch area acts on the current selectedItem.
        selectLayer = new TouchableGroup(-1) {

            @Override
            public void onTap() {
                tapSelectItem();
            }
        };
        addActor(selectLayer);
        // TouchableGroup's setSize override also resizes its touch area to 240 by 320.
        selectLayer.setSize(240, 320);
    }

    public TabItem getSelectedItem() {
        return this.selectedItem;
    }

    public void setSelectedItem(TabItem item) {
        this.selectedItem = item;
    }

    void adjustSelectLayer() {
        PositionUtils.setCenterRelativePosition(selectLayer, 220, 0);
    }

    Group getSelectLayer() {
        return selectLayer;
    }

    /**
     * Returns false only when newItem is already shown; otherwise it schedules a transition and
     * returns true. On the first call newItem is both the old and the new item: it is added fully
     * transparent, its 0.2 second fade-out shows nothing, and the removal step is skipped because
     * newItem equals oldItem.
     */
    public boolean switchItem(final Actor newItem) {
        if(showItem == null) {
            showItem = newItem;
            newItem.getColor().a = 0;
            selectLayer.addActor(newItem);
        } else {
            if(showItem == newItem) {
                return false;
            }
        }

        final Actor oldItem = showItem;
        Action removeAction = Actions.sequence(
                Actions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showNewItem(newItem);
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(newItem != oldItem) {
                            selectLayer.removeActor(oldItem);
                        }
                    }
                })
        );

        // The steps run in order on oldItem, so the new item starts fading in only after the old
        // one has faded out.
        oldItem.addAction(removeAction);
        return true;
    }

    private void showNewItem(Actor newItem) {
        newItem.getColor().a = 0;
        selectLayer.addActor(newItem);
        // setZIndex(2) sets its draw and hit order among the select layer's children, whose first
        // child is the touch area added by TouchableGroup.
        newItem.setZIndex(2);

        if ("chara".equals(newItem.getUserObject())) {
            PositionUtils.setCenter(newItem);
            PositionUtils.setTop(newItem, 0);
        } else {
            PositionUtils.setCenterRelativePosition(newItem, 0, 40);
        }
        showItem = newItem;

        Action showAction = Actions.sequence(
                Actions.fadeIn(0.2f)
        );
        newItem.addAction(showAction);
    }

    public void tapSelectItem() {
        // A null selection is ignored, and only the LOCK and UNDEPLOY states react; any other
        // state leaves the tap without effect.
        if (selectedItem != null) {
            GalleryScene.LockState lockState = selectedItem.getLockState();
            if(lockState == GalleryScene.LockState.LOCK) {
                selectedItem.onLockTap();
            } else if (lockState == GalleryScene.LockState.UNDEPLOY){
                selectedItem.onDeployTap();
            }
        }
    }

    abstract void buildTab(AssetManager assetManager, Group cardArea, TabLayer layer);

    /**
     * One cycle lasts 1.7 seconds: a 1.0 s wait, a 0.2 scale-up and back in 0.1 s each, a 0.3 s
     * wait, then the same pulse again. The scale steps cancel out, so each cycle ends at the
     * starting scale, and forever repeats the cycle until the action is removed.
     */
    Action getNavigationAction() {
        Action action = Actions.sequence(
                Actions.delay(1.0f),
                Actions.scaleBy(0.2f, 0.2f, 0.1f),
                Actions.scaleBy(-0.2f, -0.2f, 0.1f),
                Actions.delay(0.3f),
                Actions.scaleBy(0.2f, 0.2f, 0.1f),
                Actions.scaleBy(-0.2f, -0.2f, 0.1f));

        Action forever = Actions.forever(action);

        return forever;
    }
}

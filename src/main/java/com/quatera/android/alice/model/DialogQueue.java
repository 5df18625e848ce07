/*
 * Shows queued scene popups one at a time, in the order they were posted. post appends a scene.
 * act adds the queue head to the popup layer when it differs from the scene last shown. dispose
 * removes a scene and clears current, so the next act shows the new head.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;

import java.util.LinkedList;

public class DialogQueue {
    LinkedList<SceneObject> queue = new LinkedList<SceneObject>();
    SceneObject current;
    final RootStage root;

    public DialogQueue(RootStage root) {
        this.root = root;
    }


    public void post(SceneObject scene) {
        Platform.log("queue post:" + scene);
        queue.addLast(scene);
    }
    public void dispose(SceneObject scene) {
        Platform.log("queue dispose:" + scene);
        queue.remove(scene);
        current = null;
    }

    public void clear() {
        queue.clear();
        current = null;
    }

    public void act() {
        try {
            // getFirst throws on an empty queue, and the empty catch then makes act do nothing.
            SceneObject top = queue.getFirst();
            if (current != top) {
                Platform.log("queue show:" + top);
                current = top;
                root.gameData.popupLayer.addActor(top);
            }
        } catch (Exception e) {
        }
    }
    /**
     * True only when at least two queued scenes carry this name, so A in [A, B, A] gives true and
     * A in [A, B] gives false.
     */
    public boolean isContains(String name) {
        int count = 0;
        for (SceneObject sceneObject : queue) {
            if(name.equals(sceneObject.getName())) {
                count++;
            }
            if(2 <= count) {
                return true;
            }
        }
        return false;
    }
}

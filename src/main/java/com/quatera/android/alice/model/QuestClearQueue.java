/*
 * Shows quest clear scenes one at a time in posting order: post appends a scene, act opens the
 * head once, and dispose removes a scene and clears current so the next head opens on the
 * following act. current holds the scene last opened.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.quest.QuestClear;

import java.util.LinkedList;

public class QuestClearQueue {

    final RootStage root;
    QuestClear current;
    LinkedList<QuestClear> queue = new LinkedList<>();

    public QuestClearQueue(RootStage root) {
        this.root = root;
    }

    public void post(QuestClear scene) {
        Platform.log("queue post:" + scene);
        this.queue.addLast(scene);
    }

    public void dispose(QuestClear scene) {
        Platform.log("queue dispose:" + scene);
        this.queue.remove(scene);
        this.current = null;
    }

    /**
     * The identity check keeps the same head from reopening on every call; an empty queue throws
     * and is ignored, and so is any exception from open.
     */
    public void act() {
        try {
            QuestClear top = this.queue.getFirst();
            if (this.current != top) {
                Platform.log("queue show:" + top);
                this.current = top;
                top.open();
            }
        } catch (Exception e) {
            // queue is empty
        }
    }

    public int size() {
        return this.queue.size();
    }
}

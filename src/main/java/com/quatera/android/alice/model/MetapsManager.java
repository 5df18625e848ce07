/*
 * Declares init, offer and point retrieval, with a callback receiving either the updated points or
 * a failure message.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;

public interface MetapsManager {

    void init();

    void offer(RootStage root);

    void getPoint(RootStage root, MetapsRewardCallback callback);

    public interface MetapsRewardCallback {
        boolean getUpdatePoints(int point);

        void getUpdatePointsFailed(String message);
    }

}

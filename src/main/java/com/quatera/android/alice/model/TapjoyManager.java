/*
 * Contract for a Tapjoy offer wall: showing offers, reading the point balance through a callback,
 * and spending points with a success callback.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;

public interface TapjoyManager {

    void offer(RootStage rootStage);

    void getPoint(RootStage rootStage, TapjoyRewardCallback callback);

    void spend(RootStage rootStage, int totalSpendPoints, Runnable successCallback);

    /**
     * Receives either the updated point total or an error message.
     */
    static interface TapjoyRewardCallback {
        public void getUpdatePoints(int points);
        public void getUpdatePointsFailed(String error);
    }
}

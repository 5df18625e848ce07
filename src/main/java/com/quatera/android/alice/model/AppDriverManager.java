package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;

public interface AppDriverManager {

    void init(RootStage rootStage);

    void showOffer();

    void checkPoint(AppDriverRewardCallback callback);

    void receive(int value);

    /**
     * Receives the outcome of checkPoint: the points earned on success or a message on failure.
     */
    public interface AppDriverRewardCallback {
        void getUpdatePoints(int points);

        void getUpdatePointsFailed(String error);
    }
}

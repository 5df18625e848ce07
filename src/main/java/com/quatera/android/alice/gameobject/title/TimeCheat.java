/*
 * Compares the device clock with a time fetched from a server and records the result in
 * rootStage.gameData.deviceClockState, which goes from CONNECTING to one of OK, FAILED or CHEAT.
 * The structure matches ForceUpdate: three state-setting Runnables are built once in the
 * constructor, and check() posts one of them through Platform.runGameThread, either at once in
 * debug mode or from the API callbacks.
 */
package com.quatera.android.alice.gameobject.title;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.api.ApiTimeCheat;

public class TimeCheat {
    private final RootStage rootStage;
    private final Runnable successAction;
    private final Runnable networkFailureAction;
    private final Runnable invalidTimeAction;

    public TimeCheat(final RootStage rootStage) {
        this.rootStage = rootStage;
        this.successAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.deviceClockState = GameData.DeviceClockState.OK;
            }
        };

        this.networkFailureAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.deviceClockState = GameData.DeviceClockState.FAILED;
            }
        };

        this.invalidTimeAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.deviceClockState = GameData.DeviceClockState.CHEAT;
            }
        };
    }

    /**
     * rootStage.userData must be set before this call, because isDebugMode() is read on it.
     */
    public void check() {
        Platform.log("time cheat check...");
        rootStage.gameData.deviceClockState = GameData.DeviceClockState.CONNECTING;

        //デバッグモードの場合は時刻チートのチェックは実行されないようにしておく
        if (rootStage.userData.isDebugMode()) {
            Platform.log("Time cheat check always succeeds in debug mode");
            // In debug mode no request is made and the clock is reported as OK.
            Platform.runGameThread(successAction);
        } else {
            Platform.log("request s3 server");

            ApiTimeCheat api = new ApiTimeCheat(Gdx.net) {
                @Override
                public void onSuccess(long date) {
                    long now = System.currentTimeMillis();
                    // date is compared with currentTimeMillis, so it is taken as milliseconds. The
                    // limit of 360000 ms is 6 minutes either way: a gap of 300000 passes, while
                    // 400000, or exactly 360000 because of the strict less-than, sets CHEAT.
                    if (Math.abs(now - date) < 360000) {
                        Platform.log("Valid time");
                        Platform.runGameThread(successAction);
                    } else {
                        Platform.runGameThread(invalidTimeAction);
                    }
                }

                @Override
                public void onFailure(int status, String responseBody) {
                    Platform.logF("TimeCheat API failure: status %d : %s", status, responseBody);
                    // An HTTP failure sets FAILED, not CHEAT, so a missing reply is never treated
                    // as a wrong clock.
                    Platform.runGameThread(networkFailureAction);
                }
            };

            // No query parameters are sent; only the date parsed from the reply is used.
            api.connect("http://time-server.example/tm.dat");
        }
    }

}

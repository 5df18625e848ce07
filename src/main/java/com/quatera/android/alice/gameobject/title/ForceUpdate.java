/*
 * Asks a server whether this build must be updated and records the answer in
 * rootStage.gameData.forceUpdateState, which goes from CONNECTING to one of OK, FAILED or
 * NEED_UPDATE. The constructor builds three Runnables, each of which sets one end state. check()
 * sets CONNECTING, then either posts the success Runnable at once in debug mode or sends a request
 * whose callbacks post one of the three through Platform.runGameThread. Until a posted Runnable
 * has run, anything reading gameData sees CONNECTING.
 */
package com.quatera.android.alice.gameobject.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.api.ApiForceUpdate;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForceUpdate {
    private final RootStage rootStage;
    private final Runnable successAction;
    private final Runnable networkFailureAction;
    private final Runnable mustUpdateAction;

    /**
     * The three actions are built once here so the debug path and both API callbacks share them;
     * each one only assigns the state field.
     */
    public ForceUpdate(final RootStage rootStage) {
        this.rootStage = rootStage;
        this.successAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.forceUpdateState = GameData.ForceUpdateState.OK;
            }
        };

        this.networkFailureAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.forceUpdateState = GameData.ForceUpdateState.FAILED;
            }
        };

        this.mustUpdateAction = new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.forceUpdateState = GameData.ForceUpdateState.NEED_UPDATE;
            }
        };
    }

    /**
     * rootStage.userData must already exist before this is called, because isDebugMode() is read
     * on it before any request is made.
     */
    public void check() {
        Platform.log("force update check...");
        rootStage.gameData.forceUpdateState = GameData.ForceUpdateState.CONNECTING;

        //デバッグモードの場合は強制アップデートが実行されないようにしておく
        if (rootStage.userData.isDebugMode()) {
            Platform.log("force update check always succeeds in debug mode");
            // No request is sent here, but success still goes through runGameThread, so the state
            // changes on the game thread just as it does after a real reply.
            Platform.runGameThread(successAction);
        } else {
            ApiForceUpdate api = new ApiForceUpdate(Gdx.net) {
                @Override
                public void onSuccess(ApiForceUpdate.ForceUpdate forceUpdate) {
                    // A reply that parses to null counts as a network failure, not as "no update
                    // needed".
                    if (forceUpdate == null) {
                        Platform.runGameThread(networkFailureAction);
                    } else {
                        if (forceUpdate.isForceUpdate()) {
                            Platform.runGameThread(mustUpdateAction);
                        } else {
                            Platform.runGameThread(successAction);
                        }
                    }
                }

                @Override
                public void onFailure(int status, String responseBody) {
                    Platform.logF("ForceUpdate API failure: status %d body %s", status, responseBody);
                    Platform.runGameThread(networkFailureAction);
                }
            };

            // LinkedHashMap keeps insertion order, so the query string always lists tstamp before
            // platform.
            Map<String, String> params = new LinkedHashMap<>();
            // Integer division turns milliseconds into whole seconds, dropping the remainder:
            // 12345678 ms becomes 12345.
            params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000));
            params.put("platform", HttpConstants.getOsName());
            String paramsString = HttpParametersUtils.convertHttpParameters(params);
            String url = HttpConstants.getForceUpdateBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
            api.connect(url);
        }
    }

    /**
     * Returns "force_update_content_ios" when the application type is iOS and
     * "force_update_content" for every other type.
     */
    static String getContentKey() {
        String s;
        switch (Gdx.app.getType()) {
            case iOS:
                s = "force_update_content_ios";
                break;
            default:
                s = "force_update_content";
        }
        return s;
    }
}

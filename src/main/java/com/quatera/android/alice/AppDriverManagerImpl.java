/*
 * Connects the game to the AppDriver offer-wall SDK and to a reward-check HTTP API. init stores
 * the root stage and sets up the SDK on the UI thread, in sandbox or release mode depending on the
 * user data's debug flag. showOffer opens the offer wall and checkPoint queries the reward
 * endpoint; both use the user's code and do nothing when it is null or empty. init must run before
 * the other methods, because they read the rootStage it stores.
 */
package com.quatera.android.alice;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AppDriverManager;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.api.ApiAppDriverGetReward;
import com.quatera.android.alice.utils.RandomUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.adways.appdriver.sdk.ADAService;
import net.adways.appdriver.sdk.ADAServiceOption;

public class AppDriverManagerImpl implements AppDriverManager {
    private MainActivity activity;
    /**
     * Offer-wall media id. It is assigned inside the UI-thread setup runnable in init, and both
     * branches set it to 0.
     */
    private int mediaId;
    private RootStage rootStage;

    public AppDriverManagerImpl(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init(final RootStage rootStage) {
        this.rootStage = rootStage;
        Platform.runUiThread(new Runnable() {
            @Override
            public void run() {
                ADAServiceOption option = new ADAServiceOption();
                option.mode = 1;
                option.refreshTime = 0;

                // The debug flag picks both the sandbox setup call and the site key, and the
                // chosen path is logged.
                if(rootStage.userData.isDebugMode()) {
                    mediaId = 0;
                    ADAService.setupInSandbox(activity, 0, "YOUR_APPDRIVER_SANDBOX_SITE_KEY", option);
                    Platform.log("AppDriver init debug");
                } else {
                    mediaId = 0;
                    ADAService.setup(activity, 0, "YOUR_APPDRIVER_SITE_KEY", option);
                    Platform.log("AppDriver init release");
                }
            }
        });
    }

    @Override
    public void showOffer() {
        final String code = rootStage.userData.getCode();
        // A null or empty code makes this a silent no-op, and the caller gets no sign of it.
        if(code != null && !code.isEmpty()) {
            Platform.runUiThread(new Runnable() {
                @Override
                public void run() {
                    ADAService.openOfferWall(activity, mediaId, code);
                }
            });
        }
    }

    @Override
    public void checkPoint(final AppDriverRewardCallback callback) {
        final String code = rootStage.userData.getCode();
        // With no code, neither callback method is ever invoked, so a caller waiting on the result
        // gets nothing back.
        if(code != null && !code.isEmpty()) {
            Platform.runUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiAppDriverGetReward api = new ApiAppDriverGetReward(Gdx.net) {
                        @Override
                        public void onSuccess(String code, String message, String salt, List<GetRewardResponse> rewardList) {
                            // Sums the vc field of every reward row. For example, rows with vc 10
                            // and 5 report 15, and an empty list reports 0.
                            int count = 0;
                            for(GetRewardResponse row : rewardList) {
                                count += row.vc;
                            }
                            callback.getUpdatePoints(count);
                        }

                        @Override
                        public void onFailure(int status, byte[] bytes) {
                            Platform.log("appdriver api getreward error/status=" + status);
                            // The failure reason passed on is the HTTP status in the form
                            // "status=<code>", for example "status=500".
                            callback.getUpdatePointsFailed("status=" + status);
                        }
                    };

                    Locale current = Locale.getDefault();
                    String country = current.getCountry();
                    String language = current.getLanguage();

                    // LinkedHashMap keeps insertion order, so the query string lists parameters
                    // exactly in the order they are put below.
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("code", rootStage.userData.getCode());
                    params.put("app_id", "8");
                    params.put("coin", Integer.toString(rootStage.userData.coin));
                    params.put("jewel", Integer.toString(rootStage.userData.heart));
                    // A new six-character random salt is generated for every request.
                    params.put("salt", RandomUtil.makeRandomText(6));
                    params.put("platform", HttpConstants.getOsName());
                    params.put("model", rootStage.environment.getModelName());
                    params.put("os", rootStage.environment.getOsVersion());
                    params.put("lang", language);
                    params.put("country", country);
                    // String.valueOf(1.5f) yields "1.5".
                    params.put("app_ver", String.valueOf(1.5f));
                    // Unix time in whole seconds.
                    params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
                    String paramsString = HttpParametersUtils.convertHttpParameters(params);

                    // The debug flag selects the endpoint base, and the encoded parameters are
                    // appended after "?".
                    String url = HttpConstants.getAppDriverGetReward(rootStage.userData.isDebugMode()) + "?" + paramsString;
                    api.connect(url);
                }
            });
        }
    }

    @Override
    public void receive(int value) {
        // not use receive.
    }
}

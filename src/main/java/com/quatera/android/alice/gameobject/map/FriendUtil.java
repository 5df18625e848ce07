/*
 * Sends a friend request to the game server and turns the outcome into a localized message dialog.
 * sendRequest rejects any code that is not exactly six characters. Otherwise it shows the wait
 * layer, builds a query string from the player's own code, the target code and device details, and
 * calls connect on an ApiFriendRequest. That object's callbacks hide the wait layer on the game
 * thread and choose a dialog. Every outcome, including a thrown exception, ends in showDialog.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.api.ApiFriendRequest;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FriendUtil {
    /**
     * These are the add_type values sent with a request: one for a code typed by the player, one
     * for a random match.
     */
    public static final String INVITE_TYPE_CODE = "invite_code";
    public static final String INVITE_TYPE_RANDOM = "random";

    public static void sendRequest(final RootStage rootStage, String code, String addType) {
        // A null code throws here. A code of any other length, such as the five-character "ABC12",
        // shows the n62 dialog and sends nothing.
        if(code.length() != 6) {
            showDialog(rootStage, "n62title", "n62content");
        } else {
            try {
                // FriendRequestScene.onBack checks this layer; both callbacks and the catch block
                // below hide it again.
                rootStage.gameData.waitLayer.setVisible(true);

                final ApiFriendRequest api = new ApiFriendRequest(Gdx.net) {
                    @Override
                    public void onSuccess() {
                        // UI changes are posted to the game thread rather than made directly in
                        // the network callback.
                        Platform.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.gameData.waitLayer.setVisible(false);
                                showDialog(rootStage, "n61title", "n61content");
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int statusCode, final String responseBody) {
                        Platform.log(statusCode + "/" + responseBody);
                        Platform.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.gameData.waitLayer.setVisible(false);
                                // Server error bodies map to dialogs. The first two must match the
                                // whole body, ignoring case; the rest are matched by
                                // case-sensitive prefix. "no code error" reuses the wrong-length
                                // dialog, and anything else, such as an empty body, falls through
                                // to the n65 dialog.
                                if (responseBody.equalsIgnoreCase("exist code error")) {
                                    showDialog(rootStage, "n64title", "n64content");
                                } else if (responseBody.equalsIgnoreCase("self code error")) {
                                    showDialog(rootStage, "n63title", "n63content");
                                } else if (responseBody.startsWith("receive_number_over_")) {
                                    showDialog(rootStage, "n135title", "n135content");
                                } else if (responseBody.startsWith("friend_number_over_")) {
                                    showDialog(rootStage, "n128title", "n128content");
                                } else if (responseBody.startsWith("no code error")) {
                                    showDialog(rootStage, "n62title", "n62content");
                                } else {
                                    showDialog(rootStage, "n65title", "n65content");
                                }
                            }
                        });
                    }
                };

                final Locale current = Locale.getDefault();
                final String country = current.getCountry();
                final String language = current.getLanguage();

                // LinkedHashMap keeps insertion order, so the query string lists the parameters in
                // exactly this order.
                final Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("code", rootStage.userData.getCode());
                // The target code is uppercased, so "abc123" is sent as "ABC123".
                params.put("friend_code", code.toUpperCase());
                params.put("add_type", addType);
                params.put("platform", HttpConstants.getOsName());
                params.put("model", rootStage.environment.getModelName());
                params.put("os", rootStage.environment.getOsVersion());
                params.put("lang", language);
                params.put("country", country);
                params.put("app_ver", "1.5");
                // The current Unix time in whole seconds; the integer division drops the
                // milliseconds, so 2500 ms becomes 2.
                params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
                final String paramsString = HttpParametersUtils.convertHttpParameters(params);

                // The debug flag picks the base URL that the encoded query is appended to.
                final String url = HttpConstants.getFriendRequestBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
                api.connect(url);
            } catch (final Exception e) {
                rootStage.gameData.waitLayer.setVisible(false);
                showDialog(rootStage, "n65title", "n65content");
            }
        }
    }

    /**
     * Builds a new MessageScene on each call, from the localized title and body for the two keys.
     */
    private static void showDialog(final RootStage rootStage, final String titleKey, final String contentKey) {
        final String title = rootStage.localizableUtil.getText(titleKey, "");
        final String content = rootStage.localizableUtil.getText(contentKey, "");

        final MessageScene dialog = new MessageScene(rootStage, title, content);
        dialog.showScene(false);
    }
}

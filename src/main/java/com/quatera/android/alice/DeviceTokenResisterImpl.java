/*
 * Registers the device with Google Cloud Messaging and reports the registration id to the game
 * server. register stops early when the user has no code or Play Services are unavailable.
 * Otherwise it gets an id from GCM and sends it through the registration API if forceSetting is
 * true or the id differs from the saved one. On success the id is stored in the user data and
 * saved at once on the game thread, so an unchanged id is not resent on later calls.
 * GoogleCloudMessaging.register is a blocking network call, so register must not run on the UI
 * thread.
 */
package com.quatera.android.alice;

import android.app.Activity;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AndroidConstants;
import com.quatera.android.alice.model.DeviceTokenRegister;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiRegisterDeviceToken;

public class DeviceTokenResisterImpl implements DeviceTokenRegister {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final Activity activity;

    public DeviceTokenResisterImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void register(final RootStage rootStage, boolean forceSetting) {
        final UserData userData = rootStage.userData;

        if (userData.getCode() == null || userData.getCode().isEmpty()) {
            // 招待コードを送信していないユーザは GCM を有効にできない
            Platform.log("gcm disable : invite code is empty");
            return;
        }
        if (!checkPlayServices()) {
            Platform.log("gcm disable : failure pay service ");
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.getMainActivity());
        try {
            final String reg_id = gcm.register("YOUR_GCM_SENDER_ID");
            // A null or empty id sends nothing and leaves the saved id untouched.
            if (reg_id != null && !reg_id.isEmpty()) {
                Platform.log("get reg id = " + reg_id);
                // For example, a saved id of null, or one that differs, counts as changed. A
                // matching saved id is resent only when forceSetting is true.
                boolean changed = forceSetting || (userData.registrationId == null || !userData.registrationId.equals(reg_id));
                if (changed) {
                    // The url carries the user data, the new id, the notification option and the
                    // debug flag.
                    String url = AndroidConstants.GCM.getGcmRegistrationIdUrl(userData, reg_id, userData.optionNotify, rootStage.userData.isDebugMode());
                    ApiRegisterDeviceToken api = new ApiRegisterDeviceToken(Gdx.net) {
                        @Override
                        public void onSuccess() {
                            // The id is written and saved on the game thread, alongside the rest
                            // of the game's user-data handling.
                            Platform.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    userData.registrationId = reg_id;
                                    rootStage.saveDataManager.saveImmediate();
                                    Platform.log("save : gcm registration id = " + userData.registrationId);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, String responseBody) {
                            // On failure the saved id keeps its old value, so the next call that
                            // gets the same id from GCM sends it again.
                            Platform.log("send error:gcm registration id/http status=" + statusCode);
                        }
                    };
                    api.connect(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
     * resolution dialog and still returns false, so this attempt skips registration. An exception
     * shows a toast prefixed "99:" and returns false.
     */
    private boolean checkPlayServices() {
        try {
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.getMainActivity());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Platform.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.getMainActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        }
                    });
                } else {
                    Platform.log("play service disabled");
                    return false;
                }
            } else {
                Platform.log("play service enabled");
                return true;
            }
        } catch (final Exception e) {
            Platform.runUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.getMainActivity(), "99:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }
}

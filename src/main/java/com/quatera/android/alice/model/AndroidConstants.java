package com.quatera.android.alice.model;

import android.os.Build;

import com.badlogic.gdx.net.HttpParametersUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Constants and URLs that only the Android build uses.
 */
public class AndroidConstants {

    public static class GCM {
        /**
         * The whole URL (with its query) that registers the device's GCM registration id for the
         * user's code on the game's server, with the notification setting.
         */
        public static String getGcmRegistrationIdUrl(UserData userData, String regId, boolean notify, boolean debug) {
            final Locale current = Locale.getDefault();
            final Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("code", userData.getCode());
            params.put("token", regId);
            params.put("notify", notify ? "1" : "0");
            params.put("platform", HttpConstants.getOsName());
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
            params.put("lang", current.getLanguage());
            params.put("country", current.getCountry());
            params.put("app_ver", "1.5");
            params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
            return HttpConstants.getDeviceTokenBaseUrl(debug) + "?" + HttpParametersUtils.convertHttpParameters(params);
        }
    }
}

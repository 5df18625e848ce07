// Stand-in for com.chartboost.sdk.Chartboost of the Chartboost ad SDK: interstitial ads. This one has no
// ads to show, so nothing is shown.
package com.chartboost.sdk;

import android.util.Log;

public class Chartboost {
    public static void showInterstitial(String location) {
        Log.d("Chartboost", "no interstitial to show at " + location);
    }
}

/*
 * Shows a Chartboost interstitial at the "Default" location, logging the request and posting the
 * SDK call to the UI thread.
 */
package com.quatera.android.alice;

import com.chartboost.sdk.Chartboost;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.ChartboostManager;

public class ChartboostManagerImpl implements ChartboostManager {
    @Override
    public void showInterstitial() {
       Platform.runUiThread(new Runnable() {
           @Override
           public void run() {
               Platform.log("show chartboost Interstitial location = Default");
               Chartboost.showInterstitial("Default");
           }
       });

    }
}

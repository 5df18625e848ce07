/*
 * Single-method interface that callers use to ask for an interstitial display.
 */
package com.quatera.android.alice.model;

public interface ChartboostManager {

    void showInterstitial();
}

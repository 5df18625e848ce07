// Stand-in for jp.peldeVan.android.AdManager of the peldeVan LTV/ad SDK: the SDK's handle on the app's
// activity, which LtvManager sends its conversions through. It shows no ads.
package jp.peldeVan.android;

import android.app.Activity;

public class AdManager {
    final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }
}

// Stand-in for jp.peldeVan.android.ane.PeldeVanContext, the AIR extension context of the peldeVan
// LTV/ad SDK: it gives the extension's functions the activity they run in.
package jp.peldeVan.android.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;

public class PeldeVanContext extends FREContext {
    private final Activity activity;

    public PeldeVanContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

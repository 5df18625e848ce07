// Stand-in for net.adways.appdriver.sdk.ADAService of Adways' AppDriver SDK: sets the SDK up for a site
// and opens its offer wall. This one has no offers: the wall shows nothing and earns no rewards (the
// game reads AppDriver rewards from its own server).
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.util.Log;

public class ADAService {
    private static String siteKey;
    private static boolean sandbox;

    public static void setup(Activity activity, int siteId, String key, ADAServiceOption option) {
        start(siteId, key, false);
    }

    public static void setupInSandbox(Activity activity, int siteId, String key, ADAServiceOption option) {
        start(siteId, key, true);
    }

    private static synchronized void start(int siteId, String key, boolean inSandbox) {
        siteKey = key;
        sandbox = inSandbox;
        Log.d("ADAService", "setup site " + siteId + (inSandbox ? " (sandbox)" : ""));
    }

    public static synchronized void openOfferWall(Activity activity, int mediaId, String identifier) {
        if (siteKey == null) {
            Log.w("ADAService", "openOfferWall before setup");
            return;
        }
        Log.d("ADAService", "offer wall for " + identifier + " (media " + mediaId + (sandbox ? ", sandbox" : "")
                + "): no offers");
    }
}

// Stand-in for jp.peldeVan.android.LtvManager of the peldeVan LTV/ad SDK: sends LTV (lifetime value)
// conversions with the extra parameters added before them. This one reaches no tracking server: it
// writes each conversion to the log.
package jp.peldeVan.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvManager {
    private final AdManager adManager;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void sendLtvConversion(int customerId) {
        send(customerId, null);
    }

    public void sendLtvConversion(int customerId, String totalAmount) {
        send(customerId, totalAmount);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void clearParam() {
        params.clear();
    }

    private void send(int customerId, String totalAmount) {
        Log.d("LtvManager", "conversion " + customerId + (totalAmount != null ? " amount=" + totalAmount : "")
                + " params=" + params + " from " + adManager.activity.getPackageName());
    }
}

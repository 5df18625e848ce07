// Part of the phone stand-in (stubs/phone): the phone's store app, Google Play, as far as the game's
// in-app billing v3 reaches it. It is the Service that answers the bind to
// "com.android.vending.billing.InAppBillingService.BIND". Its product list is what the developer
// registered: the app's own jsondata/HeartsAlice.json (product_id and its price in US dollars, "cash"),
// each price answered formatted with its currency, as the store shows it (e.g. "$0.99"). It answers
// unpaid: a buy ends cancelled and no purchase is owned, unless a test's own call sets one (pay, own).
// It signs nothing, so the game's BillingSecurity refuses what it hands back.
package phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends Service {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final int OK = 0, CANCELED = 1, UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, NOT_OWNED = 8;

    /** Set by a test: the next buy is paid. */
    private boolean payNext;
    /** Purchases owned and not yet consumed: token -> purchase JSON. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private String buying;
    private int orders;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Map<String, String> prices = prices();
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                if (prices.containsKey(id)) {
                    details.add(json("productId", id, "type", type, "price", prices.get(id)));
                }
            }
            Bundle result = response(OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            if (!prices().containsKey(sku)) {
                return response(ITEM_UNAVAILABLE);
            }
            synchronized (Store.this) {
                buying = json("packageName", packageName, "productId", sku, "developerPayload", payload);
            }
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE);
            Bundle result = response(OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(Store.this, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = response(OK);
            synchronized (Store.this) {
                ArrayList<String> data = new ArrayList<>(owned.values());
                ArrayList<String> signatures = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    signatures.add("");
                }
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            synchronized (Store.this) {
                return owned.remove(token) != null ? OK : NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A test's own call: the next buy is paid (the purchase is then owned until consumed). */
    public synchronized void pay() {
        payNext = true;
    }

    /** A test's own call: a purchase of productId owned and not consumed, as if paid earlier. */
    public synchronized void own(String productId) {
        addPurchase(json("packageName", getPackageName(), "productId", productId, "developerPayload", "buy=" + productId));
    }

    /**
     * The buy screen closes: cancelled, unless paid; then the purchase is owned and its data goes
     * back with the result, unsigned. Null when no buy screen is open.
     */
    synchronized Object[] finishBuy() {
        if (buying == null) {
            return null;
        }
        String request = buying;
        buying = null;
        if (!payNext) {
            return new Object[] {Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", CANCELED)};
        }
        payNext = false;
        String purchase = addPurchase(request);
        Intent data = new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "");
        return new Object[] {Activity.RESULT_OK, data};
    }

    private String addPurchase(String request) {
        try {
            JSONObject purchase = new JSONObject(request);
            orders++;
            String token = "token." + orders + "." + purchase.getString("productId");
            purchase.put("orderId", "order." + orders);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", token);
            owned.put(token, purchase.toString());
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The developer's product list: product_id -> formatted price, from the app's HeartsAlice.json. */
    private Map<String, String> prices() {
        Map<String, String> prices = new LinkedHashMap<>();
        try (InputStream in = getAssets().open("jsondata/HeartsAlice.json")) {
            Object root = new org.json.JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
            JSONArray rows = root instanceof JSONArray ? (JSONArray) root : null;
            if (root instanceof JSONObject) {
                JSONObject object = (JSONObject) root;
                rows = new JSONArray();
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    rows.put(object.get(keys.next()));
                }
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                prices.put(row.getString("product_id"),
                        NumberFormat.getCurrencyInstance(Locale.US).format(new BigDecimal(row.getString("cash"))));
            }
        } catch (Exception e) {
            // No product list: the store offers nothing.
        }
        return prices;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(String... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

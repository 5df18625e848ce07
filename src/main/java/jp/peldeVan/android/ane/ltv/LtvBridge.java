/*
 * Exposes LTV conversion reporting to an Adobe AIR native extension through three FREFunction
 * implementations, each reading its arguments from the FREObject array. The AdManager and
 * LtvManager live in static fields and are created lazily by ensureManager on first use, so all
 * functions share one pair until release clears them. Parameters added through AddParamFunction
 * build up on the shared LtvManager and are cleared after every conversion send, so they apply
 * only to the next send. Each function prints any exception and its cause, then returns null.
 */
package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

public final class LtvBridge {
    public static LtvManager ltvManager;

    private static void release() {
        AdManagerHolder.adManager = null;
        ltvManager = null;
    }

    /**
     * freContext must be an PeldeVanContext, or the cast throws ClassCastException.
     */
    private static void ensureManager(FREContext freContext) {
        // The LtvManager is built from the AdManager, so the AdManager is created first. Existing
        // instances are kept whatever context is passed later.
        if (AdManagerHolder.adManager == null) {
            AdManagerHolder.adManager = new AdManager(((PeldeVanContext) freContext).getActivity());
        }
        if (ltvManager == null) {
            ltvManager = new LtvManager(AdManagerHolder.adManager);
        }
    }

    private static void sendConversion(FREContext freContext, int customerId, String totalAmount) {
        ensureManager(freContext);

        // SendLtvFunction passes null here to select the overload without an amount.
        if (totalAmount == null) {
            ltvManager.sendLtvConversion(customerId);
        } else {
            ltvManager.sendLtvConversion(customerId, totalAmount);
        }

        ltvManager.clearParam();
    }

    /**
     * Non-static inner class, so creating it needs an enclosing LtvBridge instance. It expects the
     * customer id as an int at index 0.
     */
    public final class SendLtvFunction implements FREFunction {
		public final FREObject call(FREContext freContext, FREObject[] freObjects) {
            try { 
                int customerId = freObjects[0].getAsInt();
                sendConversion(freContext, customerId, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
            }
			return null;
		}
    }

	public final class SendLtvWithValueFunction implements FREFunction {
		public final FREObject call(FREContext freContext, FREObject[] freObjects) {
            try { 
                int customerId = freObjects[0].getAsInt();
                String totalAmount = freObjects[1].getAsString();
                sendConversion(freContext, customerId, totalAmount);
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
            }
		    return null;
		}
	}

    public final class AddParamFunction implements FREFunction {
		public final FREObject call(FREContext freContext, FREObject[] freObjects) {
            try { 
                ensureManager(freContext);
                String key = freObjects[0].getAsString();
                String val = freObjects[1].getAsString();
                LtvBridge.ltvManager.addParam(key, val);
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
            }
		    return null;
		}
    }
}

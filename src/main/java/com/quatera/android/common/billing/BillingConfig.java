/*
 * Holds the Google Play billing constants and resolves the app's package name from the running
 * activity. BillingManager passes that package name to every billing service call.
 */
package com.quatera.android.common.billing;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.gameobject.RootStage;

public class BillingConfig {
	/** GooglePlayのpublicKey */
    public static final String BILLING_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmR199glYqO1WLRjdHkN+Vw/buFK8/t7mKvghrwUSLN26lAS+8TIqo1YiLWOsTK1+hySRulzhJ560VMLlngpZCaCg4VRafNqV2JQDuTTroMg96cPXK/XrTc3iQjWFLU1IDB1nxrco8wLIJhqaWf3F6yPnGSaIZqA42sFSehJnLg8FTFboOh/PYpHzyxbiEcaa2lbfyB52u4ooMZ4B821238sOB83sd75c8CjAllndEpb1zfGr85IeYXOcpPXDLblPM729aF1HE7wBAegry39aG0Cxt3YHVT8oXJ5RyBZzRtpmIGa+SakyNvA4UO68/lTei0MXjORa9gM7CFXoZRKCCwIDAQAB";
    /** 購入用のリクエストコード */
    public static final int REQUEST_CODE = 9876;
    
    /**
     * Gdx.app must be a MainActivity, or the cast throws ClassCastException.
     */
    public static String getPackage(RootStage rootStage) {
		MainActivity context = (MainActivity)Gdx.app;
        return context.getPackageName();
    }
}

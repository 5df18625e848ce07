/*
 * Checks that BillingSecurity.verifyPurchase returns false for a purchase whose signature is
 * missing, empty or not Base64, and for one signed by a newly made RSA key.
 */
package com.quatera.android.common.billing;

import static org.junit.Assert.assertFalse;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase check stays in force: only the store's signature under BILLING_PUBLIC_KEY passes. */
@RunWith(RobolectricTestRunner.class)
public class BillingSecurityTest {
    private static final String PURCHASE = "{\"productId\":\"heart_1\",\"purchaseToken\":\"t1\"}";

    @Test
    public void refusesUnsignedAndForgedPurchases() throws Exception {
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, null));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, ""));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, "not base64 !"));

        // signed well, but with a key that is not the store's
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit key pair on each run gives a valid SHA1withRSA signature made with a key
        // other than the store's.
        gen.initialize(2048);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(gen.generateKeyPair().getPrivate());
        sig.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line, so the refusal comes from the key check and not
        // from decoding.
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, Base64.encodeToString(sig.sign(), Base64.NO_WRAP)));
    }
}

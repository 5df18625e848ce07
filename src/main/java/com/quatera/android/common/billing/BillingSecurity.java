package com.quatera.android.common.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.quatera.android.alice.framework.Platform;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 購入情報の署名を確認するクラス.<br>
 * GooglePlayが署名した購入情報(INAPP_PURCHASE_DATA)を{@link BillingConfig#BILLING_PUBLIC_KEY}で検証する.
 */
public class BillingSecurity {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Returns true only if signature (Base64) is the store's RSA signature of signedData under
	 * BILLING_PUBLIC_KEY. Missing data, a missing or malformed signature or key, or a signature that
	 * does not match all return false.
	 */
	public static boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Platform.log("purchase verification failed: missing data or signature");
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(BillingConfig.BILLING_PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Platform.log("purchase verification failed: " + e);
			return false;
		}
	}
}

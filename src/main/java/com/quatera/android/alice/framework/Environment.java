/*
 * Defines what the game core needs from the host platform: device and package details, in-app
 * purchase steps, a help web view handle, a web-view scene for a URL, and accessors for the ad,
 * social, collaboration, push-token and Tapjoy managers. setRootStage hands the implementation the
 * game's root stage.
 */
package com.quatera.android.alice.framework;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.model.AppDriverManager;
import com.quatera.android.alice.model.ChartboostManager;
import com.quatera.android.alice.model.CollaborationManager;
import com.quatera.android.alice.model.DeviceTokenRegister;
import com.quatera.android.alice.model.MetapsManager;
import com.quatera.android.alice.model.SocialManager;
import com.quatera.android.alice.model.TapjoyManager;
import com.quatera.android.common.billing.BillingCallback;

public interface Environment {
	String getModelName();
	String getPackageName();
	String getOsVersion();
	String getPlatformInfo();

	void initInAppPurchase();
	void checkPurchase();
	/**
	 * The billing callback receives the purchase outcome; rescue is a separate Runnable supplied
	 * with the request.
	 */
	void buyItem(String productId, BillingCallback billingCallback, Runnable rescue);
	void queryAllItem();
	void setRootStage(RootStage rootStage);

	/**
	 * Minimal handle the game uses to show, hide or remove the help web view, without depending on
	 * Android view classes.
	 */
	public static interface HelpWebView {
		void setVisible(boolean visible);
		void remove();
	}
	HelpWebView getHelpWebView();

	AppDriverManager getAppDriverManager();

	CollaborationManager getCollaborationManager();

	ChartboostManager getChartboostManager();

	DeviceTokenRegister getDeviceTokenRegister();

	SceneObject getWebViewScene(String url);

	SocialManager getSocialManager();

	MetapsManager getMetapsManager();

	TapjoyManager getTapJoyManager();
}

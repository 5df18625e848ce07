/*
 * Hosts the game view and implements Environment for it. onCreate builds the libGDX view, and
 * AliceGame.create later calls setRootStage, which builds the managers that need the stage.
 * initInAppPurchase binds the store's billing service. When that service connects, prices are
 * queried and unconsumed purchases are consumed on worker threads, and their results are posted
 * back to the game thread before they touch the stage.
 */
package com.quatera.android.alice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.quatera.android.alice.framework.Environment;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.model.AppDriverManager;
import com.quatera.android.alice.model.ChartboostManager;
import com.quatera.android.alice.model.CollaborationManager;
import com.quatera.android.alice.model.DeviceTokenRegister;
import com.quatera.android.alice.model.MetapsManager;
import com.quatera.android.alice.model.SocialManager;
import com.quatera.android.alice.model.TapjoyManager;
import com.quatera.android.alice.staticdata.Heart;
import com.quatera.android.common.billing.BillingCallback;
import com.quatera.android.common.billing.BillingConfig;
import com.quatera.android.common.billing.BillingManager;
import com.quatera.android.common.billing.QueryCallback;

import net.metaps.sdk.MetapsOfferwall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android start: runs the game (AliceGame) in a libGDX view inside frame, and gives the game
 * its platform layer (billing, web views and the per-service managers).
 */
public class MainActivity extends AndroidApplication implements Environment {
	/**
	 * Set in onCreate and null before it; classes without an activity handle reach the activity
	 * through it, as CollaborationManagerImpl.getAppName does.
	 */
	public static MainActivity mainActivity;

	/** Partner apps of the cross-promotion (package name -> deco id); the first commit names none. */
	private static final Map<String, Integer> PARTNERS = new HashMap<String, Integer>();

	public FrameLayout frame;
	public IInAppBillingService billingService;

	private RootStage rootStage;
	private BillingManager billingManager;
	private ServiceConnection billingConnection;
	private final AppDriverManager appDriverManager = new AppDriverManagerImpl(this);
	private final ChartboostManager chartboostManager = new ChartboostManagerImpl();
	private final DeviceTokenRegister deviceTokenRegister = new DeviceTokenResisterImpl(this);
	private final SocialManager socialManager = new SocialManagerImpl(this);
	private final MetapsManager metapsManager = new MetapsOfferwall();
	/**
	 * This manager and the next need the stage, so they stay null until setRootStage runs and
	 * their getters return null before that.
	 */
	private TapjoyManager tapjoyManager;
	private CollaborationManager collaborationManager;

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initializeForView only creates the view; AliceGame.create runs later on the GL thread,
		// and rootStage stays null until then.
		View view = initializeForView(new AliceGame(this), config);
		frame = new FrameLayout(this);
		frame.addView(view);
		setContentView(frame);
		metapsManager.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results go to the manager only once it exists; every other request falls through
		// to the default handling.
		if (requestCode == BillingConfig.REQUEST_CODE && billingManager != null) {
			billingManager.onResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only if initInAppPurchase actually bound the service, and clears the field so a
		// second destroy does not unbind twice.
		if (billingConnection != null) {
			unbindService(billingConnection);
			billingConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public String getModelName() {
		return Build.MODEL;
	}

	@Override
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getPlatformInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")";
	}

	@Override
	public void setRootStage(RootStage rootStage) {
		this.rootStage = rootStage;
		this.tapjoyManager = new TapjoyManagerImpl(rootStage);
		this.collaborationManager = new CollaborationManagerImpl(rootStage, PARTNERS);
	}

	/**
	 * Binds the store's billing service. Once it connects, the prices are asked again (the first
	 * query from LogoScene comes before the bind completes) and owned purchases are recovered.
	 */
	@Override
	public void initInAppPurchase() {
		// The manager exists from this call on, so buyItem goes to it rather than to the rescue
		// even before the service connects.
		billingManager = new BillingManager(rootStage);
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				// A second call while already bound returns here, so the service is never bound
				// twice.
				if (billingConnection != null) {
					return;
				}
				billingConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						billingService = IInAppBillingService.Stub.asInterface(service);
						queryAllItem();
						checkPurchase();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						billingService = null;
					}
				};
				// Binding needs an explicit package; with only the action the intent would be
				// implicit.
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
			}
		});
	}

	@Override
	public void queryAllItem() {
		// Before the service connects there is nothing to query; the connect callback calls this
		// again.
		if (billingManager == null || billingService == null) {
			return;
		}
		final List<String> ids = new ArrayList<String>();
		// The product ids of heart types 1 and 2 are collected on the calling thread, so the
		// worker thread never reads the data holders.
		for (int type = 1; type <= 2; type++) {
			for (Heart heart : rootStage.dataHolders.heartsHolder.findByType(type)) {
				ids.add(heart.product_id);
			}
		}
		// The store query blocks, so it runs on its own thread; prices are put into itemPrice only
		// on the game thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				billingManager.queryAllItem(ids, new QueryCallback() {
					@Override
					public void onResult(final Map<String, String> data) {
						Platform.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.itemPrice.putAll(data);
							}
						});
					}
				});
			}
		}).start();
	}

	@Override
	public void buyItem(String productId, BillingCallback billingCallback, Runnable rescue) {
		// Without initInAppPurchase there is no manager, and the caller's rescue runs instead of a
		// purchase.
		if (billingManager == null) {
			rescue.run();
			return;
		}
		billingManager.buyItem(productId, billingCallback);
	}

	/**
	 * Consumes purchases owned but not yet consumed (e.g. paid while the game was killed) and
	 * credits them, as a buy does.
	 */
	@Override
	public void checkPurchase() {
		// Crediting writes to userData, so nothing is consumed before the player's data is loaded.
		if (billingManager == null || rootStage.userData == null) {
			return;
		}
		final RootStage root = rootStage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				billingManager.consumeAllItems(new BillingCallback() {
					@Override
					public void onGetItem(final String productId) {
						Platform.runGameThread(new Runnable() {
							@Override
							public void run() {
								// Each consumed product is credited and a save is requested right
								// away, so the item is not lost if the game stops.
								root.userData.addBuyItem(root, productId);
								root.saveDataManager.requestSave();
							}
						});
					}

					@Override
					public void onRecover() {
						Platform.runGameThread(new Runnable() {
							@Override
							public void run() {
								String title = root.localizableUtil.getText("n6title");
								String content = root.localizableUtil.getText("n6content");
								new MessageScene(root, title, content).showScene(false);
							}
						});
					}

					// This pass only consumes and credits; the purchase-flow callbacks below have
					// nothing to do here.
					@Override
					public void onPlayDialogClose(boolean sucess, String productId) {
					}

					@Override
					public void onSuccess(String productId) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFailure(String productId, int errorCode) {
					}
				});
			}
		}).start();
	}

	@Override
	public HelpWebView getHelpWebView() {
		// Each call builds a new WebView on the UI thread, so the caller owns it and must call
		// remove.
		return new HelpWebViewImpl(this, rootStage);
	}

	@Override
	public SceneObject getWebViewScene(String url) {
		return new CommonWebViewScene(rootStage, url);
	}

	@Override
	public AppDriverManager getAppDriverManager() {
		return appDriverManager;
	}

	@Override
	public CollaborationManager getCollaborationManager() {
		return collaborationManager;
	}

	@Override
	public ChartboostManager getChartboostManager() {
		return chartboostManager;
	}

	@Override
	public DeviceTokenRegister getDeviceTokenRegister() {
		return deviceTokenRegister;
	}

	@Override
	public SocialManager getSocialManager() {
		return socialManager;
	}

	@Override
	public MetapsManager getMetapsManager() {
		return metapsManager;
	}

	@Override
	public TapjoyManager getTapJoyManager() {
		return tapjoyManager;
	}
}

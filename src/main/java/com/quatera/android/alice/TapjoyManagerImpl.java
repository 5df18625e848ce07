/*
 * Bridges the game's TapjoyManager interface to the Tapjoy SDK singleton: reading the point
 * balance, spending points and opening the offer wall. Balance results from the SDK are reposted
 * to the UI thread before they reach the game's TapjoyRewardCallback. A view notifier installed by
 * getPoint queries the balance again whenever a Tapjoy view closes, so points earned there arrive
 * through the same callback.
 */
package com.quatera.android.alice;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.TapjoyManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

public class TapjoyManagerImpl implements TapjoyManager {
	private RootStage rootStage;
	public TapjoyManagerImpl(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void getPoint(RootStage rootStage, final TapjoyRewardCallback callback) {
		// One notifier serves both the immediate balance query and each query made after a Tapjoy
		// view closes, so each result reaches the same callback.
		final TapjoyNotifier tapjoyNotifier = new TapjoyNotifier() {
			@Override
			public void getUpdatePointsFailed(final String error) {
				Platform.log("point count failure:"+error);
				// The SDK's callback thread is not assumed; both success and failure hop to the UI
				// thread through Platform.runUiThread before calling back.
				Platform.runUiThread(new Runnable() {
					@Override
					public void run() {
						callback.getUpdatePointsFailed(error);
					}
				});
			}
			
			@Override
			public void getUpdatePoints(String currencyName, final int points) {
				Platform.log("point count success:point="+points);
				Platform.runUiThread(new Runnable() {
					@Override
					public void run() {
						callback.getUpdatePoints(points);
					}
				});
			}
		};

		// Only the close event does work: each time a Tapjoy view closes, the balance is fetched
		// again and delivered through the notifier above.
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
			@Override
			public void viewWillOpen(int viewType) {
			}
			@Override
			public void viewWillClose(int viewType) {
			}
			@Override
			public void viewDidOpen(int viewType) {
			}
			@Override
			public void viewDidClose(int viewType) {
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tapjoyNotifier);
			}
		});

		// Initial query; its result arrives asynchronously, so getPoint returns before the
		// callback runs.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tapjoyNotifier);
	}

	@Override
	public void spend(RootStage rootStage, final int point, final Runnable completion) {
		// The spend request is issued from the UI thread. Completion runs only on a success
		// response and is called on whatever thread the SDK uses; a failure is just logged and
		// completion never runs.
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(point, new TapjoySpendPointsNotifier() {
					@Override
					public void getSpendPointsResponseFailed(String error) {
						Platform.log("spend failed "+error);
					}
					@Override
					public void getSpendPointsResponse(String currencyName, int points) {
						Platform.log("spend success point="+points);
						completion.run();
					}
				});
			}
		});
	}

	@Override
	public void offer(RootStage rootStage) {
		// Opens the offer wall on the UI thread; closing it triggers the balance refresh installed
		// by getPoint, once getPoint has been called.
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
	}
}

/*
 * Cancel callback for farm placement; it only logs, so nothing is charged or changed.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.quatera.android.alice.framework.Platform;

class PlaceDecoCancelRunnable implements Runnable {
	final DecoPlaceConfirmScene owner;
	PlaceDecoCancelRunnable(DecoPlaceConfirmScene o) {
		this.owner = o;
	}
	
	@Override
	public void run() {
		Platform.log("配置キャンセル");
	}
}

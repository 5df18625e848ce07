/*
 * Handed to the shop's closeScene; when run, it calls putToFarm on the owning dialog.
 */
package com.quatera.android.alice.gameobject.shop.top;

class PutToFarmRunnable implements Runnable {
	final DecoPlaceConfirmScene owner;
	PutToFarmRunnable(DecoPlaceConfirmScene o) {
		this.owner = o;
	}
	@Override
	public void run() {
		owner.putToFarm();
	}
}

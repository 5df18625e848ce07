/*
 * Success callback once the farm has placed a decoration. It consumes one warehouse copy or
 * unlocks the item, records the id as unlocked and bought, advances matching quests, requests a
 * save and hides the new-item marker.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;

class PlaceDecoDoneRunnable implements Runnable {
	final DecoPlaceConfirmScene owner;
	final boolean isUseSouko;
	final UserData data;
	final MarketSd msd;

	PlaceDecoDoneRunnable(DecoPlaceConfirmScene o,
			boolean z, UserData data, MarketSd sd
			) {
		owner = o;
		isUseSouko = z;
		this.data = data;
		this.msd = sd;
	}
	
	@Override
	public void run() {
		if (isUseSouko) {
			data.addWarehouse(msd.id, -1);
		} else {
			// The non-warehouse branch calls unlock on the item.
			owner.item.unlock();
		}
		
		data.unlockedDeco.add(owner.item.plist.id);
		data.buyFlag.add(owner.item.plist.id);
		// Quest progress is counted here for both branches.
		owner.item.checkQuest(msd.id);
		owner.rootStage.saveDataManager.requestSave();
		if(owner.item.newSprite != null){
			owner.item.newSprite.setVisible(false);
			owner.item.hideNewIcon();
		}
		Platform.log("配置した");
	}
}

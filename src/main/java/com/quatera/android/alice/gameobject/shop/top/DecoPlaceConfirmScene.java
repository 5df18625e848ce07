/*
 * A confirmation dialog for placing a decoration. Yes closes the shop with a PutToFarmRunnable,
 * which calls putToFarm. putToFarm starts farm placement with done and cancel callbacks, and No
 * does nothing.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;

class DecoPlaceConfirmScene extends ConfirmScene {
	final DecoItem item;

	DecoPlaceConfirmScene(DecoItem item, RootStage rootStage, String title, String content) {
		super(rootStage, title, content);
		this.item = item;
	}

	@Override
	public void onYes() {
		item.shop.closeScene(new PutToFarmRunnable(this));
	}

	final void putToFarm() {
		final FarmScene farm = rootStage.gameData.farmScene;
		final MarketSd msd = item.plist;
		if (farm != null) {
			UserData data = rootStage.userData;

			// A stored count of at least one means warehouse stock is used; a missing entry or
			// zero means a fresh placement.
			Integer souko = data.warehouse.get(msd.id);
			boolean isUseSouko;
			if(souko != null && souko > 0) {
				isUseSouko = true;
			} else {
				isUseSouko = false;
			}

			// The done callback gets the same isUseSouko, so stock is consumed only when placement
			// finishes.
			farm.startNewDeco(msd,
					isUseSouko,
					new PlaceDecoDoneRunnable(this, isUseSouko, data, msd),
					new PlaceDecoCancelRunnable(this));
		}
	}

	@Override
	public void onNo() {}
}

/*
 * A confirmation dialog whose Yes closes the shop and then places the crop on the farm. Placement
 * uses warehouse stock when at least one unit exists. Otherwise it unlocks the tile and shows the
 * real sprite and time label; this branch charges no coins or hearts. Both branches record the
 * item as unlocked and bought, advance quests through the crop's checkQuest and request a save.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;

class CropItemConfirmScene extends ConfirmScene {

	final CropItem cropItem;

	CropItemConfirmScene(CropItem cropItem, RootStage rootStage, String title, String content) {
		super(rootStage, title, content);
		this.cropItem = cropItem;
	}

	@Override
	public void onYes() {
		this.cropItem.shop.closeScene(new Runnable() {
			@Override public void run() { putToFarm();}
		});
	}

	@Override
	public void onNo() {
	}

	final void putToFarm() {
		final FarmScene farm = rootStage.gameData.farmScene;
		final MarketSd msd = cropItem.plist;
		if (farm != null) {
			final UserData data = rootStage.userData;
			boolean isUseSouko = false;
			// A missing entry (null) or a count of 0 both mean no stock.
			Integer souko = data.warehouse.get(msd.id);
			if (souko != null && souko > 0) {
				isUseSouko = true;
			}
			// An effectively final copy, so the anonymous success Runnable can capture the choice.
			final boolean isUseSouko2 = isUseSouko;

			farm.startNewDeco(msd, isUseSouko, new Runnable() {
				@Override
				public void run() {
					if (isUseSouko2) {
						data.addWarehouse(msd.id, -1);
					}
					else {
						cropItem.unlock();
						cropItem.darkBean.setVisible(false);
						cropItem.actualBean.setVisible(true);
						cropItem.timeText.setVisible(true);
					}
					// Both branches mark the item as unlocked and bought.
					data.unlockedDeco.add(cropItem.plist.id);
					data.buyFlag.add(cropItem.plist.id);
					cropItem.checkQuest(msd.id);
					rootStage.saveDataManager.requestSave();
					if (cropItem.newSprite != null) {
						cropItem.newSprite.setVisible(false);
						cropItem.hideNewIcon();
					}
					Platform.log("配置した");
				}
			}, new Runnable() {
				@Override
				public void run() {
					Platform.log("配置キャンセル");
				}
			});
		}
	}
}

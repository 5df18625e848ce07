/*
 * Shop item for the top tabs, built from a MarketSd record. The constructor derives a sort key,
 * works out whether the per-user purchase limit is reached, and unlocks the item when any unlock
 * condition holds, recording it in unlockedDeco and requesting a save. initContents adds a
 * new-badge and a limit tick on top of the base item contents. The cost, heart and level getters
 * hand MarketSd fields to the Item base.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.badlogic.gdx.graphics.Color;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.NewSprite;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.Item;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Map;

abstract class TopItemBase extends Item<MarketSd> {
	NewSprite newSprite;
	private boolean isLimit = false;
	final int orders;

	public TopItemBase(RootStage rootStage, ShopSceneBase shop, MarketSd plist, Map<Integer, Integer> farmDecoCount) {
		super(rootStage, shop, plist);
		// sell_flag outweighs orders while orders stays below 10000000; for example orders 5 with
		// sell_flag 1 gives 10000005, with sell_flag 0 it gives 5.
		orders = plist.orders + plist.sell_flag * 10000000;
		Integer count = farmDecoCount.get(plist.id);
		// A limit of 0 or less never applies; with purchase_limit 2, a count of 2 or more marks
		// the item as limited.
		isLimit = plist.purchase_limit > 0 && count != null && count >= plist.purchase_limit;

		Integer soukoCount = rootStage.userData.warehouse.get(plist.id);
		// A missing warehouse entry counts as zero.
		soukoCount = soukoCount != null ? soukoCount : 0;
		// Any one condition is enough; it also runs when the id is already in unlockedDeco, so the
		// add and the save request repeat on every construction of an unlocked item.
		if (rootStage.userData.unlockedDeco.contains(plist.id) || plist.default_flag != 0 || rootStage.userData.lv >= plist.required_lv
			|| soukoCount > 0 || (count != null && count > 0) ) {
			rootStage.userData.unlockedDeco.add(plist.id);
			rootStage.saveDataManager.requestSave();
			isLocked = false;
		}
	}

	String getItemName() {
		return plist.getName(rootStage);
	}

	@Override
	protected final TextObject makeItemName() {
		String name = getItemName();
		TextObject to = null;
		// A null or empty name yields no text object, so null is returned.
		if ((name != null) && (!name.isEmpty())) {
		to = shop.makeText(128, 32);
		to.setText(name, 12, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 110, 0f);
			to.setColor(Color.BLACK);
			to.setScale(1.6f);
		}
		return to;
	}

	@Override
	protected final Integer getCostCoin() {
		return plist.cost_coin;
	}

	@Override
	protected final Integer getCostHeart() {
		return plist.cost_jewel;
	}

	@Override
	protected final Integer getRequiredLv() {
		return plist.required_lv;
	}

	@Override
	protected final Integer getUnlockHeart() {
		return plist.unlock_jewel;
	}

	@Override
	protected void initContents() {
		super.initContents();

		// The badge appears only at exactly the required level and before any purchase; with
		// required level 5, level 5 shows it and level 6 does not.
		if (rootStage.userData.lv == getRequiredLv() && !rootStage.userData.buyFlag.contains(plist.id)) {
			newSprite = new NewSprite(rootStage.assetManager);
			addActor(newSprite);
			PositionUtils.setRight(newSprite, 0);
			PositionUtils.setBottom(newSprite, 0);
		}

		if (isLimit) {
			addTick(true);
		}
	}

	protected final boolean isUseSouko() {
		final UserData data = rootStage.userData;
		Integer souko = data.warehouse.get(plist.id);
		// True only when the warehouse holds at least one of this id; a missing entry gives false.
		return souko != null && souko > 0;
	}

	abstract void hideNewIcon();
}

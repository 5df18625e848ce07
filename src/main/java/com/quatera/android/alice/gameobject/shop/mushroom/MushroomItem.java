/*
 * One shop entry that sells a batch of mushrooms for hearts. Its MushroomInfo takes the amount and
 * cost from one of a Satchel's four tiers. A tap goes to the heart scene when hearts are short. It
 * shows a message when the mushroom count already meets the current satchel's limit, and otherwise
 * asks for confirmation before filling. generateShroomInfo builds the tier list a tab shows and
 * keeps each tier index, so the icon grows with the tier.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.Item;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Satchel;

class MushroomItem extends Item<MushroomItem.MushroomInfo> {

	private static final String REGION_NAME = "mushroom_icon";
	private TextureAtlas.AtlasRegion region;

	public MushroomItem(RootStage rootStage, ShopSceneBase shop, MushroomInfo info) {
		super(rootStage, shop, info);
		// Mushroom entries are never locked; the required level and unlock getters below return 0.
		isLocked = false;
	}

	@Override
	public void onTap() {
		if(rootStage.userData.heart < plist.cost) {
			goToHeartScene();
		} else {
			// The limit checked here comes from the satchel found for userData.basket, while
			// okToFillSatchel clamps with the satchel stored in plist.
			final Satchel satchel = rootStage.dataHolders.satchelHolder.findById(rootStage.userData.basket);
			if(rootStage.userData.mushroom >= satchel.shroom_limit) {
				rootStage.seManager.play("button_tap1");
				String title = rootStage.localizableUtil.getText("shroom18");
				String content = rootStage.localizableUtil.getText("shroom19");
				MessageScene ms = new MessageScene(rootStage, title, content);
				ms.showScene(false);
			} else {
				String title = rootStage.localizableUtil.getText("shroom10");
				String content = rootStage.localizableUtil.getText("shroom11", getCostHeart(), plist.amount);
				ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
					@Override
					public void onYes() {
						okToFillSatchel();
					}

					@Override
					public void onNo() {

					}
				};
				cs.showScene(false);
			}
		}
	}

	/**
	 * Adds the batch, clamped to the limit, then charges the full cost and requests a save.
	 * Example: limit 30, held 25, amount 10 gives a total of 35, which is stored as 30, and hearts
	 * still drop by the whole cost.
	 */
	private void okToFillSatchel() {
		rootStage.seManager.play("button_tap1");
		int limit = plist.satchel.shroom_limit;
		int total = rootStage.userData.mushroom + plist.amount;
		rootStage.userData.mushroom = (total > limit) ? limit : total;
		rootStage.userData.addHeart(-plist.cost);
		rootStage.saveDataManager.requestSave();
	}

	@Override
	protected void onTickTap() {
		// do nothing
	}

	@Override
	protected void onLockTap() {
		// do nothing
	}

	/**
	 * Cached after the first lookup in the COMMON atlas; a null result is not cached, so a missing
	 * region is looked up again on every call.
	 */
	@Override
	public TextureAtlas.AtlasRegion findRegion() {
		if(region != null) {
			return region;
		}
		return region = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class).findRegion(REGION_NAME);
	}

	@Override
	protected Actor makeItemImage() {
		return new SpriteObject(findRegion()) {
			{
				setSize(sprite.getWidth(), sprite.getHeight());
				// The icon grows 12% per tier: index 0 gives 1.0 times TEXTURE_SCALE and index 3
				// gives 1.36 times.
				float scale = ((plist.index * 0.12f) + 1f) * RootStage.TEXTURE_SCALE;
				setScale(scale);
				setTouchable(Touchable.disabled);
			}
		};
	}

	@Override
	protected TextObject makeItemName() {
		String name = rootStage.localizableUtil.getText("shroom07", plist.amount);
		// Returns null, so no name is shown, when the localized text is null or empty.
		if(name != null && name.isEmpty() == false) {
			TextObject to = shop.makeText(128, 32);
			to.setText(name, 12, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP,110, 0);
			to.setColor(Color.BLACK);
			to.setScale(1.6f);
			return to;
		}
		return null;
	}

	@Override
	protected Integer getCostCoin() {
		return 0;
	}

	@Override
	protected Integer getCostHeart() {
		return plist.cost;
	}

	@Override
	protected Integer getRequiredLv() {
		return 0;
	}

	@Override
	protected Integer getUnlockHeart() {
		return 0;
	}

	@Override
	protected void initContents() {
		// Moves itemActor 25 down after the base class has built it, so the move must follow
		// super.initContents.
		super.initContents();
		itemActor.moveBy(0, -25);
	}

	/**
	 * Makes up to MAX entries, one per tier, and skips any tier with zero amount or zero cost.
	 * Example: tiers (5, 10), (0, 20), (15, 25), (30, 0) as (amount, cost) keep only indexes 0 and
	 * 2. Each entry keeps its tier index, not its list position.
	 */
	static Array<MushroomInfo> generateShroomInfo(final Satchel satchel) {
		Array<MushroomInfo> result = new Array<MushroomInfo>(true, MushroomInfo.MAX, MushroomInfo.class);
		for(int i = 0; i < MushroomInfo.MAX; i++) {
			MushroomInfo mi = new MushroomInfo(i, satchel);
			Platform.logF("MushroomInfo index: %d, amount: %d cost: %d", mi.index, mi.amount, mi.cost);
			if(mi.amount != 0 && mi.cost != 0) {
				result.add(mi);
			}
		}
		return result;
	}

	/**
	 * amount and cost are copied from the satchel when the entry is built; the satchel itself is
	 * also kept for the limit used when buying.
	 */
	static class MushroomInfo {
		static final int MAX = 4;
		int index;
		int amount;
		int cost;
		private Satchel satchel;

		public MushroomInfo(int index, Satchel satchel) {
			this.index = index;
			this.satchel = satchel;
			switch (index) {
				case 0:
					amount = satchel.shroom_amount1;
					cost = satchel.shroom_cost1;
					break;
				case 1:
					amount = satchel.shroom_amount2;
					cost = satchel.shroom_cost2;
					break;
				case 2:
					amount = satchel.shroom_amount3;
					cost = satchel.shroom_cost3;
					break;
				case 3:
					amount = satchel.shroom_amount4;
					cost = satchel.shroom_cost4;
					break;
				// Reached only for an index outside 0..3, which generateShroomInfo never passes;
				// such an entry has zero amount and cost.
				default:
					cost = 0;
					amount = 0;
					break;
			}
		}
	}
}

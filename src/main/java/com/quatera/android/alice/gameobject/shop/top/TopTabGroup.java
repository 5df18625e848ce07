/*
 * Builds the shop's top tab bar: five category buttons, each filled with items built from market
 * static data. initTabs creates the buttons and then fills them. While the tutorial value is below
 * 100, only the tutorial sweet is listed. Otherwise initEachButtonItems puts stocked warehouse
 * items into the fifth tab and sellable items into the tab chosen by their group code, then sorts
 * every tab by order. For sellable and tutorial items, hiding an item's "new" badge also asks its
 * tab to clear the tab badge once no badge in that tab is visible.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.PackageType;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.NewSprite;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.Item;
import com.quatera.android.alice.gameobject.shop.ShopConstants;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.TabGroup;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

public class TopTabGroup extends TabGroup {

	public TopTabGroup(final ShopSceneBase shop, RootStage rootStage) {
		super(shop, rootStage);
		this.space = 20;
	}

	@Override
	protected void initTabs() {
		// Button order fixes the indexes used below: getShopButton maps group codes onto indexes 0
		// to 3, and index 4 (box icon) receives warehouse stock.
		buttons = new TabButton[] {
				new ShopButton("cakes_icon", rootStage.localizableUtil.getText("shop_text1")),
				new ShopButton("tables_icon", rootStage.localizableUtil.getText("shop_text2")),
				new ShopButton("nature_icon", rootStage.localizableUtil.getText("shop_text3")),
				new ShopButton("gates_fences_icon", rootStage.localizableUtil.getText("shop_text4")),
				new ShopButton("box_icon2", rootStage.localizableUtil.getText("shop_text5")) {
					{
						// The instance initializer runs after the ShopButton constructor, so this
						// moves the already-built icon 10 units along y for this button only.
						spriteObject.setY(spriteObject.getY() + 10F);
					}
				}
		};
		// The ShopButton constructor also disables every button in this same state, so the
		// tutorial tab shows its item but tapping is off.
		if (rootStage.userData.tutorial < 100) {
			initSnackTutorialItem();
		} else {
			initEachButtonItems();
		}
	}

	@Override
	final protected SpriteObject makeBanner() {
		TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		return new SpriteObject(atlas.findRegion("top_banner"));
	}

	private void initEachButtonItems() {
		// Both passes walk the map in ascending market id; the display order is set later by the
		// sort on orders.
		SortedMap<Integer, MarketSd> marketSds = rootStage.dataHolders.marketSdHolder.findAll();
		Map<Integer, Integer> farmDecoCount = rootStage.userData.getFarmDecoCountMap();

		for (Map.Entry<Integer, MarketSd> e : marketSds.entrySet()) {
			MarketSd ms = e.getValue();
			if (isChara(ms)) {
				continue;
			}

			// An id missing from the warehouse counts as zero stock and is skipped.
			Integer souko = rootStage.userData.warehouse.get(ms.id);
			if (souko == null) {
				souko = 0;
			}

			if (0 < souko) {
				TopItemBase item;
				// sd_type 1 builds a CropItem; any other type builds a DecoItem.
				if (1 == ms.sd_type) {
					// Warehouse items only hide their own badge and never touch the tab badge.
					item = new CropItem(rootStage, shop, ms, farmDecoCount) {
						@Override void hideNewIcon() {
							newSprite.setVisible(false);
						}
					};
				} else {
					item = new DecoItem(rootStage, shop, ms, farmDecoCount) {
						@Override void hideNewIcon() {
							newSprite.setVisible(false);
						}
					};
				}

				// Items whose thumbnail region is not found are logged and left out of every tab.
				if (item.findRegion() == null) {
					Platform.logF("Image not found id: %d name_ja: %s thmb_file: %s sd_type: %d group_code: %d",
							ms.id, ms.name_ja, ms.thmb_file, ms.sd_type, ms.group_code);
					continue;
				}

				final ShopButton button = (ShopButton)buttons[4];
				Array<Item> items = button.items;
				items.add(item);
			}
		}

		// Second pass: sellable items go to their category tab, so a stocked item can appear both
		// here and in the box tab.
		for (Map.Entry<Integer, MarketSd> e : marketSds.entrySet()) {
			MarketSd ms = e.getValue();
			if (isChara(ms)) {
				continue;
			}
			int sellFlag = ms.sell_flag;
			// In a debug package with debugSell on, every non-character item counts as sellable
			// and the level and unlock filter is bypassed.
			if (PackageType.isDebugModePackage() && rootStage.userData.debugSell) {
				sellFlag = 1;
			} else if (isSkipDeco(ms)) {
				continue;
			}

			if (sellFlag != 1) {
				continue;
			}

			final ShopButton button = getShopButton(ms.group_code);
			// Group codes outside 0 to 5 have no tab and are dropped.
			if(button == null) {
				continue;
			}
			// The tab badge turns on when the player's level equals the item's required level and
			// the id is not in buyFlag, e.g. level 12, required_lv 12, never bought.
			if (rootStage.userData.lv == ms.required_lv
					&& !rootStage.userData.buyFlag.contains(ms.id)) {
				button.newSprite.setVisible(true);
			}

			TopItemBase item;
			if (1 == ms.sd_type) {
				// Besides its own badge, this asks the tab to hide its badge, which happens only
				// once no item in the tab still shows one.
				item = new CropItem(rootStage, shop, ms, farmDecoCount) {
					@Override void hideNewIcon() {
						newSprite.setVisible(false);
						button.hideNewIcon();
					}
				};
			} else {
				item = new DecoItem(rootStage, shop, ms, farmDecoCount) {
					@Override void hideNewIcon() {
						newSprite.setVisible(false);
						button.hideNewIcon();
					}
				};
			}

			if (item.findRegion() == null) {
				Platform.logF("Image not found id: %d name_ja: %s thmb_file: %s sd_type: %d group_code: %d",
						ms.id, ms.name_ja, ms.thmb_file, ms.sd_type, ms.group_code);
				continue;
			}

			button.items.add(item);
		}

		// Ascending by orders; the sort is applied to every tab, including the box tab.
		Comparator<TopItemBase> cmp = new Comparator<TopItemBase>() {
			@Override
			public int compare(TopItemBase e1, TopItemBase e2) {
				return e1.orders - e2.orders;
			}
		};
		for (TabButton button : buttons) {
			button.items.sort(cmp);
		}
	}

	// market ids 500..599 are characters, not shop items
	private boolean isChara(MarketSd ms) {
		return 500 <= ms.id && ms.id < 600;
	}

	/**
	 * For sd_type 1, an id in unlockedDeco is never skipped; everything else is skipped exactly
	 * when isHighLevelDeco is true.
	 */
	private boolean isSkipDeco(MarketSd ms) {
		switch (ms.sd_type) {
			case 1:
				if (rootStage.userData.unlockedDeco.contains(ms.id)) {
					return false;
				}
				return isHighLevelDeco(ms);
			default:
				return isHighLevelDeco(ms);
		}
	}

	/**
	 * At level 20 or below the threshold looks ahead to level plus DECO_APPEAR_LV, capped at
	 * DECO_APPEAR_LIMIT_LV; above 20 it is the level itself, so at level 25 an item needing 26 is
	 * skipped.
	 */
	private boolean isHighLevelDeco(MarketSd ms) {
		int lv = rootStage.userData.lv;
		if (lv <= 20) {
			lv = Math.min(rootStage.userData.lv + ShopConstants.DECO_APPEAR_LV,
					ShopConstants.DECO_APPEAR_LIMIT_LV);
		}

		return ms.required_lv > lv;
	}

	/**
	 * Codes 0 to 2 go to the cakes tab, 3 to tables, 4 to gates and fences at index 3, and 5 to
	 * nature at index 2.
	 */
	private ShopButton getShopButton(int groupCode) {
		ShopButton button;
		switch (groupCode) {
			case 0:
			case 1:
			case 2:
				button = (ShopButton) buttons[0];
				break;
			case 3:
				button = (ShopButton) buttons[1];
				break;
			case 4:
				button = (ShopButton) buttons[3];
				break;
			case 5:
				button = (ShopButton) buttons[2];
				break;
			default:
				button = null;
				break;
		}
		return button;
	}

	private class ShopButton extends TabButton<MarketSd> {
		private NewSprite newSprite;

		public ShopButton(String TextureName, String categoryName) {
			super(AtlasConstants.COMMON(), TextureName, categoryName);
			// Shrinks the tap area's width by 14 so neighbouring tabs overlap less.
			touchArea.sizeBy(-14F, 0F);

			newSprite = new NewSprite(rootStage.assetManager);
			newSprite.setScale(1.5F / 1.4F);
			newSprite.setVisible(false);
			addActor(newSprite);
			PositionUtils.setRight(newSprite, -20F);
			PositionUtils.setTop(newSprite, -25F);

			TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
			SpriteObject sale = new SpriteObject(atlas.findRegion("sale_icon"));
			sale.setTouchable(Touchable.disabled);
			addActor(sale);
			PositionUtils.setRight(sale, -20F);
			PositionUtils.setBottom(sale, -10F);
			sale.setVisible(false);

			if (rootStage.userData.tutorial < 100) {
				setEnabled(false);
			}
		}

		@Override
		public void onTap() {
			super.onTap();

			// Finds this button by identity and stores its index in gameData.selectedShopTab.
			for (int i = 0; i < buttons.length; ++i) {
				TabButton button = buttons[i];
				if (button == this) {
					rootStage.gameData.selectedShopTab = i;
					break;
				}
			}
		}

		/**
		 * Left empty because TopTabGroup fills items after construction.
		 */
		@Override
		protected void initItems() {
		}

		/**
		 * Returns early while any item badge is visible, so the tab badge stays until the last one
		 * is hidden; a tab with no items hides it at once.
		 */
		private void hideNewIcon() {
			for (Item item : items) {
				NewSprite newSprite = ((TopItemBase) item).newSprite;
				if (newSprite != null && newSprite.isVisible()) {
					return;
				}
			}
			newSprite.setVisible(false);
		}
	}

	/**
	 * Tutorial path: a single CropItem for TUTORIAL_SWEET_ID in the cakes tab (group code 0),
	 * added without the image check the normal path uses.
	 */
	private void initSnackTutorialItem() {
		MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(ShopConstants.TUTORIAL_SWEET_ID);

		Map<Integer, Integer> farmDecoCount = rootStage.userData.getFarmDecoCountMap();
		final ShopButton button = getShopButton(0);
		CropItem item = new CropItem(rootStage, shop, msd, farmDecoCount) {
			@Override void hideNewIcon() {
				newSprite.setVisible(false);
				button.hideNewIcon();
			}
		}; 
		button.items.add(item);
	}

}

/*
 * Supplies the two tabs of the heart shop. One lists Heart records of type 1 and the other those
 * of type 2, and each record becomes a HeartItem added to the shared shop. A tab logs and skips
 * any record whose image region is missing, and the type-1 tab also drops records whose price key
 * is invalid. changeTab selects a tab by its one-based number.
 */
package com.quatera.android.alice.gameobject.shop.heart;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.TabGroup;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Heart;

import java.util.List;

public class HeartTabGroup extends TabGroup {

	public HeartTabGroup(ShopSceneBase shop, RootStage rootStage) {
		super(shop, rootStage);
		space = 90;
	}

	@Override
	protected void initTabs() {
		// The array order sets the tab numbers changeTab uses: HeartButton is tab 1 and CoinButton
		// is tab 2.
		buttons = new TabButton[]{
			new HeartButton(),
			new CoinButton()
		};
	}

	@Override
	protected SpriteObject makeBanner() {
		TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		return new SpriteObject(atlas.findRegion("top_banner2"));
	}

	private class HeartButton extends TabButton<Heart> {

		public HeartButton() {
			super(AtlasConstants.COMMON(), "heart_icon", rootStage.localizableUtil.getText("shop_text8"));
		}

		@Override
		protected void initItems() {
			List<Heart> heartList = rootStage.dataHolders.heartsHolder.findByType(1);
			for(Heart heart : heartList) {
				HeartItem item = new HeartItem(rootStage, shop, heart);
				if(item.findRegion() == null) {
					Platform.logF("Image not found id: %d description_ja: %s", heart.id, heart.description_ja);
					continue;
				}
				if(!item.hasValidPriceKey()) {
					Platform.logF("Invalid product id: %s", item.priceKey);
					continue;
				}
				// initContents runs only for items that passed every check, so rejected records
				// never build their contents.
				items.add(item);
				item.initContents();
			}
		}
	}

	private class CoinButton extends TabButton<Heart> {

		public CoinButton() {
			super(AtlasConstants.COMMON(), "coin_icon", rootStage.localizableUtil.getText("shop_text9"));
		}

		@Override
		protected void initItems() {
			List<Heart> coinList = rootStage.dataHolders.heartsHolder.findByType(2);
			for(Heart heart : coinList) {
				HeartItem item = new HeartItem(rootStage, shop, heart);
				// Coin entries are checked for an image only; no price key check is made here.
				if(item.findRegion() == null) {
					Platform.logF("Image not found id: %d description_ja: %s", heart.id, heart.description_ja);
					continue;
				}
				items.add(item);
				item.initContents();
			}
		}
	}

	void changeTab(int type) {
		// type is one-based: 1 selects buttons[0], 2 selects buttons[1], and any other value
		// throws ArrayIndexOutOfBoundsException.
		buttons[type - 1].select();
	}
}

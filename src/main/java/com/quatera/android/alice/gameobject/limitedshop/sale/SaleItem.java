/*
 * Holds one entry of a sale: either a market deco entry or a heart pack. Each factory sets one
 * field and leaves the other null, so callers use the getter that matches the sale kind.
 */
package com.quatera.android.alice.gameobject.limitedshop.sale;

import com.quatera.android.alice.staticdata.Heart;
import com.quatera.android.alice.staticdata.MarketSd;

public class SaleItem {

	private final MarketSd marketSd;
	private final Heart heart;

	private SaleItem(MarketSd msd, Heart heart) {
		marketSd = msd;
		this.heart = heart;
	}

	public static SaleItem decoSale(MarketSd msd) {
		return new SaleItem(msd, null);
	}

	public static SaleItem heartSale(Heart heart) {
		return new SaleItem(null, heart);
	}

	public MarketSd getDeco() {
		return marketSd;
	}

	public Heart getHeart() {
		return heart;
	}
}

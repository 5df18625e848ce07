/*
 * Represents a time-limited sale as an immutable value with three forms: a deco sale of market
 * items, a heart sale, or one shared closed sale. Each form comes from its own static factory. The
 * end time and the localized header texts feed the LimitedEvent contract that SaleShopScene reads.
 * isClosed only checks whether items is null.
 */
package com.quatera.android.alice.gameobject.limitedshop.sale;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.limitedshop.LimitedEvent;

import java.util.List;

public class SaleInfo implements LimitedEvent {

	/**
	 * Shared closed instance with end time 0, discount 0, no items and no sale kind. closedSale
	 * hands back this same object on every call.
	 */
	private static final SaleInfo closed = new SaleInfo(0, 0, null, null);

	private final long lastDateInMillis;
	/**
	 * Discount percent. The scene shows price × (100 − salePercentage) / 100, so 30 means 70% of
	 * the normal price.
	 */
	public final float salePercentage;
	public final List<SaleItem> items;
	private final Boolean isDecoSale;

	private SaleInfo(long aLastDateInMillis, float aSalePercentage, List<SaleItem> items, Boolean isDecoSale) {
		lastDateInMillis = aLastDateInMillis;
		salePercentage = aSalePercentage;
		this.items = items;
		this.isDecoSale = isDecoSale;
	}

	public static SaleInfo openedDecoSaleShop(long aLastDateInMillis, float aSalePercentage, List<SaleItem> items) {
		return new SaleInfo(aLastDateInMillis, aSalePercentage, items, true);
	}

	public static SaleInfo openedHeartSaleShop(long aLastDateInMillis, float aSalePercentage, List<SaleItem> items) {
		return new SaleInfo(aLastDateInMillis, aSalePercentage, items, false);
	}

	public static SaleInfo closedSale() {
		return closed;
	}

	public boolean isDecoSale() {
		return isDecoSale;
	}

	@Override
	public long getEventEndDDateInMillis() {
		return lastDateInMillis;
	}

	@Override
	public boolean isClosed() {
		// Only a null list means closed. An opened sale whose list is empty still counts as open.
		return items == null;
	}

	@Override
	public String getEventName(RootStage rootStage) {
		return rootStage.localizableUtil.getText("roulette_text2");
	}

	@Override
	public String getHeaderEventEndDate(RootStage rootStage) {
		return rootStage.localizableUtil.getText("sa_text1");
	}

	@Override
	public String getHeaderToEventEndDate(RootStage rootStage) {
		return rootStage.localizableUtil.getText("sa_text2");
	}
}

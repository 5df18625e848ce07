package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.limitedshop.LimitedEvent;
import com.quatera.android.alice.model.RouletteState;
import com.quatera.android.alice.model.api.DecoRoulette;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One limited deco roulette event, read from the roulette data of its slot (datIndex 1 to 3,
 * save/DecoRoulette_<datIndex>.dat). Without readable data the event is closed and has no items.
 */
public class LimitedDecoInfo implements LimitedEvent {

    private final RootStage rootStage;
    private final int datIndex;
    /**
     * Null when the slot holds no readable roulette.
     */
    private final DecoRoulette roulette;
    private final List<LimitedDecoItem> items;

    private LimitedDecoInfo(RootStage rootStage, int datIndex, DecoRoulette roulette) {
        this.rootStage = rootStage;
        this.datIndex = datIndex;
        this.roulette = roulette;
        final List<LimitedDecoItem> list = new ArrayList<>();
        if (roulette != null) {
            // deco_ids and amounts always have the same length; the amount is the prize's weight.
            for (int i = 0; i < roulette.deco_ids.length; i++) {
                final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(roulette.deco_ids[i]);
                if (msd != null) {
                    list.add(new LimitedDecoItem(msd, roulette.amounts[i]));
                }
            }
        }
        this.items = Collections.unmodifiableList(list);
    }

    /**
     * Never null: a slot without data gives a closed event.
     */
    public static LimitedDecoInfo create(RootStage rootStage, int datIndex) {
        final DecoRoulette roulette = rootStage.userData.rouletteState.getRoulette(getFileName(datIndex));
        return new LimitedDecoInfo(rootStage, datIndex, roulette);
    }

    private static String getFileName(int datIndex) {
        return RouletteState.getDecoRouletteDatFileName(datIndex);
    }

    public int getDatIndex() {
        return datIndex;
    }

    public List<LimitedDecoItem> getItems() {
        return items;
    }

    /**
     * Open from start_time to start_time + hour hours, both ends included.
     */
    @Override
    public boolean isClosed() {
        if (roulette == null || items.isEmpty()) {
            return true;
        }
        final long now = System.currentTimeMillis();
        return now < roulette.start_time.getTime() || getEventEndDDateInMillis() < now;
    }

    @Override
    public long getEventEndDDateInMillis() {
        return roulette == null ? 0L : roulette.start_time.getTime() + roulette.hour * 60L * 60L * 1000L;
    }

    @Override
    public String getEventName(RootStage rootStage) {
        return roulette.getCategory(rootStage) + " " + roulette.getSeriesTitle(rootStage);
    }

    @Override
    public String getHeaderEventEndDate(RootStage rootStage) {
        return rootStage.localizableUtil.getText("sa_text1");
    }

    @Override
    public String getHeaderToEventEndDate(RootStage rootStage) {
        return rootStage.localizableUtil.getText("sa_text2");
    }

    public String getCategory() {
        return roulette.getCategory(rootStage);
    }

    public String getEventNameSimple() {
        return roulette.getSeriesTitle(rootStage);
    }

    public int getRouletteCostOfOne() {
        return roulette.price;
    }

    public int getRouletteCostOfOneFirst() {
        return roulette.first_price;
    }

    /**
     * How much cheaper the first spin is, in whole percent: price 100 and first_price 20 give 80.
     */
    public int getDiscountRate() {
        return roulette.price <= 0 ? 0 : (roulette.price - roulette.first_price) * 100 / roulette.price;
    }

    /**
     * True once the player has spun this roulette: RouletteLogic records the roulette's id as the
     * slot's last id after every spin.
     */
    public boolean isPurchasedEvent(RootStage rootStage) {
        return rootStage.userData.rouletteState.getLastId(getFileName(datIndex)) == roulette.id;
    }

    /**
     * Prizes the player owns (in buyFlag, as RouletteLogic marks a drawn deco).
     */
    public int getNumberAlreadyHave() {
        int count = 0;
        for (LimitedDecoItem item : items) {
            if (rootStage.userData.buyFlag.contains(item.getMarketSd().id)) {
                count++;
            }
        }
        return count;
    }

    public int getAllNumberLimitedItems() {
        return items.size();
    }

    public boolean isCompleted() {
        return getNumberAlreadyHave() == getAllNumberLimitedItems();
    }

    /**
     * The prize shown on the event's tile: the rarest one, the first of them on a tie.
     */
    public MarketSd getMarketSdDisplayedOntheTop() {
        MarketSd top = null;
        for (LimitedDecoItem item : items) {
            if (top == null || item.getMarketSd().rare > top.rare) {
                top = item.getMarketSd();
            }
        }
        return top;
    }
}

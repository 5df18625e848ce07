package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.quatera.android.alice.staticdata.MarketSd;

/**
 * One prize of a deco roulette: the deco and its weight in the draw (its amount in the roulette
 * data). RouletteLogic gives an item the chance weight / sum of weights.
 */
public class LimitedDecoItem {

    private final MarketSd marketSd;
    private final int lotteryProbability;

    LimitedDecoItem(MarketSd marketSd, int lotteryProbability) {
        this.marketSd = marketSd;
        this.lotteryProbability = lotteryProbability;
    }

    public MarketSd getMarketSd() {
        return marketSd;
    }

    public int getLotteryProbability() {
        return lotteryProbability;
    }
}

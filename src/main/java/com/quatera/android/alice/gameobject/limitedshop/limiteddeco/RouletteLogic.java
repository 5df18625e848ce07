/*
 * Performs deco roulette draws and writes the results into the user data. Each call first deducts
 * the heart cost, then picks items by lottery weight, adds each pick to the warehouse and to
 * buyFlag, records the current roulette id as the last one for the dat file chosen by datIndex,
 * and requests a single save at the end. runRoulette is static and pure apart from logging, so the
 * weighted pick can be used without touching user data.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.RouletteState;
import com.quatera.android.alice.model.api.DecoRoulette;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.ArrayList;
import java.util.List;

class RouletteLogic {
    private final RootStage rootStage;
    /**
     * Turned into a dat file name through RouletteState, which keys the last-id record.
     */
    private final int datIndex;

    public RouletteLogic(RootStage rootStage, int datIndex) {
        this.rootStage = rootStage;
        this.datIndex = datIndex;
    }

    /**
     * The cost is subtracted through addHeart with a negative value; the balance is not checked
     * here, so callers decide whether the spin is affordable.
     */
    LimitedDecoItem selectOneForDecoRoulette(List<LimitedDecoItem> targetDecos, int costHeart) {
        rootStage.userData.addHeart(-costHeart);

        final int index = runRoulette(targetDecos);
        Platform.logF("roulette index=%d", index);

        LimitedDecoItem item = targetDecos.get(index);
        updateDecoPossesion(item);
        updateLastDecoRouletteId();
        rootStage.saveDataManager.requestSave();

        return item;
    }

    private void updateLastDecoRouletteId() {
        String plistFileName = RouletteState.getDecoRouletteDatFileName(datIndex);
        DecoRoulette decoRoulette = rootStage.userData.rouletteState.getRoulette(plistFileName);
        // getRoulette must return an entry for this file name, since its id is read straight away.
        rootStage.userData.rouletteState.setLastId(plistFileName, decoRoulette.id);
    }

    /**
     * Charges the cost once, then makes five independent draws with replacement, so the same item
     * can appear more than once and each repeat adds another warehouse unit.
     */
    List<LimitedDecoItem> selectFiveForDecoRoulette(List<LimitedDecoItem> targetDecos, int costHeart) {
        rootStage.userData.addHeart(-costHeart);

        final List<LimitedDecoItem> items = new ArrayList<>(5);

        for (int i = 1; i <= 5; i++) {
            final int index = runRoulette(targetDecos);
            Platform.logF("roulette index=%d", index);

            LimitedDecoItem item = targetDecos.get(index);
            items.add(item);
            updateDecoPossesion(item);
        }
        // The last id and the save request are handled once, after all five picks are recorded.
        updateLastDecoRouletteId();
        rootStage.saveDataManager.requestSave();

        return items;
    }

    private void updateDecoPossesion(LimitedDecoItem item) {
        MarketSd msd = item.getMarketSd();
        rootStage.userData.addWarehouse(msd.id, 1);
        // buyFlag marks the deco as obtained; RouletteResultScene reads it to decide whether every
        // target has been collected.
        rootStage.userData.buyFlag.add(msd.id);
        Platform.logF("roulette deco_id=%d", msd.id);
    }

    /**
     * Sums the weights into max and keeps them in list order, e.g. weights 10, 30 and 60 give max
     * 100.
     */
    static int runRoulette(List<LimitedDecoItem> targetDecos) {
        final int size = targetDecos.size();
        int max = 0;
        IntArray amounts = new IntArray(size);
        for(LimitedDecoItem decoItem : targetDecos) {
            int amount = decoItem.getLotteryProbability();
            max += amount;
            amounts.add(amount);
        }
        return getIndexWithAmounts(max, amounts);
    }

    private static int getIndexWithAmounts(int max, IntArray amounts) {
        // MathUtils.random() returns a value in [0, 1), so r lies in [0, max). With weights 10,
        // 30, 60 and r = 35 the loop gives 25, then -5, and returns index 1, so each index wins
        // with probability weight/max.
        final int r = (int)(MathUtils.random() * max);
        Platform.log("roulette rand=" + r + "/" + max);

        int index = 0;
        int temp = r;
        for (int amount : amounts.items) {
            temp -= amount;
            if(temp < 0) return index;
            index++;
        }

        // 通らないはず
        Platform.log("deco roulette random error?");
        // Reached only when no weight brings temp below zero, for example when every weight is 0,
        // which makes both max and r equal to 0.
        return max - 1;
    }
}

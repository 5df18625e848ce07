/*
 * Static helpers that build the shop-state objects for the hub scene. getOpenedLimitedDecoInfos
 * creates deco infos for data indices 1 through 3 and keeps only those that are not closed, in
 * index order, so it returns zero to three entries.
 */
package com.quatera.android.alice.gameobject.limitedshop;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.limitedshop.limiteddeco.LimitedDecoInfo;
import com.quatera.android.alice.gameobject.limitedshop.sale.SaleInfo;

import java.util.ArrayList;
import java.util.List;

public class LimitedShopUtil {
    private LimitedShopUtil() {
    }

    /**
     * Returns the result of SaleInfo.closedSale(); the rootStage argument is not read.
     */
    public static SaleInfo getSaleInfo(RootStage rootStage) {
        final SaleInfo info = SaleInfo.closedSale();
        return info;
    }

    public static List<LimitedDecoInfo> getOpenedLimitedDecoInfos(RootStage rootStage) {
        final List<LimitedDecoInfo> ret = new ArrayList<>();
        for (int datIndex = 1; datIndex <= 3; datIndex++) {
            final LimitedDecoInfo info = getLimitedDecoInfo(rootStage, datIndex);
            if (!info.isClosed()) {
                ret.add(info);
            }
        }
        return ret;
    }

    public static LimitedDecoInfo getLimitedDecoInfo(RootStage rootStage, int datIndex) {
        final LimitedDecoInfo info = LimitedDecoInfo.create(rootStage, datIndex);
        return info;
    }
}

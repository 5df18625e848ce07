package com.quatera.android.alice.gameobject.wateringcan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.staticdata.CropEvo;

import org.junit.Test;

import phone.PhoneTest;

/**
 * The harvest range of a crop, raised by the watering can's rate (tenths of a percent) and by the
 * rate the crop already has, up to +100%.
 */
public class WateringCanUtilTest extends PhoneTest {

    @Test
    public void wateringRaisesHarvestRange() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        TileData crop = new TileData();
        crop.id = 101;
        crop.sdType = 1;
        crop.msd = rs.dataHolders.marketSdHolder.findById(101);
        crop.baseTime = System.currentTimeMillis();
        CropEvo lv1 = rs.dataHolders.cropEvoHolder.findById(rs.userData.getTreeLv(101));
        WateringCan can = WateringCan.create(rs, new TileData(), 500, 0);

        assertEquals(0, WateringCanUtil.getRateOfHarvestAmount(rs, 101));
        WateringCan.Result result = can.previewWatering(crop);
        assertEquals(500, result.rateOfHarvest);
        assertEquals(Math.round(lv1.min_harvest * 1.5f), result.minHarvest);
        assertEquals(Math.round(lv1.max_harvest * 1.5f), result.maxHarvest);

        // the crop keeps its rate; a second can adds to it, at most +100%
        WateringCanUtil.setRateOfHarvestAmount(rs, 101, result.rateOfHarvest);
        result = can.watering(crop);
        assertEquals(1000, result.rateOfHarvest);
        assertEquals(lv1.max_harvest * 2, result.maxHarvest);
        WateringCanUtil.setRateOfHarvestAmount(rs, 101, 1700);
        assertEquals(1000, WateringCanUtil.getRateOfHarvestAmount(rs, 101));
        assertEquals(lv1.min_harvest * 2, WateringCanUtil.getMinHarvest(rs, 101, 1700));
    }
}

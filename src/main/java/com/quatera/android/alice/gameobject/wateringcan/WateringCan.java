/*
 * Models a watering-can item as a harvest-increase rate and a growth-time-reduction rate tied to
 * the can's TileData. Rates come either from the Growing static data for the can's id or directly
 * from the caller. Applying it to a crop combines the can's harvest rate with the user's stored
 * rate for that crop. The result is a new harvest range and an earlier base time, returned as a
 * Result.
 */
package com.quatera.android.alice.gameobject.wateringcan;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.staticdata.Growing;

public class WateringCan {
    private final RootStage rootStage;
    private final TileData wateringCan;
    private final int rateOfHarvest;
    private final int rateOfTimeToHarvest;

    String getName() {
        return wateringCan.msd.getName(rootStage);
    }

    int getRateOfHarvest() {
        return rateOfHarvest;
    }

    int getRateOfTimeToHarvest() {
        return rateOfTimeToHarvest;
    }

    int getId() {
        return wateringCan.id;
    }

    /**
     * Writes straight into the can's TileData object, so anything else holding that object sees
     * the change.
     */
    void setBaseTime(long mills) {
        wateringCan.baseTime = mills;
    }

    /**
     * Both rates are read from the Growing record whose id matches the can's id.
     */
    public static WateringCan create(RootStage rootStage, TileData wateringCan) {
        Growing data = rootStage.dataHolders.growingHolder.findById(wateringCan.id);
        return new WateringCan(rootStage, wateringCan, data.HarvestUpPercentage, data.ShortTimePercentage);
    }

    static WateringCan create(RootStage rootStage, TileData wateringCan, int increaseRate, int reduceRate) {
        return new WateringCan(rootStage, wateringCan, increaseRate, reduceRate);
    }

    private WateringCan(RootStage rootStage, TileData wateringCan, int percentageIncrease, int percentagedecrease) {
        this.rootStage = rootStage;
        this.wateringCan = wateringCan;
        this.rateOfHarvest = percentageIncrease;
        this.rateOfTimeToHarvest = percentagedecrease;
    }

    /**
     * Both public entry points return null unless crop.sdType is 1.
     */
    public Result previewWatering(TileData crop) {
        return (1 != crop.sdType) ? null : watering(crop, false);
    }

    public Result watering(TileData crop) {
        return (1 != crop.sdType) ? null : watering(crop, true);
    }

    private Result watering(TileData crop, boolean isCropUpdate) {
        // The user's stored rate for this crop is added to the can's own rate, and the sum passes
        // through adjustedRateOfHarvest. The min and max harvest are then derived from that
        // adjusted rate.
        int rate = rootStage.userData.getRateOfHarvestAmount(crop.id);
        int newRateOfHarvest = WateringCanUtil.adjustedRateOfHarvest(rateOfHarvest + rate);

        int newMinHarvest = WateringCanUtil.getMinHarvest(rootStage, crop.id, newRateOfHarvest);
        int newMaxHarvest = WateringCanUtil.getMaxHarvest(rootStage, crop.id, newRateOfHarvest);

        long left = crop.baseTime + crop.msd.seconds * 1000 - System.currentTimeMillis();
        // The shift is rateOfTimeToHarvest thousandths of the remaining time. For example, a rate
        // of 100 with 600,000 ms left moves baseTime 60,000 ms earlier, so the crop ripens one
        // minute sooner.
        long newBaseTime = crop.baseTime - (rateOfTimeToHarvest * left) / 1000L;

        return new Result(newMinHarvest, newMaxHarvest, newRateOfHarvest, newBaseTime, rateOfTimeToHarvest);
    }

    boolean isEffectTime() {
        return rateOfTimeToHarvest > 0;
    }

    boolean isEffectHarvest() {
        return rateOfHarvest > 0;
    }

    /**
     * Carries the computed values back to the caller. Nothing here writes them to the crop.
     */
    static class Result {
        public final int minHarvest;
        public final int maxHarvest;
        public final int rateOfHarvest;
        public final long baseTime;
        public final int rateOfTimetoHarvest;

        public Result(int minAmoutOfHarvest, int maxAmoutOfHarvest, int rateOfHarvest, long baseTime, int rateOfTimeToHarvest) {
            this.minHarvest = minAmoutOfHarvest;
            this.maxHarvest = maxAmoutOfHarvest;
            this.rateOfHarvest = rateOfHarvest;
            this.baseTime = baseTime;
            this.rateOfTimetoHarvest = rateOfTimeToHarvest;
        }
    }
}

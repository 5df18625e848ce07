package com.quatera.android.alice.gameobject.wateringcan;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.staticdata.CropEvo;

/**
 * Watering can helpers. Rates are in tenths of a percent (a rate of 155 is shown as 15%). The
 * harvest bonus of a crop is kept per crop id in UserData.
 */
public class WateringCanUtil {

    /**
     * The largest harvest bonus a crop can build up: +100%.
     */
    static final int MAX_RATE_OF_HARVEST = 1000;

    private WateringCanUtil() {
    }

    /**
     * Keeps an accumulated harvest bonus within 0 to MAX_RATE_OF_HARVEST.
     */
    public static int adjustedRateOfHarvest(int rate) {
        return Math.max(0, Math.min(MAX_RATE_OF_HARVEST, rate));
    }

    /**
     * The shop's scroll arrow, set at the middle height of the (shorter) base.
     */
    public static void addLeftArrow(Group base, ScrollPane scroll, TextureAtlas commonAtlas) {
        ShopUtil.addLeftArrow(base, scroll, commonAtlas);
        centerVertically(base.getChildren().peek(), base);
    }

    public static void addRightArrow(Group base, ScrollPane scroll, TextureAtlas commonAtlas) {
        ShopUtil.addRightArrow(base, scroll, commonAtlas);
        centerVertically(base.getChildren().peek(), base);
    }

    private static void centerVertically(Actor arrow, Group base) {
        arrow.setY((base.getHeight() - arrow.getHeight()) / 2);
    }

    public static void setRateOfHarvestAmount(RootStage rootStage, int tileId, int rate) {
        rootStage.userData.setRateOfHarvestAmount(tileId, rate);
    }

    public static int getRateOfHarvestAmount(RootStage rootStage, int tileId) {
        return rootStage.userData.getRateOfHarvestAmount(tileId);
    }

    /**
     * The fewest foods a harvest of this crop gives: min_harvest of its tree level, raised by the
     * rate (rounded). Level 1 with min_harvest 3 and a rate of 500 gives 5 (4.5 rounded).
     */
    public static int getMinHarvest(RootStage rootStage, int tileId, int rate) {
        return applyRate(getCropEvo(rootStage, tileId).min_harvest, rate);
    }

    /**
     * The most foods a harvest of this crop gives: max_harvest of its tree level, raised by the
     * rate (rounded).
     */
    public static int getMaxHarvest(RootStage rootStage, int tileId, int rate) {
        return applyRate(getCropEvo(rootStage, tileId).max_harvest, rate);
    }

    private static CropEvo getCropEvo(RootStage rootStage, int tileId) {
        return rootStage.dataHolders.cropEvoHolder.findById(rootStage.userData.getTreeLv(tileId));
    }

    private static int applyRate(int amount, int rate) {
        return (amount * (1000 + adjustedRateOfHarvest(rate)) + 500) / 1000;
    }

    /**
     * The time left until the crop is ripe as hours:minutes:seconds, in the text of the current
     * time ("sweets_growth2") or of the time after watering ("sweets_growth3", preview). Seconds
     * are rounded up, so 0:00:00 shows only once the crop is ripe; a time already passed shows
     * 0:00:00.
     */
    public static String getToHarvestTime(RootStage rootStage, long millisLeft, boolean preview) {
        final long seconds = Math.max(0L, (millisLeft + 999L) / 1000L);
        final String time = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return rootStage.localizableUtil.getText(preview ? "sweets_growth3" : "sweets_growth2", time);
    }
}

/*
 * Keeps, per market id, a list of customer orders, each naming a character, the foods and counts
 * it wants, and its coin and xp rewards. findByMarketId adds an order for each character of the
 * market's house that lacks one, filling it through setupFoods, then stores the list and saves at
 * once. saveJson and loadJson write and read this same map under "marketOrder". Rewards start as
 * price times count, xp is taken as 40% of coin, and randomCoinAndXp then shifts value between the
 * two. OrderChara is an inner class, so its recalc and cancel reuse this instance's generator and
 * random source.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.quatera.android.alice.framework.DataHolders;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.FriendShip;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class MarketOrder {
    /**
     * Maps market id to its orders, sorted by id so saveJson writes markets in ascending order;
     * findByMarketId adds at most one order per character.
     */
    TreeMap<Integer, List<MarketOrder.OrderChara>> marketorders = new TreeMap<>();
    private final DataHolders dataHolders;
    private final SaveDataManager saveDataManager;
    private Random random = new Random();
    private static final long CANCEL_TIME = 1000 * 60 * 60; //+1hour
    /**
     * Created on the first getXp call from the RootStage passed there, then reused by every order
     * of this instance.
     */
    private FriendShipManager manager;

    public MarketOrder(DataHolders dataHolders, SaveDataManager saveDataManager) {
        this.dataHolders = dataHolders;
        this.saveDataManager = saveDataManager;
    }

    /**
     * Writes market ids and food ids as string field names; loadJson reads them back with
     * Integer.parseInt, so both must stay numeric.
     */
    void saveJson(Json json) {
        json.writeObjectStart("marketOrder");
        for (Map.Entry<Integer, List<OrderChara>> entry : marketorders.entrySet()) {
            String key = Integer.toString(entry.getKey());
            List<OrderChara> ocList = entry.getValue();
            json.writeArrayStart(key);
            for (OrderChara oc : ocList) {
                json.writeObjectStart();
                json.writeValue("charaId", oc.charaId);
                json.writeValue("xp", oc.xp);
                json.writeValue("coin", oc.coin);
                json.writeValue("startTime", oc.startTime);
                json.writeObjectStart("foods");
                for (Map.Entry<Integer, Integer> food : oc.foods.entrySet()) {
                    key = Integer.toString(food.getKey());
                    json.writeValue(key, food.getValue());
                }
                json.writeObjectEnd();
                json.writeObjectEnd();
            }
            json.writeArrayEnd();
        }
        json.writeObjectEnd();
    }

    /**
     * Replaces the whole map; a missing "marketOrder" leaves it empty. Missing fields fall back to
     * charaId 501, xp 1, coin 1 and startTime now, but each row must carry a "foods" object
     * because it is iterated directly.
     */
    void loadJson(JsonValue root) {
        this.marketorders.clear();
        JsonValue mo = root.get("marketOrder");
        if (mo != null) {
            long now = System.currentTimeMillis();
            for (JsonValue obj : mo.iterator()) {
                int marketId = Integer.parseInt(obj.name);

                List<OrderChara> orderCharaList = new ArrayList<>();
                for (int i = 0; i < obj.size; i++) {
                    JsonValue row = obj.get(i);
                    OrderChara oc = new OrderChara();
                    oc.charaId = row.getInt("charaId", 501);
                    oc.xp = row.getInt("xp", 1);
                    oc.coin = row.getInt("coin", 1);
                    oc.startTime = row.getLong("startTime", now);

                    for (JsonValue foodEntry : row.get("foods").iterator()) {
                        int key = Integer.parseInt(foodEntry.name);
                        oc.foods.put(key, foodEntry.asInt());
                    }
                    orderCharaList.add(oc);
                }

                this.marketorders.put(marketId, orderCharaList);
            }
        }
    }

    /**
     * Builds one fixed order that is not stored in marketorders: character 501 wants one of food
     * 101, coin is that food's price (or 1 with no market data), xp is 40% of it with a minimum of
     * 1, and no random split is applied.
     */
    public List<OrderChara> findByTutorial() {
        ArrayList<OrderChara> result = new ArrayList<>();
        OrderChara oc = new OrderChara();
        oc.startTime = System.currentTimeMillis();
        oc.charaId = 501;
        final int foodId = 101;
        final int count = 1;
        oc.foods.put(foodId, count);
        oc.coin = getBaseCoin(foodId, count);
        oc.xp = calcBaseXp(oc.coin);
        result.add(oc);

        return result;
    }

    /**
     * Returns the stored list itself, appending new orders for characters not yet present;
     * existing orders keep their foods and times. It saves whenever a save manager exists, even
     * when nothing was added.
     */
    public List<OrderChara> findByMarketId(final int marketId, final int lv) {
        final List<Chara> charaList = new ArrayList<>();
        {
            final List<Integer> charaIdList = this.dataHolders.houseHolder.findByHouseId(marketId);
            for (Integer id : charaIdList) {
                Chara chara = this.dataHolders.charaHolder.findById(id);
                charaList.add(chara);
            }
        }


        List<OrderChara> result = marketorders.get(marketId);
        if (result == null) {
            result = new ArrayList<>();
        }

        Platform.log("MarketOrder create / marketId=" + marketId);
        // The label lets a match in the inner loop skip straight to the next character.
        LOOP:
        for (Chara chara : charaList) {
            for (OrderChara oc : result) {
                if (oc.charaId == chara.id) {
                    Platform.log("MarketOrder create / charaId=" + chara.id + " ... skip");
                    continue LOOP;
                }
            }

            OrderChara oc = new OrderChara();
            setupFoods(chara.id, oc, lv);
            result.add(oc);
            Platform.log("MarketOrder create / charaId=" + chara.id);
        }
        marketorders.put(marketId, result);

        if (this.saveDataManager != null) {
            saveDataManager.saveImmediate();
        }
        return result;
    }

    /**
     * Rewrites oc in place from foods whose market_lv is at most lv, drawing getFoodTypeCount
     * distinct ones. There must be at least that many unlocked foods, since each draw removes one
     * from the pool.
     */
    void setupFoods(final int charaId, final OrderChara oc, final int lv) {
        final ArrayList<Integer> targetList = new ArrayList<>();
        for (Map.Entry<Integer, Food> row : this.dataHolders.foodHolder.findAll().entrySet()) {
            Food food = row.getValue();
            if (food.market_lv <= lv) { //解放されてるレベル
                targetList.add(food.id);
            }
        }

        int coin = 0;
        oc.foods.clear();
        final int foodTypeCount = getFoodTypeCount(lv);
        for (int i = 0; i < foodTypeCount; i++) {
            int foodId = getRandomItem(targetList);
            // Removing by Integer object drops the drawn id from the pool so it cannot be drawn
            // twice; remove(int) would remove by position instead.
            targetList.remove(Integer.valueOf(foodId));
            Food food = this.dataHolders.foodHolder.findById(foodId);
            int foodCount = getFoodCount(lv, food);
            coin += getBaseCoin(food.id, foodCount);
            oc.foods.put(foodId, foodCount);
        }
        int xp = calcBaseXp(coin);
        oc.charaId = charaId;
        oc.startTime = System.currentTimeMillis();
        oc.coin = coin;
        oc.xp = xp;

        randomCoinAndXp(oc);
    }

    /**
     * The upper bound grows by one every five levels and is clamped to 1..5, then the result is
     * uniform from 1 to it. Example: lv 12 gives 11 / 5 + 1 = 3, so 1, 2 or 3; lv 0 or below gives
     * 1.
     */
    int getFoodTypeCount(final int lv) {
        int foodTypeMax = (lv - 1) / 5 + 1;
        if (foodTypeMax < 1) {
            foodTypeMax = 1;
        }
        if (foodTypeMax > 5) {
            foodTypeMax = 5;
        }
        return ((int) (random.nextFloat() * foodTypeMax)) + 1;
    }

    /**
     * nextFloat is below 1, so the index stays in [0, size); items must be non-empty.
     */
    int getRandomItem(final List<Integer> items) {
        int index = ((int) (random.nextFloat() * items.size()));
        return items.get(index);
    }

    /**
     * Base is food_range percent of (lv - 3), with that level at least 1, then scaled by a random
     * 0.8 to 1.2 and floored to at least 1. Example: lv 13, range 50 gives wkLv 10, base 5, and
     * factor 1.1 gives 5.5, truncated to 5.
     */
    int getFoodCount(final int lv, final Food food) {
        int range = food.food_range;
        long base;
        {
            int wkLv = lv - 3;
            if (wkLv < 1) {
                wkLv = 1;
            }
            // The 1L makes the product long so a large range cannot overflow int.
            base = wkLv * 1L * range / 100;
        }
        float wariai = (0.8f + random.nextFloat() * 0.4f);
        int result = (int) (base * wariai);
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Integer 40%: coin 12 gives 480 / 100 = 4; coin 2 gives 0, raised to 1.
     */
    int calcBaseXp(final int coin) {
        int result = coin * 40 / 100;
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * With no market data the result is 1 regardless of count.
     */
    int getBaseCoin(final int foodId, final int count) {
        MarketSd msd = this.dataHolders.marketSdHolder.findById(foodId);
        return msd == null ? 1 : msd.price * count;
    }

    /**
     * coinPerc is 50 to 149 and xpPerc is its complement to 200, so more coin means less xp.
     * Example: coin 100, xp 40, coinPerc 130 gives xpPerc 70, so coin 130 and xp 28; both are
     * floored at 1.
     */
    void randomCoinAndXp(final OrderChara oc) {
        int coinPerc = (int) (50 + random.nextFloat() * 100);
        int xpPerc = 200 - coinPerc;
        Platform.logF("coin,xp = %d,%d", oc.coin, oc.xp);
        Platform.logF("coin,xp = %d%%,%d%%", coinPerc, xpPerc);
        oc.coin = (int) (oc.coin * (coinPerc / 100f));
        oc.xp = (int) (oc.xp * (xpPerc / 100f));
        if (oc.coin < 1) {
            oc.coin = 1;
        }
        if (oc.xp < 1) {
            oc.xp = 1;
        }
        Platform.logF("coin,xp = %d,%d", oc.coin, oc.xp);
    }

    /**
     * Instances are created inside MarketOrder and use its setupFoods, random source and shared
     * friendship manager.
     */
    public class OrderChara {
        public int charaId;
        /**
         * Food id to required count.
         */
        public TreeMap<Integer, Integer> foods = new TreeMap<>();
        public int coin;
        int xp;
        public long startTime;

        /**
         * True only when the user holds at least the required count of every food; an empty foods
         * map gives true.
         */
        public boolean canClear(final UserData ud) {
            for (Map.Entry<Integer, Integer> entry : this.foods.entrySet()) {
                int possession = ud.getFoodCount(entry.getKey());
                if (possession < entry.getValue()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Regenerates at the user's current level, replacing foods, rewards and startTime.
         */
        public void recalc(final UserData ud) {
            setupFoods(this.charaId, this, ud.lv);
        }

        public void cancel(final UserData ud) {
            recalc(ud);
            // Must follow recalc, which sets startTime to now; this moves it one hour ahead.
            this.startTime = System.currentTimeMillis() + CANCEL_TIME;
        }

        /**
         * Raised by the friendship level's xp_add percent only while the character is deployed in
         * the garden; the rate is at least 1, so xp never drops. Example: xp 20 with xp_add 150
         * gives 30; with xp_add 80 it stays 20.
         */
        public int getXp(RootStage rootStage) {
            int result = this.xp;
            if (manager == null) {
                manager = new FriendShipManager(rootStage);
            }
            if (manager.isDeployedGarden(this.charaId)){
                FriendShip data = rootStage.dataHolders.friendShipHolder.findById(manager.getFriendLevel(this.charaId));
                float rate = Math.max(data.xp_add / 100f, 1f);
                result = (int) (result * rate);
            }
            return result;
        }
    }
}

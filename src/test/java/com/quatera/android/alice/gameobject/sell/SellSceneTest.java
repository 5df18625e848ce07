/*
 * Fills a market order through the sell screen. It gives the player the foods every order of
 * market 1 asks for and makes the first order's coin reward unique, so a tap on that number picks
 * it. It then opens the sell screen directly, taps the order and its present icon, and checks
 * coins, xp and one food count afterwards.
 */
package com.quatera.android.alice.gameobject.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.MarketOrder;
import com.quatera.android.alice.model.UserData;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import phone.PhoneTest;

/** A market order filled with the foods it asks for, on the phone stand-in. */
public class SellSceneTest extends PhoneTest {
    @Test
    public void fillingAnOrderTakesTheFoodsAndPaysCoinsAndXp() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        UserData user = root.userData;
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        List<MarketOrder.OrderChara> orders = user.marketOrder.findByMarketId(1, user.lv);
        for (MarketOrder.OrderChara oc : orders) {
            for (Map.Entry<Integer, Integer> food : oc.foods.entrySet()) {
                // Each order's foods are added, so the tapped order can be filled whatever it asks
                // for; a food shared by two orders is added twice.
                user.addFood(food.getKey(), food.getValue());
            }
        }
        MarketOrder.OrderChara order = orders.get(0);
        // Coins are random and two orders may show the same one, so the tapped order gets its own.
        for (MarketOrder.OrderChara other : orders) {
            if (other != order) {
                // With coins 40, 55 and 30, the first order ends at max(40, 56, 31) = 56, above
                // every other order, so the text "56" can only be its own.
                order.coin = Math.max(order.coin, other.coin + 1);
            }
        }
        new SellScene(root, root.dataHolders.houseHolder.findById(1)).showScene(false);
        phone.run(1.5);
        int coin = user.coin;
        int foodId = order.foods.firstKey();
        // The expected food count is taken before the tap: the current count minus what the order
        // asks of its first food.
        int food = user.getFoodCount(foodId) - order.foods.get(foodId);
        int paid = order.coin;
        phone.step("tap " + paid);
        String after = phone.step("tap market_icon_present");
        assertTrue(after, after.startsWith("scenes: FarmScene"));
        // The coin check is a lower bound: coin may rise by more than the order's coin, but not by
        // less.
        assertTrue(user.coin >= coin + paid);
        assertTrue(user.xp > 0);
        assertEquals(food, user.getFoodCount(foodId));
    }
}

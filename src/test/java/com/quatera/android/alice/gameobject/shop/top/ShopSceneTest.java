/*
 * Buys crop 102 from the shop's opening tab and decoration 2001 from the tables tab, places each
 * on the farm and checks the coin total. The fields root and user are set in the test before buy
 * runs, since buy reads both.
 */
package com.quatera.android.alice.gameobject.shop.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;

import org.junit.Test;

import phone.PhoneTest;

/** A crop and a decoration bought in the shop and put on the farm, on the phone stand-in. */
public class ShopSceneTest extends PhoneTest {
    private RootStage root;
    private UserData user;

    /** Buys the item on the shop's tab and confirms where the farm puts it. */
    private void buy(String tab, int id) {
        MarketSd item = root.dataHolders.marketSdHolder.findById(id);
        assertTrue(phone.step("tap shop_icon").startsWith("scenes: ShopScene"));
        // A null tab leaves the shop on the tab it opens on.
        if (tab != null) {
            phone.step("tap " + tab);
        }
        String placing = phone.step("tap " + item.getName(root));
        assertTrue(placing, placing.startsWith("scenes: FarmScene") && placing.contains("move_tool_confirm"));
        phone.step("tap move_tool_confirm");
        // Exactly one item of this id must be counted on the farm after confirming, so each id can
        // be bought only once per test.
        assertEquals(Integer.valueOf(1), user.getFarmDecoCountMap().get(id));
        phone.run(5);
        // A level-up screen may follow a purchase; closing it returns to the farm for the next
        // buy.
        if (phone.readout().startsWith("scenes: LvupScene")) {
            phone.step("tap exit_button");
        }
    }

    @Test
    public void aCropAndADecorationAreBoughtForCoins() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        root = phone.rootStage();
        user = root.userData;
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        buy(null, 102);
        buy("tables_icon", 2001);
        // The expected total starts at 1000, takes off 30 and 50, and adds 30 twice: 980.
        assertEquals(1000 - 30 - 50 + 30 + 30, user.coin);
    }
}

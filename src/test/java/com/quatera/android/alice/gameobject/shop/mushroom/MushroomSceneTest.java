/*
 * Buys the satchel for coins, which must raise basket to 2 and show a capacity of 50. It then buys
 * five mushrooms for one heart and checks both counts.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.UserData;

import org.junit.Test;

import phone.PhoneTest;

/** A bigger satchel bought for coins, then mushrooms for hearts, on the phone stand-in. */
public class MushroomSceneTest extends PhoneTest {
    @Test
    public void satchelForCoinsThenMushroomsForHearts() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        UserData user = root.userData;
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        // The level is raised after the farm loads and before the shop opens, so the shop is built
        // for a level-3 player.
        user.lv = 3;
        phone.step("tap shop_icon");
        assertTrue(phone.step("tap mushroom_icon").startsWith("scenes: MushroomScene"));
        int coin = user.coin;
        assertTrue(phone.step("tap Satchel").contains("text \"Buy Satchel for 500 coins?\""));
        assertTrue(phone.step("tap Yes").contains("text \"0/50\""));
        assertEquals(2, user.basket);
        // The dialog names 500 coins, yet this check only asks that coins fall by more than 400.
        assertTrue(user.coin < coin - 400);
        phone.step("tap OK");
        // Three seconds are run after OK so the screen settles before mushroom_icon is tapped
        // again.
        phone.run(3);
        phone.step("tap mushroom_icon");
        int heart = user.heart;
        phone.step("tap 5 mushrooms");
        assertTrue(phone.step("tap Yes").contains("text \"5/50\""));
        assertEquals(5, user.mushroom);
        assertEquals(heart - 1, user.heart);
    }
}

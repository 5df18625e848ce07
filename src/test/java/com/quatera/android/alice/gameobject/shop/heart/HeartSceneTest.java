/*
 * Opens the heart shop from the farm's shop menu and checks that the second heart pack of type 1
 * shows its cash price. It then taps that pack and checks that the store answers with a cancelled
 * buy, the heart count is unchanged and the pack can still be touched.
 */
package com.quatera.android.alice.gameobject.shop.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.Heart;

import org.junit.Test;

import phone.PhoneTest;

/** The heart shop on the phone stand-in, whose store answers unpaid. */
public class HeartSceneTest extends PhoneTest {
    @Test
    public void packsShowTheStorePricesAndATappedPackIsNotBought() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 20));
        RootStage root = phone.rootStage();
        // a player past the tutorials
        root.userData.tutorial = root.userData.tutorial2 = root.userData.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 25));
        phone.step("tap shop_icon");
        String shop = phone.step("tap heart_icon");
        assertTrue(shop.startsWith("scenes: HeartScene"));
        // get(1) is the second pack of type 1, so the static data must hold at least two packs of
        // that type.
        Heart pack = root.dataHolders.heartsHolder.findByType(1).get(1);
        assertTrue(shop, shop.contains("text \"$" + pack.cash + "\""));

        int hearts = root.userData.heart;
        assertTrue(phone.step("tap " + pack.virtual_currency).contains("store: buy cancelled"));
        // The extra run lets any delayed handling of the cancel finish before the heart count is
        // compared.
        phone.run(1.5);
        assertEquals(hearts, root.userData.heart);
        assertTrue(phone.readout().contains("touch \"" + pack.virtual_currency));
    }
}

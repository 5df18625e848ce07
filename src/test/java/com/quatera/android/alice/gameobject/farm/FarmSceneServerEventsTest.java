/*
 * Checks what entering the farm collects from the game's server. A helper leaves a player with
 * finished tutorials on the title, and another taps play and then waits for the farm. One test
 * files an offerwall reward on the server and checks that it is paid exactly once; the other posts
 * a roulette event and checks that play then opens the limited shop.
 */
package com.quatera.android.alice.gameobject.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.limitedshop.limiteddeco.LimitedDecoInfo;
import com.quatera.android.alice.model.RouletteState;
import com.quatera.android.alice.stub.server.GameServer;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import phone.PhoneTest;

/** What the farm collects from the game's server on entering it: offerwall rewards and roulette events. */
public class FarmSceneServerEventsTest extends PhoneTest {
    /**
     * Set by title() and used by every later step.
     */
    private RootStage root;

    /** At the title, a player past the tutorials. */
    private void title() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 20));
        root = phone.rootStage();
        root.userData.tutorial = root.userData.tutorial2 = root.userData.tutorial3 = 100;
    }

    /**
     * Waits for the farm's shop icon, then runs a further 1.5 so the farm's server requests can
     * finish.
     */
    private void enterFarm() {
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 25));
        phone.run(1.5);
    }

    @Test
    public void anAppDriverRewardBecomesHeartsOnceAndTheOfferwallsShowNothing() throws Exception {
        title();
        // Asks the server for the player's code for this uuid, so the reward below is filed under
        // that code.
        try (InputStream in = new URL(GameServer.url() + "/api/uuid?uuid=" + root.userData.uuid).openStream()) {
            root.userData.code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        phone.step("server reward " + root.userData.code + " 30");
        int hearts = root.userData.heart;
        enterFarm();
        // Entering the farm pays out the 30 hearts.
        assertEquals(hearts + 30, root.userData.heart);

        phone.step("tap menu_icon");
        phone.step("tap " + root.localizableUtil.getText("menu1text3", ""));
        assertTrue(phone.waitFor("touch \"play\"", 20));
        // Coming back through the title and entering the farm again must not pay the same reward
        // twice.
        enterFarm();
        assertEquals(hearts + 30, root.userData.heart);

        String scenes = "";
        for (String shop : new String[] {"shop_icon", "heart_icon"}) {
            scenes = phone.step("tap " + shop).split("\n")[0];
            for (String wall : new String[] {"tapjoy", "appdriver", "metaps"}) {
                // Tapping each offerwall leaves the first readout line as it was, so no screen
                // opens.
                assertEquals(scenes, phone.step("tap " + wall).split("\n")[0]);
            }
        }
        assertTrue(scenes.startsWith("scenes: HeartScene"));
        assertEquals(hearts + 30, root.userData.heart);
    }

    @Test
    public void aNewRouletteEventOpensTheLimitedShop() throws Exception {
        title();
        // Uses the highest deco id in the market data.
        int deco = root.dataHolders.marketSdHolder.findAll().lastKey();
        // Underscores in the event's name words stand for spaces.
        phone.step("server roulette 1 48 100 20 Cups Tea_party " + deco + ":2");
        root.userData.rouletteState.loadS3(); // as the title does when shown
        // Polls in steps of 0.25, at most 20 times (5 in all), until slot 1's roulette has loaded.
        for (int i = 0; i < 20 && root.userData.rouletteState.getRoulette(RouletteState.getDecoRouletteDatFileName(1)) == null; i++) {
            phone.run(0.25);
        }
        assertNotNull(root.userData.rouletteState.getRoulette(RouletteState.getDecoRouletteDatFileName(1)));
        assertEquals("Cups Tea party", LimitedDecoInfo.create(root, 1).getEventName(root));
        // pausing schedules the event's notice, though the farm has not recorded the event yet
        assertTrue(phone.step("pause").contains("alarm"));
        phone.step("resume");
        phone.step("tap play");
        // The new event makes play open the limited shop on top of the farm.
        assertTrue(phone.waitFor("scenes: LimitedShopScene FarmScene", 25));
    }
}

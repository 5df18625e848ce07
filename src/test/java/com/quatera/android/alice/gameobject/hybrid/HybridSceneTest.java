/*
 * Starts a player past all tutorials and marks both parent crops of evolution 201 as bought. It
 * then opens the hybrid machine on a fresh TileData, taps the new crop by its shown name, and taps
 * Hybrid. The checks are: the result scene with its message, one unit of the new crop in the
 * warehouse, the machine's wait set to the evolution's evo_sec, and a start time on the machine
 * tile.
 */
package com.quatera.android.alice.gameobject.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;

import org.junit.Test;

import phone.PhoneTest;

/** Two crop trees mixed into a new one in the hybrid machine, on the phone stand-in. */
public class HybridSceneTest extends PhoneTest {
    @Test
    public void mixingTwoTreesGivesTheNewTreeAndStartsTheMachine() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        UserData user = root.userData;
        // One chained assignment sets all three tutorial counters to 100.
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        Evolution evolution = root.dataHolders.evolutionHolder.findById(201);
        // Both parents go into buyFlag before the machine opens, which is when it lists what can
        // be made.
        user.buyFlag.add(evolution.crop_id1);
        user.buyFlag.add(evolution.crop_id2);
        TileData machine = new TileData();
        root.gameData.farmScene.farm.showHybrid(machine);
        phone.run(1.5);
        MarketSd made = root.dataHolders.marketSdHolder.findById(evolution.id);
        String name = made.getName(root);
        phone.step("tap " + name);
        phone.step("tap Hybrid");
        // Runs long enough for the result scene to be showing when the readout is taken.
        phone.run(6);
        String result = phone.readout();
        assertTrue(result, result.startsWith("scenes: ResultScene"));
        assertTrue(result.contains("text \"You made " + name + "!\""));
        assertEquals(Integer.valueOf(1), user.warehouse.get(evolution.id));
        assertEquals(evolution.evo_sec, user.hybridWaitSec);
        assertTrue(machine.baseTime > 0);
    }
}

/*
 * Takes the farm through two pause and resume cycles, checking what pause saves and which scene
 * each resume leads to.
 */
package com.quatera.android.alice.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.PhoneTest;

/** Pause and resume on the farm, on the phone stand-in: pause saves, a long absence returns to the title. */
public class RootStageTest extends PhoneTest {
    @Test
    public void pauseSavesAShortAbsenceStaysOnTheFarmALongOneGoesToTheTitle() throws Exception {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        // Marks all three tutorials as done, so play leads straight to the farm.
        root.userData.tutorial = root.userData.tutorial2 = root.userData.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        root.userData.coin = 777;
        phone.step("pause");
        // Spoils the coins in memory; only loading the save written on pause can bring back 777.
        root.userData.coin = 1;
        root.saveDataManager.load();
        assertEquals(777, root.userData.coin);
        assertTrue(phone.step("resume").startsWith("scenes: FarmScene"));
        phone.step("pause");
        // Moves the pause time back two hours, so the next resume counts as a long absence.
        root.pauseTime -= 2 * 60 * 60 * 1000L;
        assertTrue(phone.step("resume").startsWith("scenes: TitleScene"));
    }
}

/*
 * Starts a player past all tutorials and adds experience in two steps. 19 xp leaves the farm on
 * top; one more point shows the level-up scene with "Lv.2" and "+1", and adds one heart. The exit
 * button returns to the farm.
 */
package com.quatera.android.alice.gameobject.lvup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.GameObjectUtil;

import org.junit.Test;

import phone.PhoneTest;

/** Xp that crosses a level shows the level-up scene, on the phone stand-in. */
public class LvupSceneTest extends PhoneTest {
    @Test
    public void xpCrossingALevelShowsTheNewLevelAndItsHeart() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        UserData user = root.userData;
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"shop_icon\"", 60));
        int heart = user.heart;
        // At 19 xp no level-up scene may appear.
        GameObjectUtil.addXpAndLvUp(root, 19);
        phone.run(1);
        assertTrue(phone.readout().startsWith("scenes: FarmScene"));
        // This single point is the one that crosses into level 2.
        GameObjectUtil.addXpAndLvUp(root, 1);
        phone.run(1.5);
        String shown = phone.readout();
        assertTrue(shown, shown.startsWith("scenes: LvupScene"));
        assertTrue(shown.contains("text \"Lv.2\""));
        assertTrue(shown.contains("text \"+1\""));
        assertEquals(heart + 1, user.heart);
        assertTrue(phone.step("tap exit_button").startsWith("scenes: FarmScene"));
    }
}

/*
 * Drives the options screen from the title with taps. It turns the music, sound-effect and
 * notification switches off, then resets the game and checks which user data the reset replaces
 * and which it keeps.
 */
package com.quatera.android.alice.gameobject.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;

import org.junit.Test;

import phone.PhoneTest;

/** The options from the title: sound and notification switches and a game reset, on the phone stand-in. */
public class OptionSceneTest extends PhoneTest {
    @Test
    public void switchesTurnSoundOffAndResetKeepsThem() {
        phone.start();
        // Waiting for the touch entry of play shows the title is ready before any tap is sent.
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        assertTrue(phone.step("tap options").startsWith("scenes: OptionScene"));
        phone.step("tap bgm_on");
        phone.step("tap se_on");
        // This tap targets the control labelled ON, and the readout must then show OFF; the three
        // asserts below tie the three taps to the three option flags.
        assertTrue(phone.step("tap ON").contains("text \"OFF\""));
        assertFalse(root.userData.optionNotify);
        assertFalse(root.userData.optionBgm);
        assertFalse(root.userData.optionSe);
        // The uuid and a coin count of 5, far from the start amount, are set aside so the reset is
        // visible: coin must return to 1000 while uuid and both sound switches stay as they were.
        String uuid = root.userData.uuid;
        root.userData.coin = 5;
        assertTrue(phone.step("tap Reset").contains("text \"Erase all data and start over?\""));
        phone.step("tap Yes");
        assertEquals(1000, root.userData.coin);
        assertEquals(uuid, root.userData.uuid);
        assertFalse(root.userData.optionBgm);
        assertFalse(root.userData.optionSe);
    }
}

/*
 * Opens the main menu as a player past the tutorials and checks its own items. The map entry is
 * missing at the starting level and present once the level is set to 10. Renaming filters the
 * typed name, the music and sound switches each flip their option, and the logo opens a web link
 * while the app stays running.
 */
package com.quatera.android.alice.gameobject.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;

import org.junit.Test;

import phone.PhoneTest;

/** The main menu's own items: the map only from its level, rename, music and sound switches, the publisher's logo. */
public class MainMenuTest extends PhoneTest {

    @Test
    public void menuItems() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        phone.step("wait 2");
        String map = "touch \"" + rs.localizableUtil.getText("menu1text5", "") + "\"";
        String screen = phone.step("tap menu_icon");
        assertTrue(screen, screen.startsWith("scenes: MainMenu") && !screen.contains(map));
        phone.step("tap exit_button");
        // The level is changed while the menu is closed, so reopening the menu shows the map
        // entry.
        rs.userData.lv = 10;
        screen = phone.step("tap menu_icon");
        assertTrue(screen, screen.contains(map));

        // the name is cut to 20 characters, then stripped of characters a name may not hold
        screen = phone.step("tap " + rs.localizableUtil.getText("menu1text2", ""));
        assertTrue(screen, screen.contains("with a text field"));
        // The 27 typed characters are cut to the first 20, "Queen<&>Hearts Garde". Removing '<',
        // '&' and '>' then leaves the 17-character "QueenHearts Garde".
        screen = phone.step("type Queen<&>Hearts Garden 12345");
        assertEquals("QueenHearts Garde", rs.userData.name);
        assertTrue(screen, screen.contains("text \"QueenHearts Garde\""));

        boolean bgm = rs.userData.optionBgm, se = rs.userData.optionSe;
        phone.step("tap bgm_on");
        phone.step("tap se_on");
        assertEquals(!bgm, rs.userData.optionBgm);
        assertEquals(!se, rs.userData.optionSe);
        screen = phone.step("tap poppin_logo");
        // The logo must start a VIEW intent with an http link, and the app must not close.
        assertTrue(screen, screen.contains("started android.intent.action.VIEW http"));
        assertFalse(screen, screen.contains("app closed"));
    }
}

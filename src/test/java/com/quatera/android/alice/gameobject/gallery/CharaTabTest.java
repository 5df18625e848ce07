package com.quatera.android.alice.gameobject.gallery;

import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;

import org.junit.Test;

import phone.PhoneTest;

/** The gallery's character tab: unlocked count, the selected card, a locked card's offer, an unmet one. */
public class CharaTabTest extends PhoneTest {

    @Test
    public void charaTabShowsCardsByLockState() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        phone.step("wait 2");
        phone.step("tap menu_icon");
        String screen = phone.step("tap " + rs.localizableUtil.getText("menu1text7", ""));
        assertTrue(screen, screen.startsWith("scenes: GalleryScene"));
        // only Alice is a friend at the start, and she is shown selected
        assertTrue(screen, screen.contains("\"1/" + rs.dataHolders.charaHolder.findAll().size() + "\""));
        assertTrue(screen, screen.contains("\"" + rs.dataHolders.charaHolder.findById(500).getName(rs) + "\""));

        // the Hatter (of the first market) can be befriended for hearts; the badge says so
        screen = phone.step("tap card_hatter");
        String hatter = rs.dataHolders.charaHolder.findById(501).getName(rs);
        assertTrue(screen, screen.contains("\"" + hatter + "\""));
        assertTrue(screen, screen.contains("\"" + rs.localizableUtil.getText("gal03", "") + "\""));
        screen = phone.step("tap 788 320");
        assertTrue(screen, screen.startsWith("scenes: ConfirmScene GalleryScene")
                && screen.contains(rs.localizableUtil.getText("n44content", hatter,
                rs.dataHolders.marketSdHolder.findById(501).unlock_jewel)));
        phone.step("tap 458 444"); // No

        // the Queen's market is not open: no name, and a tap on the preview does nothing
        screen = phone.step("tap card_queen");
        assertTrue(screen, !screen.contains(rs.dataHolders.charaHolder.findById(504).getName(rs)));
        screen = phone.step("tap 788 320");
        assertTrue(screen, screen.startsWith("scenes: GalleryScene"));
    }
}

package com.quatera.android.alice.gameobject.friendship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.FriendShipManager;

import org.junit.Test;

import phone.PhoneTest;

/**
 * A new friend made in the gallery and placed on the farm: +50 friendship counted up, the level-up
 * with its heart reward, the friend story, back to the farm.
 */
public class FriendShipTest extends PhoneTest {

    @Test
    public void newFriendLevelsUpAndTellsAStory() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        phone.step("wait 2");
        phone.step("tap menu_icon");
        phone.step("tap " + rs.localizableUtil.getText("menu1text7", ""));
        phone.step("tap card_hatter");
        phone.step("tap 788 320");
        phone.step("tap " + rs.localizableUtil.getText("button21_YES", ""));
        int hearts = rs.userData.heart;
        String screen = phone.step("tap move_tool_confirm");
        assertTrue(screen, screen.startsWith("scenes: FriendShipScene FarmScene"));
        assertTrue(rs.userData.livingChara.contains(501));
        FriendShipManager manager = new FriendShipManager(rs);

        // the points count up to a level-up popup, whose heart reward is added
        assertTrue(phone.waitFor("scenes: LevelupScene", 5));
        phone.step("wait 2");
        int reward = manager.getReward(501).heart;
        assertEquals(hearts - rs.dataHolders.marketSdHolder.findById(501).unlock_jewel + reward, rs.userData.heart);
        screen = phone.readout();
        assertTrue(screen, screen.contains(rs.localizableUtil.getText("friendship_7",
                rs.dataHolders.charaHolder.findById(501).getName(rs), reward)));

        // OK: the friend story of the new level, then the friendship popup again
        phone.step("tap OK");
        assertTrue(phone.waitFor("scenes: StoryScene", 5));
        screen = phone.step("wait 2");
        assertTrue(screen, screen.contains("touch \"skip_button\""));
        for (int i = 0; i < 30 && screen.startsWith("scenes: StoryScene"); i++) {
            screen = phone.step("tap 568 320");
        }
        assertTrue(screen, screen.startsWith("scenes: FriendShipScene"));
        phone.step("tap 568 320");
        phone.step("tap OK");
        assertTrue(phone.waitFor("scenes: FarmScene\n", 5));
        assertEquals(50, manager.getFriendPoint(501));
        assertTrue(manager.getFriendLevel(501) > 1);
    }
}

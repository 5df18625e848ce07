/*
 * Clears the quest that opening the list completes. With the tutorials skipped, it reaches the
 * farm and takes the first quest of type 23 from the static data. It then opens the quest list and
 * that quest's detail, and checks the coin and xp reward and the quest's progress afterwards.
 */
package com.quatera.android.alice.gameobject.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Quest;

import org.junit.Test;

import phone.PhoneTest;

/** The quest list, a quest's detail and its clearing, on the phone stand-in. */
public class QuestSceneTest extends PhoneTest {
    @Test
    public void openingTheListClearsTheListQuestAndPaysItsReward() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 30));
        RootStage root = phone.rootStage();
        UserData user = root.userData;
        // All three tutorial counters at 100 treat the player as past the tutorials, so the farm
        // takes taps at once.
        user.tutorial = user.tutorial2 = user.tutorial3 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("touch \"quest_icon", 60));
        Quest quest = root.dataHolders.questHolder.findByType(23).get(0);
        int coin = user.coin;
        String list = phone.step("tap quest_icon");
        assertTrue(list, list.startsWith("scenes: QuestScene"));
        String name = quest.getName(root);
        String cleared = phone.step("tap " + name);
        assertTrue(cleared, cleared.contains("QuestDetail QuestScene"));
        assertTrue(cleared.contains("text \"" + quest.getDesc(root) + "\""));
        assertTrue(cleared.contains("text \"Quest complete!\""));
        assertEquals(coin + quest.coin, user.coin);
        // xp is compared with the reward alone, so this holds only for a player who starts at 0
        // xp.
        assertEquals(quest.xp, user.xp);
        assertTrue(user.findQuestProgress(quest) < 0);
    }
}

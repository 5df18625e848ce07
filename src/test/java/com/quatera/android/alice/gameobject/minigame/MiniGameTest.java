package com.quatera.android.alice.gameobject.minigame;

import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import phone.PhoneTest;

/** The card mini game from the farm: help, stage, a round played out, result, back to the farm. */
public class MiniGameTest extends PhoneTest {

    private static List<String> spots(String screen, String label) {
        List<String> at = new ArrayList<>();
        Matcher m = Pattern.compile("touch \"" + label + "\" @(\\d+),(\\d+)").matcher(screen);
        while (m.find()) {
            at.add(m.group(1) + " " + m.group(2));
        }
        return at;
    }

    @Test
    public void playARoundAndGiveUp() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        phone.run(2);
        for (int id : rs.dataHolders.foodHolder.findAll().keySet()) {
            rs.userData.addFood(id, 10);
        }
        String screen = phone.step("tap mini_game");
        // the help opens on the first visit; its right arrow turns the pages up to the last one
        assertTrue(screen, screen.startsWith("scenes: MiniGameHelpScene") && screen.contains("\"1/4\""));
        for (int page = 0; page < 3; page++) {
            List<String> keys = spots(screen, "new_key");
            screen = phone.step("tap " + keys.get(0));
        }
        assertTrue(screen, screen.contains("\"4/4\""));
        screen = phone.step("tap " + rs.localizableUtil.getText("button1_OK", ""));
        assertTrue(screen, screen.startsWith("scenes: MiniGameTitleScene"));
        screen = phone.step("tap play");
        assertTrue(screen, screen.startsWith("scenes: StageSelectionScene"));
        screen = phone.step("tap card_hatter");
        assertTrue(screen, screen.startsWith("scenes: StageDetailScene"));
        screen = phone.step("tap " + rs.localizableUtil.getText("mini_text59", ""));
        assertTrue(screen, screen.startsWith("scenes: MiniGamePlayScene"));

        // turn the cards over in turn, tapping on through each message, until the round ends
        screen = phone.step("tap 568 320");
        List<String> cards = spots(phone.step("wait 3"), "icon_back");
        assertTrue(cards.size() >= 20);
        for (int i = 0, card = 0; i < 200 && screen.startsWith("scenes: MiniGamePlayScene"); i++) {
            screen = phone.step("tap " + (screen.contains("touch \"Actor\"") ? "568 320" : cards.get(card++ % cards.size())));
        }
        assertTrue(screen, screen.startsWith("scenes: FinishScene"));
        screen = phone.step("tap 568 320");
        assertTrue(screen, screen.startsWith("scenes: ResultScene"));
        // the result's button (under the rewards) leads on: after a lost round, the retry offer
        screen = phone.step("tap 568 479");
        if (screen.startsWith("scenes: RetryScene")) {
            assertTrue(screen, screen.contains("touch \"" + rs.localizableUtil.getText("new_mini_text12", "") + "\""));
            screen = phone.step("tap " + rs.localizableUtil.getText("mini_text4", ""));
        }
        assertTrue(phone.waitFor("scenes: FarmScene", 10));
    }
}

/*
 * Opens the picture book from the farm menu and reads its first chapter, using the text readout
 * after each step to find what to tap and to check the page labels shown.
 */
package com.quatera.android.alice.gameobject.book;

import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;

import org.junit.Test;

import phone.PhoneTest;

/** The picture book from the main menu: 12 chapters, a locked one refused, chapter 1 read page by page. */
public class BookTest extends PhoneTest {

    @Test
    public void readChapterOne() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        // With the tutorials done, play leads straight to the farm; level 10 decides which
        // chapters are open.
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        rs.userData.lv = 10;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        phone.step("wait 2");
        phone.step("tap menu_icon");
        // The menu entry is found by its localized label, so the test works in any language.
        String screen = phone.step("tap " + rs.localizableUtil.getText("menu1text1", ""));
        assertTrue(screen, screen.startsWith("scenes: ChapterSelectScene") && screen.contains("touch \"12\""));
        // at level 10 chapters 1..5 are open: 6 is refused
        screen = phone.step("tap 6");
        assertTrue(screen, screen.startsWith("scenes: MessageScene")
                && screen.contains(rs.localizableUtil.getText("n83content", "")));
        phone.step("tap OK");
        screen = phone.step("tap 1");
        // The first spread shows the labels of pages 1 and 2 of 4.
        assertTrue(screen, screen.startsWith("scenes: BookScene") && screen.contains("\"1/4\"") && screen.contains("\"2/4\""));
        // the right key turns the spread
        int x = 0, y = 0;
        // Each key's line ends with "@x,y"; the line with the largest x wins, so with keys at
        // @100,500 and @1000,500 the tap goes to 1000 500.
        for (String line : screen.split("\n")) {
            if (line.startsWith("touch \"new_key\"")) {
                String[] at = line.substring(line.indexOf('@') + 1).split(",");
                if (Integer.parseInt(at[0]) > x) {
                    x = Integer.parseInt(at[0]);
                    y = Integer.parseInt(at[1]);
                }
            }
        }
        screen = phone.step("tap " + x + " " + y);
        // After the turn the spread shows pages 3 and 4, and page 1 is gone.
        assertTrue(screen, screen.contains("\"3/4\"") && screen.contains("\"4/4\"") && !screen.contains("\"1/4\""));
        phone.step("tap exit_button");
        // The second exit leaves the chapter list as well, and the first line of the readout must
        // then be exactly the farm scene.
        screen = phone.step("tap exit_button");
        assertTrue(screen, screen.startsWith("scenes: FarmScene\n"));
    }
}

package com.quatera.android.alice.gameobject.gallery;

import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.Food;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import phone.PhoneTest;

/** The gallery's food tab lists every food, by its snack, and counts the ones bought. */
public class FoodTabTest extends PhoneTest {

    @Test
    public void foodTabListsFoods() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        // a player past the tutorials, whose farm shows its menu button
        rs.userData.tutorial = 100;
        rs.userData.tutorial2 = 100;
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 60));
        phone.step("wait 2");
        phone.step("tap menu_icon");
        String screen = phone.step("tap " + rs.localizableUtil.getText("menu1text7", ""));

        // the right key of the character tab turns to the food tab
        Matcher key = Pattern.compile("touch \"new_key\" @(\\d+),(\\d+)").matcher(screen);
        int x = -1, y = 0;
        while (key.find()) {
            if (Integer.parseInt(key.group(1)) > x) {
                x = Integer.parseInt(key.group(1));
                y = Integer.parseInt(key.group(2));
            }
        }
        screen = phone.step("tap " + x + " " + y);

        assertTrue(screen, screen.contains("\"" + rs.localizableUtil.getText("gal02", "") + "\""));
        int bought = 0;
        for (Food food : rs.dataHolders.foodHolder.findAll().values()) {
            bought += rs.userData.buyFlag.contains(food.id) ? 1 : 0;
        }
        assertTrue(bought > 0);
        assertTrue(screen, screen.contains("\"" + bought + "/" + rs.dataHolders.foodHolder.findAll().size() + "\""));
        // the first food in the market's order is shown selected, and its snack is its card
        Food first = null;
        for (Food food : rs.dataHolders.foodHolder.findAll().values()) {
            if (first == null || orders(rs, food) < orders(rs, first)) {
                first = food;
            }
        }
        assertTrue(screen, screen.contains("\"" + rs.dataHolders.marketSdHolder.findById(first.id).getName(rs) + "\""));
        assertTrue(screen, screen.contains("touch \"" + first.sprite_file.replace(".png", "") + "\""));
    }

    private static int orders(RootStage rs, Food food) {
        return rs.dataHolders.marketSdHolder.findById(food.id).orders;
    }
}

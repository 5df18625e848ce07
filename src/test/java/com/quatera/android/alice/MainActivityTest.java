/*
 * Drives the app through its start: each test calls steps on phone and checks the scene readout
 * that each step returns. The tests cover the logo and title, going on to the farm, closing from
 * the title, the alarms set on pause, the help web view, and a paid heart purchase that must fail
 * without granting anything.
 */
package com.quatera.android.alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quatera.android.alice.gameobject.RootStage;

import org.junit.Test;

import phone.PhoneTest;

/** The start (MainActivity and its ApplicationListener) on the phone stand-in. */
public class MainActivityTest extends PhoneTest {
    /**
     * Starts the app and waits, with a limit of 20, for the play button, so the calling test
     * begins on the title.
     */
    private RootStage title() {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 20));
        return phone.rootStage();
    }

    @Test
    public void startShowsLogoThenTitle() {
        assertTrue(phone.start().startsWith("scenes: LogoScene"));
        assertTrue(phone.waitFor("scenes: TitleScene", 20));
        // The game's logical width is fixed at 1136, whatever the screen size.
        assertEquals(1136, RootStage.GAME_WIDTH);
    }

    @Test
    public void playGoesOnToLoadingThenFarm() {
        title();
        phone.step("tap play");
        assertTrue(phone.waitFor("scenes: LoadingScene", 10));
        assertTrue(phone.waitFor("FarmScene", 20));
    }

    @Test
    public void backOnTitleClosesTheGame() {
        title();
        phone.step("back");
        assertTrue(phone.waitFor("the game is closed", 3));
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void pauseSchedulesNotificationsAndResumeStopsThem() {
        title();
        AlarmManager alarms = (AlarmManager) phone.activity().getSystemService(Context.ALARM_SERVICE);
        assertTrue(phone.step("pause").startsWith("home screen"));
        // Pausing leaves exactly one alarm set, and resuming must cancel it again.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(phone.step("resume").startsWith("scenes: TitleScene"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void helpShowsItsPageBelowTheTopBarUntilClosed() {
        title();
        String help = phone.step("tap help");
        assertTrue(help.startsWith("scenes: HelpScene"));
        assertTrue(help.contains("web view http://127.0.0.1:"));
        assertTrue(help.contains("/static/help_en.html"));
        // The web view is the frame's second child; its top margin of 76 keeps the page clear of
        // the game's top bar.
        WebView page = (WebView) phone.activity().frame.getChildAt(1);
        assertEquals(76, ((FrameLayout.LayoutParams) page.getLayoutParams()).topMargin);
        assertFalse(phone.step("back").contains("web view"));
        // Back removes the web view, so only the frame's first child remains.
        assertEquals(1, phone.activity().frame.getChildCount());
    }

    @Test
    public void aPaidPurchaseTheStoreDidNotSignIsRefused() {
        RootStage root = title();
        // Buys the first product listed among the hearts of type 1.
        String id = root.dataHolders.heartsHolder.findByType(1).get(0).product_id;
        int hearts = root.userData.heart, coins = root.userData.coin;
        final boolean[] failed = {false};
        phone.store.pay();
        root.userData.buyHeart(root, id, null, () -> failed[0] = true);
        assertTrue(phone.waitFor("store: buy paid", 3));
        // Gives the purchase's callbacks a second to run before the checks.
        phone.run(1);
        assertTrue(failed[0]);
        // The refused purchase must leave both hearts and coins exactly as they were before the
        // buy.
        assertEquals(hearts, root.userData.heart);
        assertEquals(coins, root.userData.coin);
    }
}

/*
 * Once the game is paused to the home screen, a pushed message's text must appear as notification
 * number 20000.
 */
package com.quatera.android.alice.framework.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.PhoneTest;

public class AliceGcmReceiverTest extends PhoneTest {
    @Test
    public void pushShowsItsTextAsNotification20000() {
        phone.start();
        assertTrue(phone.step("pause").startsWith("home screen"));
        assertTrue(phone.step("push Your roses are in bloom").contains("notification #20000 \"Your roses are in bloom\""));
    }
}

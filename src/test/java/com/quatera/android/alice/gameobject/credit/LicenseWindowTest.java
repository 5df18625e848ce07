package com.quatera.android.alice.gameobject.credit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.PhoneTest;

/** The credits' "source" label opens the licences of the libraries the app ships; BACK closes them. */
public class LicenseWindowTest extends PhoneTest {

    @Test
    public void creditsShowLicences() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        phone.step("tap poppin_logo");
        String screen = phone.step("tap source");
        assertTrue(screen, screen.startsWith("scenes: LicenseWindow CreditScene"));
        assertTrue(screen, screen.contains("libGDX"));
        assertTrue(screen, screen.contains("Apache License, Version 2.0"));
        screen = phone.step("back");
        assertTrue(screen, screen.startsWith("scenes: CreditScene"));
    }
}

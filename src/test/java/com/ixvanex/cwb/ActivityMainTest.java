/*
 * Starts ActivityMain under Robolectric and checks the screen texts, the saved support test and
 * the unit switch. write rewrites device files so that a test can change the temperature, and the
 * After hook puts the thermal zone back to 45000 for the next test.
 */
package com.ixvanex.cwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs inside the device stand-in of stubs/: 45 °C, 1200 MHz of 300-1800, -350000 µA.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    public static final String THERMAL = "/sys/class/thermal/thermal_zone0/temp";

    public static void write(String path, String text) throws IOException {
        FileWriter writer = new FileWriter(path);
        writer.write(text);
        writer.close();
    }

    static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Three seconds of main-looper time let the one-second tick run several times.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    @After
    public void restoreDevice() throws IOException {
        write(THERMAL, "45000\n");
    }

    @Test
    public void startShowsLiveGraphsAndSettings() {
        ActivityMain activity = start();
        FragmentDraw draw = activity.draw_frag;
        // 45000 in the thermal zone is millidegrees, so it reads as 45.
        assertEquals(" CPU temperature: 45°C", draw.temptext.getText().toString());
        assertEquals("46°C", draw.tempmaxtext.getText().toString());
        assertEquals(" CPU frequency: 1200mhz", draw.fretext.getText().toString());
        assertEquals("1800", draw.fremaxtext.getText().toString());
        // The current is divided by 1000 because testSupport saw that the magnitude of -350000
        // exceeds 10000.
        assertEquals(" Battery current: 350ma", draw.currenttext.getText().toString());
        assertTrue(draw.usagetext.getText().toString().endsWith("%"));
        // The test expects the slot just before point to hold the newest sample.
        assertEquals(45, draw.temps[draw.point - 1]);
        assertTrue(draw.point >= 3);
        assertTrue(activity.setting_frag.show.isShown());
    }

    @Test
    public void supportTestIsSavedOnceForLaterStarts() throws IOException {
        SharedPreferences prefs = start().mSharedPreferences;
        assertTrue(prefs.getBoolean("Tested_3.4", false));
        assertTrue(prefs.getBoolean("cputemp_support", false));
        assertTrue(prefs.getBoolean("issupport", false));
        assertTrue(prefs.getBoolean("batterycurrent_support", false));
        // 350000 is above the 10000 threshold, so conversion is marked.
        assertTrue(prefs.getBoolean("batterycurrent_convert", false));
        assertEquals("/sys/class/power_supply/battery/current_now", prefs.getString("batterycurrent_url", ""));

        // A later start keeps the saved result, though the thermal zone now gives no reading.
        write(THERMAL, "none");
        // Tested_3.4 is already set, so testSupport returns before reading the now unreadable
        // zone.
        assertTrue(start().mSharedPreferences.getBoolean("cputemp_support", false));

        // Clearing the preferences makes the test run again, this time with "none" in the zone, so
        // support comes out false.
        prefs.edit().clear().commit();
        ActivityMain activity = start();
        assertFalse(activity.mSharedPreferences.getBoolean("cputemp_support", true));
        assertFalse(activity.mSharedPreferences.getBoolean("issupport", true));
        // With temperature unsupported, the recording switch is expected to be hidden.
        assertEquals(View.GONE, activity.setting_frag.analyze.getVisibility());
    }

    @Test
    public void fahrenheitIsSavedAndShownAtOnce() {
        ActivityMain activity = start();
        activity.setting_frag.fer.performClick();
        assertFalse(activity.mSharedPreferences.getBoolean("IsCel", true));
        // 45*9/5+32 = 113, and it shows without waiting a second because the unit change runs a
        // tick at once.
        assertEquals(" CPU temperature: 113°F", activity.draw_frag.temptext.getText().toString());
        activity.setting_frag.cel.performClick();
        assertEquals(" CPU temperature: 45°C", activity.draw_frag.temptext.getText().toString());
    }
}

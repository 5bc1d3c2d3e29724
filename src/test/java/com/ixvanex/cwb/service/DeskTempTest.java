/*
 * Checks the DeskTemp overlay service through FragmentSetting's show and OverlayMove switches, a
 * sticky battery broadcast, and touch events sent straight to the floating text view. settings
 * finds FragmentSetting by its frame id, and touch builds a MotionEvent stamped with the current
 * uptime.
 */
package com.ixvanex.cwb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ixvanex.cwb.ActivityMain;
import com.ixvanex.cwb.FragmentSetting;
import com.ixvanex.cwb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs inside the device stand-in of stubs/, whose thermal zone gives 45 °C.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskTempTest {

    static FragmentSetting settings(ActivityMain activity) {
        return (FragmentSetting) activity.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
    }

    static void touch(DeskTemp desk, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The same time is used for the down and event times, and metaState 0 means no modifier
        // keys.
        desk.mFloatView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showSwitchStartsAndStopsTheOverlay() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentSetting setting = settings(activity);
        setting.show.performClick();
        // The switch saves show=true and starts the service.
        assertTrue(setting.mSharedPreferences.getBoolean("show", false));
        assertEquals(DeskTemp.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        ServiceController<DeskTemp> controller = Robolectric.buildService(DeskTemp.class).create();
        // One second of looper time lets the overlay take its first reading.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DeskTemp desk = controller.get();
        assertTrue(desk.mFloatLayout.isAttachedToWindow());
        // 45000 in the zone reads as 45°C.
        assertEquals("45°C", desk.mFloatView.getText().toString());

        setting.show.performClick();
        assertEquals(DeskTemp.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop request, so the test destroys its own instance and
        // idles the looper so the detach can run.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(desk.mFloatLayout.isAttachedToWindow());
    }

    @Test
    public void withoutCpuTemperatureTheOverlayEstimatesFromBattery() {
        // The battery temperature extra is in tenths of a degree, so 300 is 30.0 °C.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 300);
        SharedPreferences prefs = Robolectric.buildActivity(ActivityMain.class).setup().get().mSharedPreferences;
        // Marking CPU temperature unsupported makes the overlay fall back to the battery reading.
        prefs.edit().putBoolean("cputemp_support", false).commit();
        DeskTemp desk = Robolectric.buildService(DeskTemp.class).create().get();
        // The broadcast is sticky, so the overlay receives it even if it registers after the send.
        desk.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        String text = desk.mFloatView.getText().toString();
        // Only a lower bound is checked: the text must show at least 30°C.
        assertTrue(text, text.endsWith("°C") && Integer.parseInt(text.replace("°C", "")) >= 30);
    }

    @Test
    public void dragMovesAndSavesUnlessMoveIsOffAndLongClickOpensTheApp() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ServiceController<DeskTemp> controller = Robolectric.buildService(DeskTemp.class).create();
        DeskTemp desk = controller.get();
        // A drag from (100,100) to (130,150) moves the overlay by (30,50), and that position is
        // saved as x and y.
        touch(desk, MotionEvent.ACTION_DOWN, 100, 100);
        touch(desk, MotionEvent.ACTION_MOVE, 130, 150);
        touch(desk, MotionEvent.ACTION_UP, 130, 150);
        assertEquals(30, desk.mSharedPreferences.getInt("x", -1));
        assertEquals(50, desk.mSharedPreferences.getInt("y", -1));

        // Restored at the next start.
        controller.destroy();
        desk = Robolectric.buildService(DeskTemp.class).create().get();
        // The new instance is expected to place its view at the saved position.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) desk.mFloatLayout.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(50, params.y);

        // Clicking the switch turns OverlayMove off.
        settings(activity).overlay_move.performClick();
        assertFalse(settings(activity).mSharedPreferences.getBoolean("OverlayMove", true));
        touch(desk, MotionEvent.ACTION_DOWN, 100, 100);
        touch(desk, MotionEvent.ACTION_MOVE, 200, 200);
        touch(desk, MotionEvent.ACTION_UP, 200, 200);
        // With moving off, a drag of (100,100) leaves the saved x at 30.
        assertEquals(30, desk.mSharedPreferences.getInt("x", -1));

        desk.mFloatView.performLongClick();
        Intent started = shadowOf(desk).getNextStartedActivity();
        // A long click is expected to open ActivityMain.
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
    }
}

/*
 * Drives CpuTempService directly through Robolectric's ServiceController, advancing the main
 * looper by TICK per sample and rewriting the thermal zone between samples. It covers the
 * once-per-rise alarm notification, the recorded rows, the self-stop with both switches off, and
 * both foreground-app readers. Each test picks the reader by what it lets the shadow
 * ActivityManager or UsageStatsManager report.
 */
package com.ixvanex.cwb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvanex.cwb.ActivityMain;
import com.ixvanex.cwb.ActivityMainTest;
import com.ixvanex.cwb.FragmentSetting;
import com.ixvanex.util.TaskReaderFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Runs inside the device stand-in of stubs/, whose thermal zone gives 45 °C.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuTempServiceTest {
    static void writeTemp(String text) throws IOException {
        ActivityMainTest.write(ActivityMainTest.THERMAL, text);
    }

    static void tick() {
        // One TICK of looper time runs the sample that is due.
        ShadowLooper.idleMainLooper(CpuTempService.TICK, TimeUnit.MILLISECONDS);
    }

    @After
    public void restoreDevice() throws IOException {
        writeTemp("45000\n");
    }

    @Test
    public void alarmWarnsOnceWhileTheTemperatureIsAtTheLimit() throws IOException {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentSetting setting = DeskTempTest.settings(activity);
        // Recording is switched off so only the alarm runs, with the limit set to 44.
        setting.mSharedPreferences.edit().putBoolean("analyze", false).putInt("limitedTemp", 44).commit();
        setting.alarm.performClick();
        // The alarm switch starts the service; the test then builds its own instance to drive it.
        assertEquals(CpuTempService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        writeTemp("43000");
        Robolectric.buildService(CpuTempService.class).create().startCommand(0, 1);
        tick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 43 is below 44, so there is no notification.
        assertEquals(0, shadowOf(manager).size());

        writeTemp("44000");
        tick();
        // 44 reaches the limit, so one notification is posted.
        assertEquals(1, shadowOf(manager).size());
        manager.cancelAll();
        tick();
        // The reading is still 44 and alarmed is already set, so nothing new is posted after
        // cancelAll.
        assertEquals(0, shadowOf(manager).size());

        writeTemp("43000");
        tick();
        writeTemp("50000");
        tick();
        // Falling to 43 clears alarmed, so rising to 50 warns again.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void analyzeRecordsTheForegroundAppAndTemperature() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Play");
        FragmentSetting setting = DeskTempTest.settings(Robolectric.buildActivity(ActivityMain.class).setup().get());
        Context context = setting.getActivity();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Reader 1 now finds the game task.
        assertEquals(1, TaskReaderFactory.test(setting));
        setting.mSharedPreferences.edit().putBoolean("analyze", true).commit();

        Robolectric.buildService(CpuTempService.class).create().startCommand(0, 1);
        tick();
        SQLiteDatabase db = context.openOrCreateDatabase(CpuTempService.RECORD_DB, 0, null);
        Cursor cursor = db.rawQuery("SELECT app, temp FROM record", null);
        // One row comes from the sample posted at start and one from the next TICK.
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("com.example.game", cursor.getString(0));
        // 45000 millidegrees in the zone are stored as 45.
        assertEquals(45, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void withNeitherSwitchOnTheServiceStops() {
        Context context = Robolectric.buildActivity(ActivityMain.class).setup().get();
        context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("analyze", false).putBoolean("alarm", false).commit();
        ServiceController<CpuTempService> controller = Robolectric.buildService(CpuTempService.class).create().startCommand(0, 1);
        // With both switches off, onStartCommand stops the service before it opens the database.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void withoutAForegroundAppReaderRecordingFallsBackToOff() {
        FragmentSetting setting = DeskTempTest.settings(Robolectric.buildActivity(ActivityMain.class).setup().get());
        // Neither the shadow tasks nor any usage stats name an app, so no reader works.
        assertEquals(0, TaskReaderFactory.test(setting));
        setting.analyze.setChecked(false);
        setting.analyze.setChecked(true);
        // Turning recording on without a reader is expected to undo itself and save false.
        assertFalse(setting.analyze.isChecked());
        assertFalse(setting.mSharedPreferences.getBoolean("analyze", true));
    }

    @Test
    public void usageStatsNameTheForegroundAppWhenTasksCannot() {
        FragmentSetting setting = DeskTempTest.settings(Robolectric.buildActivity(ActivityMain.class).setup().get());
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) setting.getActivity().getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        for (String app : new String[] {"com.example.game", "com.example.mail"}) {
            // Both entries fall inside the one-minute window that reader 2 queries.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(app).setFirstTimeStamp(now - 30000).setLastTimeStamp(now - 1000)
                    .setLastTimeUsed(app.endsWith("mail") ? now - 2000 : now - 20000).build());
        }
        // No tasks are set, so reader 1 fails and reader 2 is chosen.
        assertEquals(2, TaskReaderFactory.test(setting));
        // mail was last used at now-2000, later than game at now-20000.
        assertEquals("com.example.mail", TaskReaderFactory.getTopApp(setting.getActivity()));
    }
}

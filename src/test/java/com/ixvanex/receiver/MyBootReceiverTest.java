/*
 * Checks that a boot broadcast, with both the "show" and "alarm" flags saved as true, starts
 * DeskTemp first, then CpuTempService, and no other service.
 */
package com.ixvanex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixvanex.cwb.service.CpuTempService;
import com.ixvanex.cwb.service.DeskTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyBootReceiverTest {

    @Test
    public void bootStartsWhatTheSavedSettingsName() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the receiver is sure to read both flags when the
        // broadcast arrives.
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("show", true).putBoolean("alarm", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only handed to the receiver once the main looper runs, so without this
        // step no service would have been started yet.
        ShadowLooper.idleMainLooper();
        // Each getNextStartedService call removes the oldest recorded start, so these two asserts
        // also fix the start order.
        assertEquals(DeskTemp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CpuTempService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A null here shows that exactly two services were started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

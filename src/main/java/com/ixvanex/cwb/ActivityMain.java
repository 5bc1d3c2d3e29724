/*
 * Runs the main screen: onCreate checks once what the device can report, loads those flags, and
 * adds FragmentDraw and FragmentSetting. When FragmentDraw reports that its view is ready, a
 * Runnable on the main-thread Handler samples temperature, CPU usage, cpu0 frequency and, if
 * supported, battery current. It does this every second and passes each sample to
 * FragmentDraw.refresh. A unit change in FragmentSetting runs one sample at once, and onDestroy
 * drops every pending tick.
 */
package com.ixvanex.cwb;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.FreReader;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.cpuUsageInfo;

import java.io.File;

/**
 * The start: the graphs above the settings, fed by a one-second tick once the graphs are made.
 */
public class ActivityMain extends AppCompatActivity {
    // Battery current files, tried in order by the support test.
    static final String[] CURRENT_URLS = {"/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/Battery/current_now"};

    FragmentDraw draw_frag;
    FragmentSetting setting_frag;
    public SharedPreferences mSharedPreferences;
    /**
     * Two usage samples: last is the previous read and tempUsageInfo is the object handed to the
     * next read; both start at zero.
     */
    cpuUsageInfo last = new cpuUsageInfo(0, 0), tempUsageInfo = new cpuUsageInfo(0, 0);
    private Handler handler = new Handler();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The float is truncated, e.g. 45.9 becomes 45; an unreadable zone gives 0.
            int temp = (int) CpuTempReaderFactory.getCpuTemp(ActivityMain.this);
            tempUsageInfo = CpuUsage.readUsage(tempUsageInfo);
            int usage = cpuUsageInfo.getUsage(last, tempUsageInfo);
            // Swap the two samples, as DeskTemp does.
            cpuUsageInfo temp3 = last;
            last = tempUsageInfo;
            tempUsageInfo = temp3;
            // kHz to MHz
            int fre = Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) / 1000;
            // These flags are loaded by StaticValues.readSupport in onCreate, after testSupport
            // has saved its results.
            if (StaticValues.IS_BATTERYCURRENT_SUPPORT) {
                int current = Integer.parseInt(FreReader.readFileByLines(new File(StaticValues.current_url)));
                // µA to mA
                if (StaticValues._convertToMillis) {
                    // E.g. -350000 becomes -350; integer division drops any remainder.
                    current /= 1000;
                }
                draw_frag.refresh(temp, usage, fre, current);
            } else {
                draw_frag.refresh(temp, usage, fre);
            }
            // Each run schedules the next one, so the chain continues until its callbacks are
            // removed.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: FragmentDraw needs its listener before its view is made.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        mSharedPreferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
        // testSupport must come before readSupport so that even the very first start reads its
        // results.
        testSupport();
        StaticValues.readSupport(mSharedPreferences);

        draw_frag = new FragmentDraw();
        draw_frag.setOnDrawViewInitFinish(new FragmentDraw.OnDrawViewInitFinish() {
            @Override
            public void initFinsih() {
                // Removing any pending tick first keeps a single chain, so a repeated init signal
                // can't double the sampling rate.
                handler.removeCallbacks(tick);
                handler.post(tick);
            }
        });
        setting_frag = new FragmentSetting();
        setting_frag.setOnRbCheckedListener(new FragmentSetting.OnRBCheckedListener() {
            @Override
            public void on_rb_checked() {
                // A sample now shows every temperature text in the new unit.
                handler.removeCallbacks(tick);
                // Calling run() directly also posts the next tick, which is why the pending one is
                // removed first.
                tick.run();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.draw_frame, draw_frag)
                .add(R.id.setting_frame, setting_frag)
                .commit();
    }

    /**
     * Runs once: whether the CPU temperature and which battery current file can be read, saved
     * for later starts, DeskTemp (cputemp_support) and FragmentSetting (issupport).
     */
    void testSupport() {
        // Once this marker is saved, later starts skip the test and keep the old results, even if
        // the device now reads differently.
        if (mSharedPreferences.getBoolean("Tested_3.4", false)) {
            return;
        }
        // getCpuTemp gives 0 when the zone can't be read or parsed, so any positive reading counts
        // as support.
        boolean cputemp = CpuTempReaderFactory.getCpuTemp(this) > 0;
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("Tested_3.4", true);
        mEditor.putBoolean("cputemp_support", cputemp);
        mEditor.putBoolean("issupport", cputemp);
        // The first file that parses wins; if none does, no batterycurrent key is written at all.
        for (String url : CURRENT_URLS) {
            try {
                // A missing file makes readFileByLines return null, and Integer.parseInt(null)
                // also throws NumberFormatException, so control falls through to the next file.
                int current = Integer.parseInt(FreReader.readFileByLines(new File(url)));
                mEditor.putBoolean("batterycurrent_support", true);
                // A phone draws no more than a few amperes: larger values are µA.
                mEditor.putBoolean("batterycurrent_convert", Math.abs(current) > 10000);
                mEditor.putString("batterycurrent_url", url);
                break;
            } catch (NumberFormatException e) {
                // not readable: try the next file
            }
        }
        // A single commit writes the marker together with all the results.
        mEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        draw_frag.show(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        draw_frag.show(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so none reaches the fragments after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public int getDialogTheme() {
        return R.style.Theme_AppCompat_Light_Dialog;
    }
}

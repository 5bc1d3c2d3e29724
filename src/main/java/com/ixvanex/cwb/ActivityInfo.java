/*
 * Reads /proc/cpuinfo once when the dialog is made, counting cores and taking the processor's
 * name, then reads cpu0's lowest and highest cpufreq limits. It formats all four values into the
 * cpu_info string of the shared text dialog.
 */
package com.ixvanex.cwb;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import com.ixvanex.util.FreReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The processor's name, cores and frequency range,
 * shown until it is cancelled by back or a touch outside.
 */
public class ActivityInfo extends AppCompatDialog {

    public ActivityInfo(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_dialog);
        setTitle(R.string.cpuinfo);
        String name = "";
        // Each core has its own block that starts with a processor line, so counting those lines
        // counts cores; the count stays 0 if the file can't be read.
        int cores = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("processor")) {
                    cores++;
                } else if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // Keeps the text after the first colon, so "Hardware\t: ABC" gives "ABC"; a
                    // later matching line replaces an earlier one.
                    name = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // kHz to MHz, as FragmentDraw reads them
        int fremax = Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) / 1000;
        // Only cpu0 is read, e.g. 300000 kHz gives 300; the format string takes the minimum before
        // the maximum.
        int fremin = Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"))) / 1000;
        ((TextView) findViewById(R.id.dialog_text)).setText(getContext().getString(R.string.cpu_info, name, cores, fremin, fremax));
    }
}

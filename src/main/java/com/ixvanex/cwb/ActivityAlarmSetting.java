/*
 * Shows the saved alarm limit in an edit field and, on OK, parses it and saves it as limitedTemp
 * in the same SharedPreferences file that CpuTempService reads at each start. Input that is not a
 * whole number keeps the old value and leaves the dialog open.
 */
package com.ixvanex.cwb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvanex.cwb.service.CpuTempService;

/**
 * Sets the CPU temperature, in °C, at which CpuTempService warns.
 */
public class ActivityAlarmSetting extends AppCompatDialog {
    public SharedPreferences mSharedPreferences;
    EditText alarm_temp;

    public ActivityAlarmSetting(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting_view);
        setTitle(R.string.alarm_setting);
        mSharedPreferences = getContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        alarm_temp = (EditText) findViewById(R.id.alarm_temp);
        // The int is turned into a String first, because setText with an int would look it up as a
        // string resource; with no limit saved yet this shows DEFAULT_LIMITED_TEMP, 39.
        alarm_temp.setText("" + mSharedPreferences.getInt("limitedTemp", CpuTempService.DEFAULT_LIMITED_TEMP));
        findViewById(R.id.alarm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int limitedTemp;
                try {
                    // Surrounding spaces are trimmed, so " 70 " parses as 70; an empty field or a
                    // decimal such as 70.5 throws.
                    limitedTemp = Integer.parseInt(alarm_temp.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), R.string.alarm_temp_invalid, Toast.LENGTH_SHORT).show();
                    // Returning here skips both the save and dismiss().
                    return;
                }
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putInt("limitedTemp", limitedTemp);
                // CpuTempService reads limitedTemp only in onStartCommand, so a running service
                // keeps its old limit until it is started again.
                mEditor.commit();
                dismiss();
            }
        });
    }
}

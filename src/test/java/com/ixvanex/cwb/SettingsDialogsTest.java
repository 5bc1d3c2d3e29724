/*
 * Opens the info, about and alarm dialogs through FragmentSetting's buttons, then checks the
 * latest dialog's text and how the alarm limit is saved.
 */
package com.ixvanex.cwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs inside the device stand-in of stubs/, whose cpu0 runs from 300 to 1800 MHz.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    static String dialogText() {
        // Info and about both use text_dialog, so the same view id reads either one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void infoAndAboutShowTheirContent() {
        FragmentSetting setting = Robolectric.buildActivity(ActivityMain.class).setup().get().setting_frag;
        setting.info.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActivityInfo);
        // cpu0's bounds are kept in kHz and divided by 1000 in ActivityInfo.
        assertTrue(dialogText(), dialogText().contains("Frequency: 300 - 1800 MHz"));

        setting.about.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActivityAbout);
        // The text is formed from app_name and the package's versionName.
        assertTrue(dialogText(), dialogText().startsWith("CPU Monitor 3.4\n"));
    }

    @Test
    public void alarmSettingSavesOnlyANumber() {
        FragmentSetting setting = Robolectric.buildActivity(ActivityMain.class).setup().get().setting_frag;
        setting.alarm_button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText temp = (EditText) dialog.findViewById(R.id.alarm_temp);
        // No limit has been saved yet, so the field shows DEFAULT_LIMITED_TEMP.
        assertEquals("39", temp.getText().toString());

        temp.setText("");
        // An empty field fails Integer.parseInt, so a toast appears, nothing is saved and the
        // dialog stays open.
        dialog.findViewById(R.id.alarm_ok).performClick();
        assertEquals("Enter a temperature in whole degrees", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.mSharedPreferences.contains("limitedTemp"));
        assertTrue(dialog.isShowing());

        temp.setText("70");
        // A valid number is committed and the dialog is dismissed.
        dialog.findViewById(R.id.alarm_ok).performClick();
        assertEquals(70, setting.mSharedPreferences.getInt("limitedTemp", 0));
        assertFalse(dialog.isShowing());
    }
}

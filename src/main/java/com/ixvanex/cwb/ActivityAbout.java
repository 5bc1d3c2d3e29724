/*
 * Fills the shared text_dialog layout with the about_text string, formatted from the app name and
 * the versionName that the package manager reports for this package.
 */
package com.ixvanex.cwb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

/**
 * The app's name, its version from the manifest and what it does,
 * shown until it is cancelled by back or a touch outside.
 */
public class ActivityAbout extends AppCompatDialog {

    public ActivityAbout(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_dialog);
        setTitle(R.string.about);
        Context context = getContext();
        // Stays empty when this package can't be looked up, so the text is still shown, just
        // without a version.
        String version = "";
        try {
            // Flag 0 asks for no extra package details, since only versionName is needed.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.dialog_text)).setText(context.getString(R.string.about_text, context.getString(R.string.app_name), version));
    }
}

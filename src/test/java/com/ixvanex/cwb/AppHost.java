/*
 * print walks the window's view tree depth first, so the texts come out in layout order.
 */
package com.ixvanex.cwb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the start (not a test: its name keeps it out of the suite): builds
 * ActivityMain from the real manifest in Robolectric, lets its clock run a few seconds so the tick
 * reads the device, and prints the texts that the screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // An invisible or gone view ends the walk for its whole subtree, so its children are
        // skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

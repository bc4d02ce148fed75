/*
 * Boots the launcher activity through its full lifecycle under Robolectric, drains the main
 * looper, then writes the application class, the activity class and every visible non-empty text
 * to stdout. The texts are listed depth first, in child order, by a recursive walk from the
 * window's decor view.
 */
package com.galsalin.cash.rewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, on Robolectric: the launcher activity of AndroidManifest.xml
 * under the app's Application class, then prints the texts its screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows manifest
        // changes; with no launcher declared it is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException at once if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains work posted during start-up, such as listeners started in onCreate, before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + context.getClass().getSimpleName() + ", showing " + launcher.getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // Children print in index order, giving a top-to-bottom listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Finds the app's launcher activity through the package manager instead of naming it, then starts
 * it with the launcher intent. It advances the main looper's clock to check that the main screen
 * opens between 1.9 and 2.1 seconds, with the splash finishing.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_SplashScreenActivityTest {

    /** The launcher intent starts the splash; 2 s after the ad fails to load, the main screen opens. */
    @Test
    public void launcherOpensMainScreenAfterTwoSeconds() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.obnotra.screenshotcapture");
        // The first activity that resolves the launcher intent is taken, and get(0) throws if none
        // does.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Nothing has started at 1900 ms; 200 ms more (2100 ms in all) must start the main screen,
        // which brackets the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Prints which launcher class ran and what it opened, for the test output.
        System.out.println("Launcher " + launcher.getSimpleName() + " started " + next.getComponent().getClassName());
        assertEquals(SCREENTOUCH_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

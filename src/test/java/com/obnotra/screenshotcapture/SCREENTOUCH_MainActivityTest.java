/*
 * Points the main screen's two static folder paths into a temporary folder, builds the activity,
 * and checks that setup leaves both as directories. It then clicks each of three buttons and
 * checks which activity each one starts. The paths must be set before buildActivity, because the
 * directories are checked right after setup.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The main screen makes both folders, and each control opens its screen. */
    @Test
    public void controlsOpenTheirScreensAndFoldersExist() {
        SCREENTOUCH_MainActivity.pathofScreenShot = tmp.getRoot() + "/ScreenTouch/Screenshots";
        SCREENTOUCH_MainActivity.pathofScreenRecording = tmp.getRoot() + "/ScreenTouch/ScreenRecordings";
        Activity main = Robolectric.buildActivity(SCREENTOUCH_MainActivity.class).setup().get();

        assertTrue(new File(SCREENTOUCH_MainActivity.pathofScreenShot).isDirectory());
        assertTrue(new File(SCREENTOUCH_MainActivity.pathofScreenRecording).isDirectory());
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
        // getNextStartedActivity removes each started intent from the shadow's queue, so each loop
        // step sees only the intent its own click started.
        int[] ids = {R.id.btn_screenshot, R.id.btn_screenrecord, R.id.btn_mycreation};
        Class<?>[] screens = {SCREENTOUCH_ScreenShotActivity.class, SCREENTOUCH_ScreenRecordActivity.class,
                SCREENTOUCH_MyCreation.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(main.findViewById(ids[i]).performClick());
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

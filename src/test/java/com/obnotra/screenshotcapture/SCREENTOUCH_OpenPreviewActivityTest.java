/*
 * Tests the preview screen on a real PNG written by SCREENTOUCH_OpenOptionActivityTest.screenshot,
 * opened with a "CODE" extra. Before each test, setUp writes a fresh screenshot and sets the
 * static SCREENTOUCH_MyCreation.showAd to 0. The tests check that the image is shown and that
 * share hands out a content Uri another app can read. They also check that back and delete go to
 * the screen the code selects, and that delete removes the file.
 */
package com.obnotra.screenshotcapture;

import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenOptionActivityTest.assertShares;
import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenOptionActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class SCREENTOUCH_OpenPreviewActivityTest {

    private File shot;

    @Before
    public void setUp() throws Exception {
        shot = SCREENTOUCH_OpenOptionActivityTest.screenshot();
        // showAd is static and would keep its value between tests, so it is reset before each one.
        SCREENTOUCH_MyCreation.showAd = 0;
    }

    /**
     * code becomes the "CODE" extra; 1 is the value My Creation's cells send, and 0 marks any
     * other opener.
     */
    private SCREENTOUCH_OpenPreviewActivity open(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCREENTOUCH_OpenPreviewActivity.class)
                .putExtra("ImagePath", shot.getPath()).putExtra("CODE", code);
        return Robolectric.buildActivity(SCREENTOUCH_OpenPreviewActivity.class, intent).setup().get();
    }

    /** Shows the image, shares it, and back returns to the settings screen. */
    @Test
    public void showsSharesAndGoesBack() throws Exception {
        SCREENTOUCH_OpenPreviewActivity a = open(0);
        assertNotNull(((ImageView) a.findViewById(R.id.opa_screen_shot_image)).getDrawable());
        a.findViewById(R.id.share_image).performClick();
        assertShares(shadowOf(a).getNextStartedActivity(), shot);

        a.findViewById(R.id.back).performClick();
        opened(a, SCREENTOUCH_ScreenShotActivity.class);
        assertTrue(a.isFinishing());
    }

    /** Delete removes the file and returns to My Creation when opened from there ("CODE" 1), else to the settings screen. */
    @Test
    public void deleteReturnsWhereTheCodeSays() throws Exception {
        SCREENTOUCH_OpenPreviewActivity a = open(1);
        a.findViewById(R.id.delete_image).performClick();
        assertFalse(shot.exists());
        // With code 1, the delete must lead back to My Creation.
        opened(a, SCREENTOUCH_MyCreation.class);

        // The first delete removed the file, so a new screenshot is written at the same path
        // before the second screen opens.
        shot = SCREENTOUCH_OpenOptionActivityTest.screenshot();
        SCREENTOUCH_OpenPreviewActivity b = open(0);
        b.findViewById(R.id.delete_image).performClick();
        assertFalse(shot.exists());
        // With code 0, the same delete leads to the settings screen instead.
        opened(b, SCREENTOUCH_ScreenShotActivity.class);
    }
}

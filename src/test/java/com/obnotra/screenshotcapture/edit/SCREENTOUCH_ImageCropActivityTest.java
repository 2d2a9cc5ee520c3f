/*
 * Drives the crop screen from the edit screen. startCrop taps crop, takes the request the edit
 * screen started, builds the crop screen from it and drains the looper. The test first backs out
 * and delivers that result code, checking that the edit screen keeps its bitmap and drawable. It
 * then rotates, sets a crop window and saves, so the crop comes back through the static mBitmap
 * before RESULT_OK is delivered.
 */
package com.obnotra.screenshotcapture.edit;

import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest.idle;
import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest.next;
import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ImageCropActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The latest request is kept so its own intent is used when the result is delivered back.
     */
    IntentForResult req;

    SCREENTOUCH_ImageCropActivity startCrop(SCREENTOUCH_OpenEditActivity a) {
        a.findViewById(R.id.crop).performClick();
        req = next(a, SCREENTOUCH_ImageCropActivity.class);
        SCREENTOUCH_ImageCropActivity c = Robolectric.buildActivity(SCREENTOUCH_ImageCropActivity.class, req.intent).setup().get();
        idle();
        return c;
    }

    /** Back leaves the image as it was; rotate turns by 90 and save brings the crop window's crop back to the edit screen. */
    @Test
    public void cropRotatesAndSaveShowsTheCropOnTheEditScreen() throws Exception {
        SCREENTOUCH_OpenEditActivity a = SCREENTOUCH_OpenEditActivityTest.open(tmp.newFile("shot.png"));
        final ImageView img = a.findViewById(R.id.img);
        Bitmap before = SCREENTOUCH_OpenEditActivity.mBitmap;
        final Drawable shown = img.getDrawable();

        SCREENTOUCH_ImageCropActivity c = startCrop(a);
        c.findViewById(R.id.back).performClick();
        assertTrue(c.isFinishing());
        // Back's result code is delivered as it is, with no data.
        shadowOf(a).receiveResult(req.intent, shadowOf(c).getResultCode(), null);
        idle();
        assertSame(before, SCREENTOUCH_OpenEditActivity.mBitmap);
        assertSame(shown, img.getDrawable());

        c = startCrop(a);
        com.canhub.cropper.CropImageView view = (com.canhub.cropper.CropImageView)
                ((ViewGroup) c.findViewById(R.id.cropImageView)).getChildAt(0);
        c.findViewById(R.id.img_rotate).performClick();
        assertEquals(90, view.getRotatedDegrees());
        // The user draws a tall window on the turned (now tall) image; the crop comes back tall.
        view.setCropRect(new Rect(10, 20, 110, 220));
        // The window is read back from the view rather than reusing the rect passed in, and the
        // checks below compare against it.
        Rect window = view.getCropRect();
        c.findViewById(R.id.img_save_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Bitmap m = SCREENTOUCH_OpenEditActivity.mBitmap;
        // After the 90-degree turn the sides swap: the bitmap's width is the window's height and
        // its height the window's width.
        assertEquals(window.height(), m.getWidth());
        assertEquals(window.width(), m.getHeight());

        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        // The picture loads in the background, so the test waits until the drawable is replaced.
        waitFor(() -> img.getDrawable() != null && img.getDrawable() != shown);
        Drawable d = img.getDrawable();
        // The shown drawable must be about twice as tall as wide, within 0.02.
        assertEquals(2.0, (double) d.getIntrinsicHeight() / d.getIntrinsicWidth(), 0.02);
        SCREENTOUCH_OpenEditActivityTest.assertMainLayIsPicture(a);
    }
}

/*
 * Checks bitmapResize of the gallery crop screen by itself: it sets the static screen size in
 * SCREENTOUCH_Help and calls the method on a new activity that is not set up, using bitmaps of
 * given sizes.
 */
package com.obnotra.screenshotcapture.edit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.obnotra.screenshotcapture.SCREENTOUCH_Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ImageCropActivity2Test {

    Bitmap fit(int screenW, int screenH, int w, int h) {
        SCREENTOUCH_Help.width = screenW;
        SCREENTOUCH_Help.height = screenH;
        return Robolectric.buildActivity(SCREENTOUCH_ImageCropActivity2.class).get()
                .bitmapResize(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    /** The rule of the gallery crop's done (bitmapResize): every shape of crop fills the screen on one side and keeps its shape. */
    @Test
    public void bitmapResizeFitsEveryShapeToTheScreen() {
        // The side that limits fills the screen: 2000x1000 on 1080 wide scales by 0.54 to
        // 1080x540, and 1000x3000 on 1920 high gives 640x1920.
        assertSize(1080, 540, fit(1080, 1920, 2000, 1000));
        assertSize(640, 1920, fit(1080, 1920, 1000, 3000));
        assertSize(1080, 1200, fit(1080, 1920, 900, 1000));
        // Landscape screen: 1200x1000 limited by 1080 high scales by 1.08 to 1296x1080; 50x50
        // scales up to 1080x1080.
        assertSize(1296, 1080, fit(1920, 1080, 1200, 1000));
        assertSize(1080, 1080, fit(1080, 1920, 50, 50));
    }
}

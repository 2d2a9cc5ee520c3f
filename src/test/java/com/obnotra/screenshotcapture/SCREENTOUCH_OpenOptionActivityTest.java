package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class SCREENTOUCH_OpenOptionActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File shot;

    /** A saved screenshot. */
    static File screenshot(TemporaryFolder folder) throws Exception {
        File file = folder.newFile("Screenshot_01_02_03_04_05.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next screen opened, checked to be the given one. */
    static Intent opened(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Before
    public void setUp() throws Exception {
        shot = screenshot(folder);
    }

    private SCREENTOUCH_OpenOptionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCREENTOUCH_OpenOptionActivity.class)
                .putExtra("ImagePath", shot.getPath());
        return Robolectric.buildActivity(SCREENTOUCH_OpenOptionActivity.class, intent).setup().get();
    }

    /** J10: shows the screenshot; share sends it, edit opens the editor, done opens the preview. */
    @Test
    public void showsShareEditAndDone() {
        SCREENTOUCH_OpenOptionActivity a = open();
        assertNotNull(((ImageView) a.findViewById(R.id.ooa_screen_shot_image)).getDrawable());

        a.findViewById(R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shot.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        a.findViewById(R.id.edit).performClick();
        assertEquals(shot.getPath(), opened(a, SCREENTOUCH_OpenEditActivity.class).getStringExtra("ImagePath"));
        a.findViewById(R.id.img_save_image).performClick();
        assertEquals(shot.getPath(), opened(a, SCREENTOUCH_OpenPreviewActivity.class).getStringExtra("ImagePath"));
        assertTrue(a.isFinishing());
    }

    /** J10: delete removes the file and returns to the settings screen; deleting it again does nothing. */
    @Test
    public void deleteRemovesFileAndAgainDoesNothing() {
        SCREENTOUCH_OpenOptionActivity a = open();
        a.findViewById(R.id.delete).performClick();
        assertFalse(shot.exists());
        opened(a, SCREENTOUCH_ScreenShotActivity.class);

        a.findViewById(R.id.delete).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** J10: the back arrow and close both return to the settings screen. */
    @Test
    public void backAndCloseReturnToSettings() {
        for (int button : new int[]{R.id.back, R.id.close}) {
            SCREENTOUCH_OpenOptionActivity a = open();
            a.findViewById(button).performClick();
            opened(a, SCREENTOUCH_ScreenShotActivity.class);
            assertTrue(a.isFinishing());
        }
    }
}

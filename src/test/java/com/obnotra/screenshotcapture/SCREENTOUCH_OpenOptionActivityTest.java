package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class SCREENTOUCH_OpenOptionActivityTest {

    private File shot;

    private static Path storage;

    /** A file in the app's folder on external storage, where the app saves. The storage stays one folder
     *  for the whole run, as on a phone, since the share's FileProvider keeps the root it first saw. */
    static File saved(String folder, String name) throws Exception {
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        File dir = new File(Environment.getExternalStorageDirectory(), "ScreenTouch/" + folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A saved screenshot. */
    static File screenshot() throws Exception {
        File file = saved("Screenshots", "Screenshot_01_02_2026_03_04_05.png");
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

    /** The share offers a content Uri with read permission, through which another app reads the file. */
    static void assertShares(Intent share, File file) throws Exception {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Before
    public void setUp() throws Exception {
        shot = screenshot();
    }

    private SCREENTOUCH_OpenOptionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCREENTOUCH_OpenOptionActivity.class)
                .putExtra("ImagePath", shot.getPath());
        return Robolectric.buildActivity(SCREENTOUCH_OpenOptionActivity.class, intent).setup().get();
    }

    /** Shows the screenshot; share sends it, edit opens the editor, done opens the preview. */
    @Test
    public void showsShareEditAndDone() throws Exception {
        SCREENTOUCH_OpenOptionActivity a = open();
        assertNotNull(((ImageView) a.findViewById(R.id.ooa_screen_shot_image)).getDrawable());

        a.findViewById(R.id.share).performClick();
        assertShares(shadowOf(a).getNextStartedActivity(), shot);

        a.findViewById(R.id.edit).performClick();
        assertEquals(shot.getPath(), opened(a, SCREENTOUCH_OpenEditActivity.class).getStringExtra("ImagePath"));
        a.findViewById(R.id.img_save_image).performClick();
        assertEquals(shot.getPath(), opened(a, SCREENTOUCH_OpenPreviewActivity.class).getStringExtra("ImagePath"));
        assertTrue(a.isFinishing());
    }

    /** Delete removes the file and returns to the settings screen; deleting it again does nothing. */
    @Test
    public void deleteRemovesFileAndAgainDoesNothing() {
        SCREENTOUCH_OpenOptionActivity a = open();
        a.findViewById(R.id.delete).performClick();
        assertFalse(shot.exists());
        opened(a, SCREENTOUCH_ScreenShotActivity.class);

        a.findViewById(R.id.delete).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The back arrow and close both return to the settings screen. */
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

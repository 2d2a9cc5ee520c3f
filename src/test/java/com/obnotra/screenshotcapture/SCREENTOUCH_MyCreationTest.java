/*
 * Tests the My Creation screen, which lists the folders named by SCREENTOUCH_MainActivity's two
 * static paths. open sets both paths before building the activity and then idles the main looper,
 * so cells are counted only after posted work has run. tapAll clicks every cell of one list and
 * collects the path extra that each started intent carries. The first test compares those sets
 * with the files it wrote. The second checks that an empty folder and an absent folder both give
 * empty lists.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_MyCreationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity open(File shots, File records) {
        SCREENTOUCH_MainActivity.pathofScreenShot = shots.getPath();
        SCREENTOUCH_MainActivity.pathofScreenRecording = records.getPath();
        Activity creation = Robolectric.buildActivity(SCREENTOUCH_MyCreation.class).setup().get();
        // Runs whatever the activity posted to the main looper during setup; the child counts read
        // afterwards depend on it.
        shadowOf(Looper.getMainLooper()).idle();
        return creation;
    }

    /** Taps each of a tab's two cells; each opens screen with "CODE" 1; returns the paths under key. */
    private Set<String> tapAll(Activity creation, int list, Class<?> screen, String key) {
        RecyclerView cells = creation.findViewById(list);
        // getChildCount counts the views the RecyclerView has laid out, so this checks that the
        // two files appear as two cells.
        assertEquals(2, cells.getChildCount());
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            assertTrue(cells.getChildAt(i).performClick());
            Intent next = shadowOf(creation).getNextStartedActivity();
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // A set is used because the order of the cells is not checked, only which paths they
            // open.
            paths.add(next.getStringExtra(key));
            // getIntExtra defaults to 0, so a missing "CODE" extra fails this check instead of
            // passing.
            assertEquals(1, next.getIntExtra("CODE", 0));
        }
        return paths;
    }

    /** Two files per folder give two cells per tab; each tap opens the preview or player on its file. */
    @Test
    public void tabsListBothFoldersAndCellsOpenTheirFiles() throws Exception {
        File shots = tmp.newFolder("shots"), records = tmp.newFolder("records");
        Set<String> images = new HashSet<>(), videos = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The screenshot is a real 20x30 PNG, while the recording is an empty file; both kinds
            // still give two cells per tab.
            File image = new File(shots, "Screenshot_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            File video = new File(records, "Screenrecord_" + i + ".mp4");
            assertTrue(video.createNewFile());
            images.add(image.getPath());
            videos.add(video.getPath());
        }
        Activity creation = open(shots, records);

        assertEquals(images, tapAll(creation, R.id.screen_shot_list_recycle_view,
                SCREENTOUCH_OpenPreviewActivity.class, "ImagePath"));
        assertEquals(videos, tapAll(creation, R.id.screen_recording_list_recycle_view,
                SCREENTOUCH_ViewScreenRecordActivity.class, "videoPath"));
        // Clicking the recording tab must move the ViewPager to index 1, its second page.
        creation.findViewById(R.id.tab_recording).performClick();
        assertEquals(1, ((ViewPager) creation.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** An empty screenshot folder and a missing recording folder show no cells and nothing fails. */
    @Test
    public void emptyOrMissingFolderShowsNoCells() throws Exception {
        // "missing" is never created, so the recording path names a folder that does not exist.
        Activity creation = open(tmp.newFolder("empty"), new File(tmp.getRoot(), "missing"));
        creation.findViewById(R.id.tab_recording).performClick();
        // Idles again after the tab switch, so work it posted finishes before the child counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((RecyclerView) creation.findViewById(R.id.screen_shot_list_recycle_view)).getChildCount());
        assertEquals(0, ((RecyclerView) creation.findViewById(R.id.screen_recording_list_recycle_view)).getChildCount());
    }
}

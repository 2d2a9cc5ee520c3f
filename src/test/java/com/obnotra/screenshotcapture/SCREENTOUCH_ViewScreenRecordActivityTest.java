/*
 * Tests the recorded-video viewer, each test writing a small video file through the shared saved()
 * helper and opening the viewer on its path. The first test fakes the player being prepared to
 * check the times, seeking and pausing. It then tears the screen down and checks that nothing
 * stays scheduled on the main looper. The share and delete test opens with the "CODE" extra set to
 * 1, and the back test opens without it.
 */
package com.obnotra.screenshotcapture;

import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenOptionActivityTest.assertShares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ViewScreenRecordActivityTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        video = SCREENTOUCH_OpenOptionActivityTest.saved("ScreenRecordings", "Screenrecord_1700000000000.mp4");
        // A few bytes are written so the file exists with content before each test.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    private ActivityController<SCREENTOUCH_ViewScreenRecordActivity> build(boolean fromMyCreation) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SCREENTOUCH_ViewScreenRecordActivity.class)
                .putExtra("videoPath", video.getPath());
        // "CODE" is only added when fromMyCreation is true; without it the screen is opened as if
        // right after a recording.
        if (fromMyCreation) i.putExtra("CODE", 1);
        return Robolectric.buildActivity(SCREENTOUCH_ViewScreenRecordActivity.class, i).setup();
    }

    private SCREENTOUCH_ViewScreenRecordActivity open(boolean fromMyCreation) {
        return build(fromMyCreation).get();
    }

    private static String text(SCREENTOUCH_ViewScreenRecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Once prepared it plays with total and current time; the seek bar seeks; the pause button
     *  pauses and plays; the time stops being polled once the screen is gone. */
    @Test
    public void playsWithTimesSeekBarAndPause() {
        ActivityController<SCREENTOUCH_ViewScreenRecordActivity> screen = build(true);
        SCREENTOUCH_ViewScreenRecordActivity a = screen.get();
        VideoView view = a.findViewById(R.id.full_scree_video);
        ShadowVideoView player = shadowOf(view);
        assertEquals(video.getPath(), player.getVideoURIString());
        // There is no real media, so the duration is set on the shadow and the prepared listener
        // is called by hand, with a null player.
        player.setDuration(3725000);
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        // 3725000 ms is 1 h 2 min 5 s, giving "01:02:05", while position 0 shows "00:00" with no
        // hours part.
        assertEquals("01:02:05", text(a, R.id.time));
        assertEquals("00:00", text(a, R.id.time_current));

        SeekBar bar = a.findViewById(R.id.mediacontroller_progress);
        // The bar's maximum equals the duration in milliseconds, so its progress is a play
        // position in milliseconds.
        assertEquals(3725000, bar.getMax());
        bar.setProgress(65000);
        // Setting progress alone is not expected to seek, so the test ends a drag by hand and then
        // advances 10 ms for the posted time update; 65000 ms shows "01:05".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(65000, view.getCurrentPosition());
        assertEquals("01:05", text(a, R.id.time_current));

        a.findViewById(R.id.pause).performClick();
        assertFalse(view.isPlaying());
        a.findViewById(R.id.pause).performClick();
        assertTrue(view.isPlaying());

        // After destroy, advancing 20 ms and finding no next scheduled task (Duration.ZERO) means
        // the time update stopped posting itself again.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Share sends the video; delete removes it and leaves for My Creation; delete of a file already gone does nothing. */
    @Test
    public void shareAndDelete() throws Exception {
        SCREENTOUCH_ViewScreenRecordActivity a = open(true);
        a.findViewById(R.id.share_video).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("video/*", send.getType());
        assertShares(send, video);

        a.findViewById(R.id.delete_video).performClick();
        assertFalse(video.exists());
        assertEquals(SCREENTOUCH_MyCreation.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The file was deleted above, so this screen opens on a missing file; delete must then
        // start nothing and leave the screen open.
        SCREENTOUCH_ViewScreenRecordActivity again = open(true);
        again.findViewById(R.id.delete_video).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /** Opened after a recording (no "CODE"), back returns to the recording settings. */
    @Test
    public void backAfterRecordingGoesToRecordingSettings() {
        SCREENTOUCH_ViewScreenRecordActivity a = open(false);
        a.findViewById(R.id.back).performClick();
        assertEquals(SCREENTOUCH_ScreenRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}

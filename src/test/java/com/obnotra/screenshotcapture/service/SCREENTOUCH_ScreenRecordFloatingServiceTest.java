/*
 * Robolectric tests for the floating screen-recording service, driven as the app drives it. The
 * settings activity's toggle asks for projection consent, and the approved result starts the
 * service, which shows a foreground notification and an overlay widget. Tests then press the
 * widget or the notification's remote views. They read back the recorder shadow's state, the
 * "MainFragment" virtual display, the microphone mute and the timer text. Time moves only when the
 * main looper is idled, so timer assertions follow the idle durations exactly. setUp resets the
 * static paths and flags shared with the app before each test.
 */
package com.obnotra.screenshotcapture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotra.screenshotcapture.ProjectionGrant;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ScreenRecordActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ViewScreenRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ScreenRecordFloatingServiceTest {
    /**
     * Recordings are written here, so each test can check its own file names.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings activity; its own decor view is filtered out of windows() so that only the
     * service's overlays are counted.
     */
    private SCREENTOUCH_ScreenRecordActivity settings;
    /**
     * The projection data the consent result returns; the service's start intent must carry this
     * same object.
     */
    private Intent grant;

    /** A phone's recorder: prepare fails when the output file's folder is missing. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Only the parent folder is checked. A missing folder throws IOException through
            // prepare, like a failed prepare on a device, before the shadow's own prepare runs.
            if (!new File(getOutputPath()).getParentFile().isDirectory()) Recorder.<RuntimeException>raise(new IOException("no folder"));
            super.prepare();
        }

        /**
         * Rethrows a checked exception without declaring it. At the call site E is inferred as
         * RuntimeException, and the unchecked cast does nothing at run time, so the IOException
         * itself propagates.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            throw (E) e;
        }
    }

    @Before
    public void setUp() throws Exception {
        SCREENTOUCH_MainActivity.pathofScreenRecording = folder.getRoot().getPath();
        // A static flag on the service, set the same way before every test because statics outlive
        // a single test.
        SCREENTOUCH_ScreenRecordFloatingService.recordToggle = true;
        ShadowSettings.setCanDrawOverlays(true);
        // Pairs with the Compatibility.clearBehaviorChangeDelegate call in tearDown, which undoes
        // its behaviour-change setup after each test.
        ProjectionGrant.targetSdkRules();
        // Registers one back camera, id 0, whose only camcorder profile is 720p MPEG-4/H.264 at
        // 1280x720. This is the 720p band the bitrate assertion later refers to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                1, 1, 1280, 720, MediaRecorder.AudioEncoder.AAC, 1, 1, 1));
        // A fresh settings activity per test; its toggle is the only start path these tests use.
        settings = Robolectric.buildActivity(SCREENTOUCH_ScreenRecordActivity.class).setup().get();
        grant = ProjectionGrant.data();
    }

    @After
    public void tearDown() {
        Compatibility.clearBehaviorChangeDelegate();
    }

    /** As the app does it: the settings toggle asks for consent, the approved result starts the service. */
    private ServiceController<SCREENTOUCH_ScreenRecordFloatingService> startFromToggle() {
        // The first toggle click must ask for consent with the screenshot request code. Replying
        // RESULT_OK with grant makes the activity start the service.
        settings.findViewById(R.id.toggleButtonImage).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SCREENTOUCH_ScreenRecordActivity.REQUEST_SCREENSHOT, consent.requestCode);
        shadowOf(settings).receiveResult(consent.intent, Activity.RESULT_OK, grant);
        // Robolectric only records the started service, so the test builds it from that same
        // intent, with start flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c =
                Robolectric.buildService(SCREENTOUCH_ScreenRecordFloatingService.class, start).create().startCommand(0, 1);
        // Host limit: a phone's window manager shows an overlay window at once; Robolectric leaves it app-invisible.
        ((ViewRootImpl) windows().get(0).getParent()).dispatchAppVisibility(true);
        // Runs work posted for now without moving the clock, so the widget finishes settling
        // before the test continues.
        idle(0);
        return c;
    }

    /**
     * Copied so that removing the settings decor view leaves the shadow's own list intact. The
     * result holds the widget and, during a drag, the close target.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.remove(settings.getWindow().getDecorView());
        return views;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal, so the only durations that matter are wall time
        // between calls, as the tap loop's comment says.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Inflates the last foreground notification's RemoteViews and clicks one button. It then
     * advances 700 ms so the work the click posts runs, and that time counts toward the timer in
     * the tests.
     */
    private void tapNotification(ServiceController<?> c, int button) {
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        n.contentView.apply(app, null).findViewById(button).performClick();
        idle(700);
    }

    /**
     * Reads a private field declared directly on the service class by reflection. A misspelt name
     * throws NoSuchFieldException and fails the test.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = SCREENTOUCH_ScreenRecordFloatingService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns null when no display has that name, which is how the tests confirm the virtual
     * display was released.
     */
    private static Display display(String name) {
        for (Display d : ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if (d.getName().equals(name)) return d;
        }
        return null;
    }

    /** Consent result starts the service with the grant; foreground notification and visible widget. */
    @Test
    public void toggleStartsForegroundServiceWithGrantAndWidget() {
        // The start intent must carry the expected request code, RESULT_OK and the very grant
        // object from the consent result.
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        Intent start = c.getIntent();
        assertEquals(5469, start.getIntExtra("requestCode", 0));
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));
        assertEquals(grant, start.getParcelableExtra("data"));
        assertEquals(2, shadowOf(c.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        // Exactly one overlay while idle, the widget; the close target appears only during a drag.
        assertEquals(1, windows().size());
        assertEquals(View.VISIBLE, windows().get(0).getVisibility());
        assertNotNull(windows().get(0).findViewById(R.id.Logo_Icon));
    }

    /** Toggle off, the notification's close and dropping the widget on the close target each stop it. */
    @Test
    public void toggleOffNotificationCloseAndCloseTargetStopService() {
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        // The second toggle click calls stopService, which Robolectric only records. That is why
        // destroy is called by hand, and it must remove every overlay.
        settings.findViewById(R.id.toggleButtonImage).performClick();
        assertEquals(SCREENTOUCH_ScreenRecordFloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        c.destroy();
        assertTrue(windows().isEmpty());

        c = startFromToggle();
        // The notification's close stops the service itself and unchecks the static settings
        // toggle.
        tapNotification(c, R.id.close_sr_notification_service);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(SCREENTOUCH_ScreenRecordActivity.toggleButton.isChecked());
        c.destroy();
        assertTrue(windows().isEmpty());

        c = startFromToggle();
        // The real screen size locates the drop point: 20 px left of centre and 200 px above the
        // bottom edge, where the close target is expected.
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        View logo = windows().get(0).findViewById(R.id.Logo_Icon);
        // Pressing the widget adds the close target as a second window.
        touch(logo, MotionEvent.ACTION_DOWN, 0, 100);
        assertEquals(2, windows().size());
        touch(logo, MotionEvent.ACTION_MOVE, size.x / 2 - 20, size.y - 200);
        touch(logo, MotionEvent.ACTION_UP, size.x / 2 - 20, size.y - 200);
        idle(0);
        // Dropping on the target removes both windows, and the service stops itself and unchecks
        // the toggle.
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(SCREENTOUCH_ScreenRecordActivity.toggleButton.isChecked());
        c.destroy();
    }

    /** Recording from the widget: chosen settings reach the recorder; timer runs and pauses; stop opens the viewer. */
    @Test
    public void widgetRecordsWithChosenSettingsPausesAndStopOpensViewer() throws Exception {
        // Each pair is a spinner id and an entry position. What the positions stand for shows in
        // the recorder assertions below: 60 fps, 160000 audio bitrate, 48000 Hz and 2 channels.
        int[][] choices = {{R.id.screen_recording_quality, 2}, {R.id.video_bitrate, 6}, {R.id.video_frame_rate, 3},
                {R.id.audio_bitrate, 1}, {R.id.audio_sample_rate, 8}, {R.id.audio_channel, 1}};
        for (int[] choice : choices) ((Spinner) settings.findViewById(choice[0])).setSelection(choice[1]);
        // The switch click and the idle run before the service starts, so any work they post has
        // finished before the service reads the settings.
        settings.findViewById(R.id.screenshot_sound).performClick();
        idle(100);
        SCREENTOUCH_ScreenRecordFloatingService service = startFromToggle().get();
        View widget = windows().get(0);
        View logo = widget.findViewById(R.id.Logo_Icon), start = widget.findViewById(R.id.start_screen_recording);
        // A tap is a press under 250 ms of wall time; a cold host JVM can make the first one slower. A slow one only snaps.
        for (int k = 0; k < 3 && start.getVisibility() != View.VISIBLE; k++) {
            touch(logo, MotionEvent.ACTION_DOWN, 0, 100);
            touch(logo, MotionEvent.ACTION_UP, 0, 100);
            idle(0);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        // The recorder is private to the service, so it is read through field().
        MediaRecorder recorder = (MediaRecorder) field(service, "mMediaRecorder");
        ShadowMediaRecorder rec = shadowOf(recorder);
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // The file must be named Screenrecord_ followed by digits and .mp4, inside the folder set
        // in setUp.
        assertTrue(rec.getOutputPath(), rec.getOutputPath().matches(folder.getRoot().getPath() + "/Screenrecord_\\d+\\.mp4"));
        // The video is sized to the real screen size, not to a camcorder profile.
        assertEquals(size.x, rec.getVideoWidth());
        assertEquals(size.y, rec.getVideoHeight());
        assertEquals(60, rec.getVideoFrameRate());
        assertEquals(5000000, rec.getVideoEncodingBitRate()); // 10000 kbps lies in the 720p band, lowered to 5000
        assertEquals(160000, rec.getAudioEncodingBitRate());
        assertEquals(48000, rec.getAudioSamplingRate());
        assertEquals(2, rec.getAudioChannels());
        // Microphone audio and surface video are used, and the microphone is muted during
        // recording. It must be unmuted again after stopping.
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        assertEquals(MediaRecorder.VideoSource.SURFACE, rec.getVideoSource());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute());
        Point mirrored = new Point();
        // The virtual display named "MainFragment" mirrors the screen at its real size while
        // recording.
        display("MainFragment").getRealSize(mirrored);
        assertEquals(size, mirrored);

        TextView timer = widget.findViewById(R.id.timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The clock advances only by idling, so the timer text follows looper time. While paused,
        // the 10 s idle leaves it at 00:03.
        idle(3500);
        assertEquals("00:03", timer.getText().toString());
        View pause = widget.findViewById(R.id.play_pause_recording);
        pause.performClick();
        idle(10000);
        assertEquals("00:03", timer.getText().toString());
        pause.performClick();
        idle(2600);
        assertEquals("00:05", timer.getText().toString()); // the 10 s paused don't count

        // Pressing start again stops the recording: the recorder is released, the microphone
        // unmuted, the mirror display removed and the viewer opened on the same output path.
        start.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertFalse("the microphone is given back", audio.isMicrophoneMute());
        assertNull(display("MainFragment"));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(SCREENTOUCH_ViewScreenRecordActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(rec.getOutputPath(), viewer.getStringExtra("videoPath"));
    }

    /**
     * Recording from the notification, after the settings screen's floating switch (widget hidden) sent the
     * running service a start command without the projection extras: the grant must survive it.
     */
    @Test
    public void notificationRecordsAfterFloatingSwitchHidWidget() throws Exception {
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        // The floating switch sends the running service a second start command. It is delivered to
        // the same instance with start id 2, and the grant must still be usable after it.
        settings.findViewById(R.id.show_display_floating).performClick();
        c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        View widget = windows().get(0);
        // The widget is hidden but stays attached, so its timer can still be read.
        assertEquals(View.INVISIBLE, widget.getVisibility());

        tapNotification(c, R.id.screen_shot_notification);
        MediaRecorder recorder = (MediaRecorder) field(c.get(), "mMediaRecorder");
        ShadowMediaRecorder rec = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // With no spinner choices made, this is the video bitrate the recorder gets.
        assertEquals(25000000, rec.getVideoEncodingBitRate());
        TextView timer = widget.findViewById(R.id.timer);
        idle(3000);
        tapNotification(c, R.id.setting_notification);
        idle(10000);
        tapNotification(c, R.id.setting_notification);
        assertEquals("00:03", timer.getText().toString()); // 3.7 s recorded; the 10.7 s paused don't count

        // A second record tap stops the recording and opens the viewer with the recorder's output
        // path.
        tapNotification(c, R.id.screen_shot_notification);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertEquals(rec.getOutputPath(), shadowOf(app).getNextStartedActivity().getStringExtra("videoPath"));
    }

    /** After a recording stopped while paused, the next one's pause pauses; after a close
     *  mid-recording, the next service's first start records. */
    @Test
    public void nextRecordingStartsUnpausedAndNextServiceStartsIdle() throws Exception {
        // Record, pause, stop while paused, record again, then pause. The play icon and the frozen
        // timer show that the second recording began unpaused, so its pause took effect.
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        tapNotification(c, R.id.screen_shot_notification);
        tapNotification(c, R.id.setting_notification);
        tapNotification(c, R.id.screen_shot_notification);
        tapNotification(c, R.id.screen_shot_notification);
        tapNotification(c, R.id.setting_notification);
        View widget = windows().get(0);
        assertEquals(R.drawable.play_img, shadowOf(((ImageView) widget.findViewById(R.id.play_pause_recording)).getDrawable()).getCreatedFromResId());
        TextView timer = widget.findViewById(R.id.timer);
        String paused = timer.getText().toString();
        idle(3000);
        assertEquals(paused, timer.getText().toString());

        // Closing while a recording is paused, and then starting a new service, must leave no
        // state that keeps the first record tap from recording.
        tapNotification(c, R.id.close_sr_notification_service);
        c.destroy();
        c = startFromToggle();
        tapNotification(c, R.id.screen_shot_notification);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field(c.get(), "mMediaRecorder")).getState());
    }

    /** A recorder that can't be prepared says so and leaves the widget idle, holding no capture; the next start records. */
    @Test
    @Config(shadows = Recorder.class)
    public void recordingThatCannotStartSaysSoAndNextStartRecords() throws Exception {
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        // Pointing at a missing subfolder after the service started makes the Recorder shadow's
        // prepare throw on the next record tap.
        SCREENTOUCH_MainActivity.pathofScreenRecording = folder.getRoot().getPath() + "/gone";
        tapNotification(c, R.id.screen_shot_notification);
        assertEquals("Recording could not start", ShadowToast.getTextOfLatestToast());
        // The projection is let go after the failure, and the widget keeps its idle look: hidden
        // timer, default logo.
        assertNull(field(c.get(), "mMediaProjection"));
        View widget = windows().get(0);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.timer).getVisibility());
        assertEquals(R.drawable.video_floting_btn, shadowOf(((ImageView) widget.findViewById(R.id.Logo_Icon)).getDrawable()).getCreatedFromResId());

        // With the folder restored, the very next tap records, so the failure left no stuck state.
        SCREENTOUCH_MainActivity.pathofScreenRecording = folder.getRoot().getPath();
        tapNotification(c, R.id.screen_shot_notification);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field(c.get(), "mMediaRecorder")).getState());
    }

    /** The system ending the capture, while recording and while paused, ends the recording as the stop does. */
    @Test
    public void systemStopEndsRecordingAsStopDoes() throws Exception {
        ServiceController<SCREENTOUCH_ScreenRecordFloatingService> c = startFromToggle();
        View widget = windows().get(0);
        // Runs the same checks for a system stop during recording and again during a pause.
        for (boolean paused : new boolean[]{false, true}) {
            tapNotification(c, R.id.screen_shot_notification);
            if (paused) tapNotification(c, R.id.setting_notification);
            ShadowMediaRecorder rec = shadowOf((MediaRecorder) field(c.get(), "mMediaRecorder"));
            // Ends the capture from the system side. Idling then runs whatever the service posts
            // in reaction.
            ProjectionGrant.stopFromSystem();
            idle(0);
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
            // isRunning is false afterwards, and the notification's record button shows its idle
            // icon again.
            assertFalse((Boolean) field(c.get(), "isRunning"));
            assertEquals(View.INVISIBLE, widget.findViewById(R.id.timer).getVisibility());
            assertEquals(R.drawable.video_floting_btn, shadowOf(((ImageView) widget.findViewById(R.id.Logo_Icon)).getDrawable()).getCreatedFromResId());
            View shown = shadowOf(c.get()).getLastForegroundNotification().contentView.apply(app, null);
            assertEquals(R.drawable.effect_notification_sr, shadowOf(((ImageView) shown.findViewById(R.id.screen_shot_notification)).getDrawable()).getCreatedFromResId());
            assertEquals(rec.getOutputPath(), shadowOf(app).getNextStartedActivity().getStringExtra("videoPath"));
        }
        // After two system stops, a new record tap still reaches the recording state.
        tapNotification(c, R.id.screen_shot_notification);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field(c.get(), "mMediaRecorder")).getState());
    }
}

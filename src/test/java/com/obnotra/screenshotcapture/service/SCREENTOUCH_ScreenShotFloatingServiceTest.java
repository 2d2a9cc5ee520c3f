/*
 * Robolectric tests for the floating screenshot service, started directly with the projection
 * extras "resultcode" and "intentdata". Two shadows stand in for device behaviour. Reader keeps
 * the surface of the ImageReader the virtual display draws into, so a test can post a frame. Frame
 * gives each image one RGBA plane, optionally with padded rows. A capture is triggered by a tap,
 * the notification or a shake; it hides the button, and 400 ms later a "screen-mirror" display
 * appears. Posting a canvas to Reader.surface then delivers the frame, which the service saves
 * into the temp folder before opening the chosen screen. Settings are read from the "SETTINGCODE"
 * preferences, and setUp resets the shadows' statics.
 */
package com.obnotra.screenshotcapture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnotra.screenshotcapture.ProjectionGrant;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenPreviewActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ScreenShotActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SCREENTOUCH_ScreenShotFloatingServiceTest.Reader.class, SCREENTOUCH_ScreenShotFloatingServiceTest.Frame.class})
public class SCREENTOUCH_ScreenShotFloatingServiceTest {

    /** Keeps the surface the virtual display draws into, to post a frame as a phone would. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        /**
         * Static so the test can reach it. It is null until the service creates its reader, which
         * assertCaptureStarts uses to show nothing was created before the delay.
         */
        static Surface surface;

        @Implementation
        protected Surface nativeGetSurface() {
            // The shadow's surface is returned unchanged; it is only remembered.
            return surface = super.nativeGetSurface();
        }
    }

    /** Gives a frame the RGBA plane a phone's ImageReader holds (LEGACY graphics has none), its rows
     *  padded by {@code padding} pixels as some phones do. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        static int padding;
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int planes, int format, long usage) throws Exception {
            // Builds one SurfacePlane through its private constructor from image, row stride in
            // bytes, pixel stride and buffer. With width 320 and padding 8, the row stride is 1312
            // bytes and the buffer is 1312 times the height.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> make = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            make.setAccessible(true);
            Object result = Array.newInstance(plane, 1);
            Array.set(result, 0, make.newInstance(image, (getWidth() + padding) * 4, 4, ByteBuffer.allocate((getWidth() + padding) * getHeight() * 4)));
            return result;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    // The preference file the settings are written to; mode 0 is private.
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGCODE", 0);
    // Filled in setUp with the default display's real size, the size a saved shot is expected to
    // have.
    private final Point size = new Point();
    private SCREENTOUCH_ScreenShotFloatingService service;
    private SCREENTOUCH_ScreenShotActivity settings;

    @Before
    public void setUp() {
        // Shots are saved here, so listFiles sees only this test's files.
        SCREENTOUCH_MainActivity.pathofScreenShot = folder.getRoot().getPath();
        // Both shadow statics outlive a test, so they are reset each time.
        Reader.surface = null;
        Frame.padding = 0;
        ShadowSettings.setCanDrawOverlays(true);
        ProjectionGrant.targetSdkRules();
        // Gives every media source an empty MediaInfo, so the shutter sound player can be prepared
        // and started under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        // An accelerometer must exist for the shake capture to register a listener.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        // The service runs while the settings screen's toggle is on; it turns the toggle off when it stops.
        prefs.edit().putBoolean("ToggleButtonValue", true).commit();
        settings = Robolectric.buildActivity(SCREENTOUCH_ScreenShotActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Compatibility.clearBehaviorChangeDelegate();
    }

    private void start() throws Exception {
        // The extras the service reads for the projection grant. Start flags 0 and start id 1
        // mimic a first start.
        Intent intent = new Intent(app, SCREENTOUCH_ScreenShotFloatingService.class)
                .putExtra("resultcode", Activity.RESULT_OK).putExtra("intentdata", ProjectionGrant.data());
        service = Robolectric.buildService(SCREENTOUCH_ScreenShotFloatingService.class, intent).create().startCommand(0, 1).get();
    }

    private void touch(int action, int x, int y) {
        // Event times of 0 do not matter here, because the tap check uses wall time.
        service.floatingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tapNotification(int id) {
        // Applying the RemoteViews into a throwaway FrameLayout gives real views that can be
        // clicked.
        shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        idle(0);
    }

    /** The button hides; 400 ms later a virtual display of the screen's real size mirrors the screen. */
    private void assertCaptureStarts() {
        assertEquals(View.GONE, service.collapsedView.getVisibility());
        // No surface exists yet, so the reader has not been created before the 400 ms pass.
        assertNull(Reader.surface);
        idle(400);
        Display[] displays = app.getSystemService(DisplayManager.class).getDisplays();
        // The mirror is taken to be the newest display, the last in the array.
        Display mirror = displays[displays.length - 1];
        assertEquals("screen-mirror", mirror.getName());
        Point mirrored = new Point();
        mirror.getRealSize(mirrored);
        assertEquals(size, mirrored);
    }

    /** A tap hides the button, plays the sound, takes one frame, crops the status bar, saves it in
     *  the chosen format and opens the chosen screen. */
    @Test
    public void tapTakesScreenshotInChosenFormatAndOpensIt() throws Exception {
        // PNG format, the preview screen and 24 status-bar rows to crop.
        prefs.edit().putString("FileFormatName", "PNG").putString("ScreenshotOpenOptionName", "Open Preview")
                .putInt("StatusBarValue", 24).commit();
        start();
        // A 100 ms real sleep between down and up makes the press long, so it only moves the
        // button.
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        Thread.sleep(100);
        touch(MotionEvent.ACTION_UP, 0, 100);
        idle(0);
        assertEquals("a long press only moves the button", View.VISIBLE, service.collapsedView.getVisibility());
        // A tap is a press under 100 ms of wall time; this host may add the close target slower.
        for (int i = 0; i < 5 && service.collapsedView.getVisibility() == View.VISIBLE; i++) {
            touch(MotionEvent.ACTION_DOWN, 0, 100);
            touch(MotionEvent.ACTION_UP, 0, 100);
            idle(0);
        }
        // With the sound setting left at its default, the shutter player reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mp).getState());
        assertCaptureStarts();

        // Locking and posting an empty canvas makes the virtual display deliver exactly one frame.
        Reader.surface.unlockCanvasAndPost(Reader.surface.lockCanvas(null));
        idle(0);
        File[] saved = folder.getRoot().listFiles();
        assertEquals(1, saved.length);
        // Nineteen digits or underscores follow "Screenshot_", and the extension matches the
        // chosen PNG format.
        assertTrue(saved[0].getName().matches("Screenshot_[0-9_]{19}\\.png"));
        assertEquals("\u0089PNG", new String(Files.readAllBytes(saved[0].toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
        // With a 24-row status bar, the height is size.y - 24 and the width stays size.x.
        assertEquals("status bar rows cropped", new Point(size.x, size.y - 24), new Point(shot.getWidth(), shot.getHeight()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SCREENTOUCH_OpenPreviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), opened.getStringExtra("ImagePath"));

        // About 600 ms after the save, the button is shown again.
        idle(600);
        assertEquals(View.VISIBLE, service.collapsedView.getVisibility());
    }

    /** The notification's capture action and a shake (when enabled) capture too; sound off plays nothing. */
    @Test
    public void notificationActionAndShakeCaptureSilently() throws Exception {
        // Sound off and shake on, so both non-tap triggers are checked without a player.
        prefs.edit().putBoolean("ScreenShotSoundValue", false).putBoolean("ShakeScreenShotValue", true).commit();
        start();
        tapNotification(R.id.screen_shot_notification);
        idle(700);
        assertCaptureStarts();

        // Clearing the surface lets assertCaptureStarts check a second, new capture.
        idle(600);
        Reader.surface = null;
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // A strong sideways reading of 60 alongside gravity on z is sent as one accelerometer
        // event.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{60f, 0f, 9.8f}).build());
        assertCaptureStarts();
        // With sound off, no player is ever created.
        assertNull(service.mp);
    }

    /** On a fresh install the status-bar switch shows on and the capture keeps the bar; a
     *  frame with padded rows is saved at the screen's width. */
    @Test
    public void freshInstallKeepsStatusBarAndDropsRowPadding() throws Exception {
        // No StatusBarValue pref is stored yet, and the switch shows on_btn.
        assertEquals(R.drawable.on_btn, shadowOf(((ImageView) settings.findViewById(R.id.hide_show_status_bar)).getDrawable()).getCreatedFromResId());
        // With 8 pixels of padding, each row of the frame is 8 pixels wider than the screen. The
        // saved image must still be exactly size.x wide, so the padding columns are dropped.
        Frame.padding = 8;
        start();
        tapNotification(R.id.screen_shot_notification);
        idle(1200); // the notification waits 700 ms, the capture 400 more
        Reader.surface.unlockCanvasAndPost(Reader.surface.lockCanvas(null));
        idle(0);
        Bitmap shot = BitmapFactory.decodeFile(folder.getRoot().listFiles()[0].getPath());
        assertEquals(size, new Point(shot.getWidth(), shot.getHeight()));
    }

    /** The button is hidden when the floating setting is off; the notification's close action stops the service. */
    @Test
    public void hiddenWhenFloatingOffAndClosedByNotification() throws Exception {
        prefs.edit().putBoolean("DisplayFloatingValue", false).commit();
        start();
        // The service is running, but its button is GONE.
        assertEquals(View.GONE, service.floatingView.getVisibility());
        tapNotification(R.id.close_ss_notification_service);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing from the notification turns the stored toggle off.
        assertFalse(prefs.getBoolean("ToggleButtonValue", true));
    }

    /** Dropping the button on the close target removes it and stops the service. */
    @Test
    public void droppingButtonOnCloseTargetStopsService() throws Exception {
        start();
        View button = service.floatingView;
        // Drags from the left edge to 20 px left of centre and 200 px above the bottom, then drops
        // there.
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        touch(MotionEvent.ACTION_MOVE, size.x / 2 - 20, size.y - 200);
        touch(MotionEvent.ACTION_UP, size.x / 2 - 20, size.y - 200);
        idle(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(button.isAttachedToWindow());
        // The shadow only records stopSelf, so onDestroy is called by hand; the stored toggle is
        // off afterwards.
        service.onDestroy();
        assertFalse(prefs.getBoolean("ToggleButtonValue", true));
    }
}

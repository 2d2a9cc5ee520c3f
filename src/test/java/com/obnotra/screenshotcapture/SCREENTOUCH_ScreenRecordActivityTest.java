/*
 * Tests the screen-record settings screen. The first test sets seven spinners and two switches. It
 * checks what lands in the "SCREENRECORDSETTINGCODE" preferences, a position and a value for each
 * key, and that a second activity shows the same choices again. The second test answers the
 * screen-capture consent request the toggle makes, first refusing and then approving. setUp
 * reports overlay drawing as permitted before each test. image reads which drawable resource an
 * ImageView was created from, which is how the on and off states are told apart.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obnotra.screenshotcapture.service.SCREENTOUCH_ScreenRecordFloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ScreenRecordActivityTest {
    /**
     * SPINNERS and KEYS are parallel: KEYS[i] is the preference prefix for SPINNERS[i], saved as
     * KEYS[i] + "Position" and KEYS[i] + "Name".
     */
    private static final int[] SPINNERS = {R.id.screen_recording_quality, R.id.video_bitrate, R.id.video_frame_rate,
            R.id.video_frame_interval, R.id.audio_bitrate, R.id.audio_sample_rate, R.id.audio_channel};
    private static final String[] KEYS = {"ScreenRecordingQuality", "VideoBitrate", "VideoFrameRate",
            "VideoFrameInterval", "AudioBitrate", "AudioSampleRate", "AudioChannel"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The tests below run with overlay drawing reported as granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private SCREENTOUCH_ScreenRecordActivity open() {
        return Robolectric.buildActivity(SCREENTOUCH_ScreenRecordActivity.class).setup().get();
    }

    private static int image(Activity a, int id) {
        // The drawable's source resource id, such as R.drawable.off_btn, tells which state image a
        // control shows.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The two switches and seven spinners are saved (positions and the values the service reads) and shown again. */
    @Test
    public void switchesAndSpinnersAreSavedAndShownAgain() {
        SCREENTOUCH_ScreenRecordActivity a = open();
        // positions[i] and values[i] go with SPINNERS[i]. For example, position 3 in the quality
        // spinner must save 3 under "ScreenRecordingQualityPosition" and 1080 under
        // "ScreenRecordingQualityName".
        int[] positions = {3, 8, 5, 4, 4, 0, 1};
        int[] values = {1080, 16000, 120, 30, 400, 8000, 2};
        for (int i = 0; i < SPINNERS.length; i++) ((Spinner) a.findViewById(SPINNERS[i])).setSelection(positions[i]);
        // One click each must turn both switches off, since the saved booleans are then expected
        // to be false.
        a.findViewById(R.id.screenshot_sound).performClick();
        a.findViewById(R.id.show_display_floating).performClick();
        // Idles the main looper so work the selections and clicks queued runs before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences saved = app.getSharedPreferences("SCREENRECORDSETTINGCODE", 0);
        for (int i = 0; i < SPINNERS.length; i++) {
            // A default of -1 makes a missing key fail rather than match.
            assertEquals(KEYS[i], positions[i], saved.getInt(KEYS[i] + "Position", -1));
            assertEquals(KEYS[i], values[i], saved.getInt(KEYS[i] + "Name", -1));
        }
        // Reading with a default of true makes a missing key fail this false check.
        assertFalse(saved.getBoolean("ScreenRecordingAudio", true));
        assertFalse(saved.getBoolean("DisplayFloatingValue", true));

        SCREENTOUCH_ScreenRecordActivity again = open();
        for (int i = 0; i < SPINNERS.length; i++) {
            // getSelectedItem returns the item itself, so the value (e.g. 1080) is compared, not
            // the position.
            assertEquals(values[i], ((Spinner) again.findViewById(SPINNERS[i])).getSelectedItem());
        }
        assertEquals(R.drawable.off_btn, image(again, R.id.screenshot_sound));
        assertEquals(R.drawable.off_btn, image(again, R.id.show_display_floating));
    }

    /** Toggle: refused consent turns it back off; approved, it stays on and a new screen shows it without asking again. */
    @Test
    public void toggleFollowsConsentAndReopensWithoutAsking() throws Exception {
        SCREENTOUCH_ScreenRecordActivity a = open();
        // The click asks for screen-capture consent through startActivityForResult, which the test
        // answers directly.
        a.findViewById(R.id.toggleButtonImage).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // toggleButton is a static field read after the result. A refusal must uncheck it, start
        // no service and show off_btn_one.
        assertFalse(SCREENTOUCH_ScreenRecordActivity.toggleButton.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.off_btn_one, image(a, R.id.toggleButtonImage));

        a.findViewById(R.id.toggleButtonImage).performClick();
        consent = shadowOf(a).getNextStartedActivityForResult();
        // With RESULT_OK and the grant's data, the floating record service must be started.
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, ProjectionGrant.data());
        assertEquals(SCREENTOUCH_ScreenRecordFloatingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh activity must show the toggle checked with on_btn_one and queue no new consent
        // request.
        SCREENTOUCH_ScreenRecordActivity again = open();
        assertTrue(SCREENTOUCH_ScreenRecordActivity.toggleButton.isChecked());
        assertEquals(R.drawable.on_btn_one, image(again, R.id.toggleButtonImage));
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}

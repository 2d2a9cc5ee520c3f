/*
 * Robolectric tests for the screenshot settings screen, both built on open(), which runs the
 * screen to resumed and then drains the main looper so posted work has finished before any
 * assertion. The first test flips every switch, both spinners and the quality slider, and checks
 * what was written to the "SETTINGCODE" preferences. It then opens a second screen to check that
 * it reads those values back. The second test drives the capture toggle through the
 * overlay-permission and capture-consent requests and starts the floating service from the intent
 * the screen produced. It then stops the service and checks that a refused consent starts nothing.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotra.screenshotcapture.service.SCREENTOUCH_ScreenShotFloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ScreenShotActivityTest {

    /**
     * The preferences are opened under the same name the screen saves to, with mode 0 (private),
     * so the assertions read exactly what the screen wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGCODE", 0);

    @Before
    public void setUp() {
        // StartService is static, so it can keep a value between test methods; resetting it makes
        // each test begin from 0.
        SCREENTOUCH_ScreenShotActivity.StartService = 0;
    }

    private SCREENTOUCH_ScreenShotActivity open() {
        // setup() runs create, start and resume in order, and idling the main looper afterwards
        // runs anything the screen posted during those steps.
        SCREENTOUCH_ScreenShotActivity a = Robolectric.buildActivity(SCREENTOUCH_ScreenShotActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Every switch, both spinners and the slider save to SETTINGCODE; a new screen shows them. */
    @Test
    public void settingsAreSavedAndShownAgain() {
        // With overlay drawing already allowed, opening the screen does not send the user to the
        // overlay settings, unlike in the second test.
        ShadowSettings.setCanDrawOverlays(true);
        SCREENTOUCH_ScreenShotActivity a = open();
        int[] switches = {R.id.screenshot_sound, R.id.shake_to_screen_shot, R.id.hide_show_status_bar, R.id.show_display_floating};
        // Each click flips one switch away from its default, so every expected saved value below
        // is the opposite of that switch's default.
        for (int id : switches) {
            a.findViewById(id).performClick();
        }
        ((Spinner) a.findViewById(R.id.open_option_spinner)).setSelection(2);
        ((Spinner) a.findViewById(R.id.file_format_spinner)).setSelection(1);
        ((SeekBar) a.findViewById(R.id.image_quality)).setProgress(30);
        shadowOf(Looper.getMainLooper()).idle();

        // Progress 30 on the slider is expected to be saved as quality 80 and shown as "80", so
        // the stored value is not the raw progress.
        assertFalse(prefs.getBoolean("ScreenShotSoundValue", true));
        assertTrue(prefs.getBoolean("ShakeScreenShotValue", false));
        assertFalse(prefs.getBoolean("StatusBarValueBool", true));
        // Turning the status bar off stores a positive height to crop, and turning it back on
        // stores 0, which is checked at the end.
        assertTrue("switching the status bar off crops its height", prefs.getInt("StatusBarValue", 0) > 0);
        assertFalse(prefs.getBoolean("DisplayFloatingValue", true));
        // Spinner position 2 of the open options is saved by name as "Open Preview", and position
        // 1 of the formats as "PNG".
        assertEquals("Open Preview", prefs.getString("ScreenshotOpenOptionName", null));
        assertEquals("PNG", prefs.getString("FileFormatName", null));
        assertEquals(80, prefs.getInt("ScreenshotQuality", 0));

        // The second screen has only the saved preferences to go on, so matching views prove the
        // settings persisted.
        SCREENTOUCH_ScreenShotActivity b = open();
        // Expected images are in the same order as switches: only shake-to-screenshot is on.
        int[] shown = {R.drawable.off_btn, R.drawable.on_btn, R.drawable.off_btn, R.drawable.off_btn};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(shown[i], shadowOf(((ImageView) b.findViewById(switches[i])).getDrawable()).getCreatedFromResId());
        }
        assertEquals(2, ((Spinner) b.findViewById(R.id.open_option_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) b.findViewById(R.id.file_format_spinner)).getSelectedItemPosition());
        assertEquals(30, ((SeekBar) b.findViewById(R.id.image_quality)).getProgress());
        assertEquals("80", ((TextView) b.findViewById(R.id.display_image_quality)).getText().toString());

        b.findViewById(R.id.hide_show_status_bar).performClick();
        assertEquals("switching the status bar on keeps it", 0, prefs.getInt("StatusBarValue", -1));
    }

    /** The toggle asks for the overlay permission and capture consent; the consent starts the
     *  service, which goes to the foreground with its notification and floating button; coming back from the
     *  overlay settings keeps it; toggle off stops it; a refused consent starts nothing. */
    @Test
    public void toggleStartsServiceWithConsentAndStopsIt() throws Exception {
        SCREENTOUCH_ScreenShotActivity a = open();
        ShadowActivity sa = shadowOf(a);
        // Without the overlay permission, opening the screen first starts the overlay settings for
        // a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sa.getNextStartedActivityForResult().intent.getAction());

        a.findViewById(R.id.toggleButtonImage).performClick();
        // One toggle click queues two requests: the capture consent first, then the overlay
        // settings again under the main activity's request code.
        ShadowActivity.IntentForResult consent = sa.getNextStartedActivityForResult();
        assertEquals(SCREENTOUCH_ScreenShotActivity.REQUEST_SCREENSHOT, consent.requestCode);
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, settings.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // The consent is answered before the settings come back canceled, and no stopped service
        // afterwards shows that returning from the settings does not undo the start.
        sa.receiveResult(consent.intent, Activity.RESULT_OK, ProjectionGrant.data());
        sa.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(SCREENTOUCH_ScreenShotActivity.toggleButton.isChecked());

        // The service intent carries the consent's result code under "resultcode" and its data
        // under "intentdata", and that data must still hold the projection binder.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SCREENTOUCH_ScreenShotFloatingService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("resultcode", 0));
        assertNotNull(((Intent) started.getParcelableExtra("intentdata")).getExtras().getBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION"));
        assertTrue(prefs.getBoolean("ToggleButtonValue", false));

        // The service is built from that same intent, then create and one start command (flags 0,
        // startId 1) run, as after a real startService.
        SCREENTOUCH_ScreenShotFloatingService s = Robolectric.buildService(SCREENTOUCH_ScreenShotFloatingService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(R.layout.screentouch_screenshot_notification_view, shadowOf(s).getLastForegroundNotification().contentView.getLayoutId());
        List<View> overlay = ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(WindowManager.class))).getViews();
        // The floating button is taken as the most recently added window view.
        View button = overlay.get(overlay.size() - 1);
        assertEquals(R.id.MainParentRelativeLayout, button.getId());
        assertEquals(View.VISIBLE, button.getVisibility());

        a.findViewById(R.id.toggleButtonImage).performClick();
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(prefs.getBoolean("ToggleButtonValue", true));

        // A third click queues the consent first; answering it canceled must leave the toggle
        // unchecked and the preference false.
        a.findViewById(R.id.toggleButtonImage).performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull("a refused consent starts nothing", shadowOf(app).getNextStartedService());
        assertFalse(SCREENTOUCH_ScreenShotActivity.toggleButton.isChecked());
        assertFalse(prefs.getBoolean("ToggleButtonValue", true));
    }
}

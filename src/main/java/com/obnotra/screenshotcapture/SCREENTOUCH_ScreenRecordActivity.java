/*
 * Runs the screen-recording settings screen. It restores one main toggle, two on/off images and
 * seven spinner choices from the "SCREENRECORDSETTINGCODE" preferences, and writes every change
 * back at once with commit(). onCreate asks for the overlay permission first, then binds views and
 * listeners, resizes views and loads a banner. Switching the main toggle on sets the static
 * StartService flag and opens the system screen-capture consent prompt. onActivityResult passes an
 * approved result to SCREENTOUCH_ScreenRecordFloatingService as extras, and switching the toggle
 * off stops that service.
 */
package com.obnotra.screenshotcapture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.obnotra.screenshotcapture.service.SCREENTOUCH_ScreenRecordFloatingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Implements OnItemSelectedListener so that one callback, onItemSelected, serves all seven
 * spinners and tells them apart by view id.
 */
public class SCREENTOUCH_ScreenRecordActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Static and assigned only in mediaProjection(), so it stays null until the main toggle has
     * been switched on at least once in this process.
     */
    public static MediaProjectionManager projectionManager;
    public static ImageView toggleImage;
    /**
     * Request code that lets onActivityResult tell the capture consent result apart from the
     * return from the overlay-permission settings screen.
     */
    public static int REQUEST_SCREENSHOT = 5469;
    public static ToggleButton toggleButton;
    /**
     * 1 while the main toggle is on and 0 otherwise. It lives only in memory, so it starts at 0 in
     * each new process even when the saved toggle value is true. The floating-display listener
     * restarts the service only when this is 1.
     */
    public static int StartService = 0;

    SharedPreferences screenRecordSettingValue;
    RelativeLayout relativeLayout;
    View views;
    ImageView floatingDisplay, screenRecordingAudio;
    boolean toggleChecked, audioRecordingEnabled, floatingDisplayEnabled;
    Spinner screenRecordingQualitySpinner, videoBitrateSpinner, videoFrameRateSpinner, videoFrameIntervalSpinner, audioBitrateSpinner, audioSampleRateSpinner, audioChannelSpinner;
    /**
     * Choice lists for the spinners. The saved "...Position" keys index into these arrays, so the
     * default positions in adapter() must stay below each array's length if entries are removed.
     */
    Integer[] screenRecordingQuality = {360, 480, 720, 1080};
    Integer[] videoBitrate = {800, 1200, 1600, 2000, 2500, 5000, 10000, 12000, 16000, 20000, 25000};
    Integer[] videoFrameRate = {15, 25, 30, 60, 90, 120};
    Integer[] videoFrameInterval = {1, 5, 10, 20, 30};
    Integer[] audioBitrate = {80, 160, 240, 320, 400};
    Integer[] audioSampleRate = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};
    Integer[] audioChannel = {1, 2};
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: resize() reads floatingDisplay and screenRecordingAudio, which are
        // assigned only inside ui(), so calling resize() before ui() would pass null views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_ex_screen_record);
        // Opens the overlay settings screen when the permission is missing; its result comes back
        // through onActivityResult.
        checkPermission();
        ui();
        resize();
        loadBanner();

    }

    /**
     * Scales views with fixed size pairs through SCREENTOUCH_HelperResizer. Several calls pass an
     * extra true argument that the others do not.
     */
    private void resize() {
        // Called before any setSize call in this method.
        SCREENTOUCH_HelperResizer.getheightandwidth(SCREENTOUCH_ScreenRecordActivity.this);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgBack), 28, 52);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.toggleButtonImage), 263, 159 ,true);
        SCREENTOUCH_HelperResizer.setSize(floatingDisplay, 139, 64 ,true);
        SCREENTOUCH_HelperResizer.setSize(screenRecordingAudio, 139, 64 ,true);


        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgLogoSC), 620, 269);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.constraintLayout2), 1020, 1500);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.toggleButton_video_record), 263, 159);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr1), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr2), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr3), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr4), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr5), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr6), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr7), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr8), 137, 135);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr9), 137, 135);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr1), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr2), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr3), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr4), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr5), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr6), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr7), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr8), 982, 129);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr9), 982, 129);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin1), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin2), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin3), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin4), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin5), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin6), 30, 23);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgspin7), 30, 23);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.screenshot_sound), 139, 64);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.show_display_floating), 139, 64);

        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_ScreenRecordActivity.this,findViewById(R.id.constraintLayout), 664);

    }

    /**
     * Binds views and shows the saved state of each control, then fills the spinners and attaches
     * the click and check listeners. The listeners are attached last, so the restored state does
     * not trigger them.
     */
    public void ui() {

        // These preferences hold every setting on this screen, plus the "...Name" values derived
        // from the spinners.
        screenRecordSettingValue = getApplicationContext().getSharedPreferences("SCREENRECORDSETTINGCODE", MODE_PRIVATE);
        relativeLayout = findViewById(R.id.MainParentRelativeLayout_recording);
        views = LayoutInflater.from(this).inflate(R.layout.screentouch_floating_widget_screen_recode, null);
        toggleButton = findViewById(R.id.toggleButton_video_record);
        // Restored before switchAction() attaches the check listener, so reopening the screen with
        // a saved true value neither shows the consent prompt again nor sets StartService to 1.
        toggleButton.setChecked(screenRecordSettingValue.getBoolean("ToggleButtonValue", false));
        toggleImage = findViewById(R.id.toggleButtonImage);
        screenRecordingAudio = findViewById(R.id.screenshot_sound);
        // Reads the same key as the line above and picks the matching on or off image for the
        // toggle.
        toggleChecked = screenRecordSettingValue.getBoolean("ToggleButtonValue", false);
        if(toggleChecked) {
            toggleImage.setImageResource(R.drawable.on_btn_one);
        } else {
            toggleImage.setImageResource(R.drawable.off_btn_one);
        }
        // The audio and floating-display settings default to true when they were never saved,
        // while the main toggle defaults to false.
        audioRecordingEnabled = screenRecordSettingValue.getBoolean("ScreenRecordingAudio", true);
        if(audioRecordingEnabled) {
            screenRecordingAudio.setImageResource(R.drawable.on_btn);
        } else {
            screenRecordingAudio.setImageResource(R.drawable.off_btn);
        }
        floatingDisplay = findViewById(R.id.show_display_floating);

        floatingDisplayEnabled = screenRecordSettingValue.getBoolean("DisplayFloatingValue", true);
        if(floatingDisplayEnabled) {
            floatingDisplay.setImageResource(R.drawable.on_btn);
        } else {
            floatingDisplay.setImageResource(R.drawable.off_btn);
        }

        screenRecordingQualitySpinner = findViewById(R.id.screen_recording_quality);
        // The listener is attached before adapter() sets the adapter and selection. Once laid out,
        // the spinner reports its initial selection through onItemSelected, which also stores the
        // "...Name" value for a restored position.
        screenRecordingQualitySpinner.setOnItemSelectedListener(this);

        videoBitrateSpinner = findViewById(R.id.video_bitrate);
        videoBitrateSpinner.setOnItemSelectedListener(this);

        videoFrameRateSpinner = findViewById(R.id.video_frame_rate);
        videoFrameRateSpinner.setOnItemSelectedListener(this);

        videoFrameIntervalSpinner = findViewById(R.id.video_frame_interval);
        videoFrameIntervalSpinner.setOnItemSelectedListener(this);

        audioBitrateSpinner = findViewById(R.id.audio_bitrate);
        audioBitrateSpinner.setOnItemSelectedListener(this);

        audioSampleRateSpinner = findViewById(R.id.audio_sample_rate);
        audioSampleRateSpinner.setOnItemSelectedListener(this);

        audioChannelSpinner = findViewById(R.id.audio_channel);
        audioChannelSpinner.setOnItemSelectedListener(this);

        adapter();
        switchAction();


    }

    /**
     * Each spinner gets an Integer adapter over its array and is moved to its saved position. For
     * example, with nothing saved, quality position 2 shows 720, video bitrate position 10 shows
     * 25000 (the last entry), frame rate position 2 shows 30, audio bitrate position 3 shows 320
     * and sample rate position 7 shows 44100.
     */
    public void adapter() {
        ArrayAdapter<Integer> screenAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, screenRecordingQuality);
        screenAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        screenRecordingQualitySpinner.setAdapter(screenAdapter);
        screenRecordingQualitySpinner.setSelection(screenRecordSettingValue.getInt("ScreenRecordingQualityPosition", 2));

        ArrayAdapter<Integer> videoBitrateAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, videoBitrate);
        videoBitrateAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        videoBitrateSpinner.setAdapter(videoBitrateAdapter);
        videoBitrateSpinner.setSelection(screenRecordSettingValue.getInt("VideoBitratePosition", 10));

        ArrayAdapter<Integer> videoFrameRateAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, videoFrameRate);
        videoFrameRateAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        videoFrameRateSpinner.setAdapter(videoFrameRateAdapter);
        videoFrameRateSpinner.setSelection(screenRecordSettingValue.getInt("VideoFrameRatePosition", 2));

        ArrayAdapter<Integer> videoFrameIntervalAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, videoFrameInterval);
        videoFrameIntervalAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        videoFrameIntervalSpinner.setAdapter(videoFrameIntervalAdapter);
        videoFrameIntervalSpinner.setSelection(screenRecordSettingValue.getInt("VideoFrameIntervalPosition", 0));

        ArrayAdapter<Integer> audioBitrateAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, audioBitrate);
        audioBitrateAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        audioBitrateSpinner.setAdapter(audioBitrateAdapter);
        audioBitrateSpinner.setSelection(screenRecordSettingValue.getInt("AudioBitratePosition", 3));

        ArrayAdapter<Integer> audioSampleRateAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, audioSampleRate);
        audioSampleRateAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        audioSampleRateSpinner.setAdapter(audioSampleRateAdapter);
        audioSampleRateSpinner.setSelection(screenRecordSettingValue.getInt("AudioSampleRatePosition", 7));

        ArrayAdapter<Integer> audioChannelAdapter = new ArrayAdapter<>(this, R.layout.screentouch_spinner_item, audioChannel);
        audioChannelAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        audioChannelSpinner.setAdapter(audioChannelAdapter);
        audioChannelSpinner.setSelection(screenRecordSettingValue.getInt("AudioChannelPosition", 0));
    }

    public void switchAction() {
        // One editor is shared by all the listeners below. Each change is written with commit(),
        // which writes synchronously, so the value is on disk before the listener goes on.
        final SharedPreferences.Editor editor = screenRecordSettingValue.edit();

        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image sits over the toggle. Forwarding the tap with performClick flips the
                // toggle state, so all on/off handling happens in its check listener.
                toggleButton.performClick();
            }
        });

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on only saves the flag and asks for consent. The service itself starts
                // in onActivityResult, and only if the user approves.
                if (isChecked) {
                    editor.putBoolean("ToggleButtonValue", true);
                    editor.commit();
                    SCREENTOUCH_ScreenRecordActivity.StartService = 1;

                    // Sets up the capture prompt asynchronously; the image on the next line
                    // changes before the user has answered.
                    mediaProjection();
                    toggleImage.setImageResource(R.drawable.on_btn_one);
                } else {
                    editor.putBoolean("ToggleButtonValue", false);
                    editor.commit();
                    SCREENTOUCH_ScreenRecordActivity.StartService = 0;
                    // Switching off stops the service without extras; this path also runs when a
                    // refused prompt unchecks the toggle.
                    Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordFloatingService.class);
                    stopService(intent);
                    toggleImage.setImageResource(R.drawable.off_btn_one);
                }
            }
        });


        // Flips and saves the floating-display flag. When StartService is 1, it also sends the
        // running service a new start intent with no extras, so the service is re-started after
        // the saved value changes.
        floatingDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(floatingDisplayEnabled) {
                    floatingDisplay.setImageResource(R.drawable.off_btn);
                    floatingDisplayEnabled = false;
                    editor.putBoolean("DisplayFloatingValue", floatingDisplayEnabled);
                    editor.commit();
                    if (SCREENTOUCH_ScreenRecordActivity.StartService == 1) {
                        editor.putBoolean("DisplayFloatingValue", floatingDisplayEnabled);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordFloatingService.class);
                        startService(intent);
                    }
                } else {
                    floatingDisplay.setImageResource(R.drawable.on_btn);
                    floatingDisplayEnabled = true;
                    editor.putBoolean("DisplayFloatingValue", floatingDisplayEnabled);
                    editor.commit();

                    if (SCREENTOUCH_ScreenRecordActivity.StartService == 1) {
                        editor.putBoolean("DisplayFloatingValue", floatingDisplayEnabled);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordFloatingService.class);
                        startService(intent);
                    }
                }
            }
        });

        // Only flips the icon and persists "ScreenRecordingAudio"; nothing in this screen notifies
        // the service of the change.
        screenRecordingAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecordingEnabled) {
                    screenRecordingAudio.setImageResource(R.drawable.off_btn);
                    audioRecordingEnabled = false;
                    editor.putBoolean("ScreenRecordingAudio", audioRecordingEnabled);
                    editor.commit();
                } else {
                    screenRecordingAudio.setImageResource(R.drawable.on_btn);
                    audioRecordingEnabled = true;
                    editor.putBoolean("ScreenRecordingAudio", audioRecordingEnabled);
                    editor.commit();
                }
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Resets a static flag on the splash activity and then finishes, without calling super.
        // The back button and the imgBack image both end here.
        SCREENTOUCH_SplashScreenActivity.checkAds=0;
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new editor is used for each call. The spinner id selects the pair of keys, and
        // position indexes the matching array. For example, selecting index 5 on the video bitrate
        // spinner saves VideoBitratePosition=5 and VideoBitrateName=5000.
        SharedPreferences.Editor editor = screenRecordSettingValue.edit();
        Spinner currentSpinner = (Spinner) parent;
        if (currentSpinner.getId() == R.id.screen_recording_quality) {
            editor.putInt("ScreenRecordingQualityPosition", position);
            editor.putInt("ScreenRecordingQualityName", this.screenRecordingQuality[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.video_bitrate) {
            editor.putInt("VideoBitratePosition", position);
            editor.putInt("VideoBitrateName", this.videoBitrate[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.video_frame_rate) {
            editor.putInt("VideoFrameRatePosition", position);
            editor.putInt("VideoFrameRateName", this.videoFrameRate[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.video_frame_interval) {
            editor.putInt("VideoFrameIntervalPosition", position);
            editor.putInt("VideoFrameIntervalName", this.videoFrameInterval[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.audio_bitrate) {
            editor.putInt("AudioBitratePosition", position);
            editor.putInt("AudioBitrateName", this.audioBitrate[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.audio_sample_rate) {
            editor.putInt("AudioSampleRatePosition", position);
            editor.putInt("AudioSampleRateName", this.audioSampleRate[position]);
            editor.commit();
        }
        if (currentSpinner.getId() == R.id.audio_channel) {
            editor.putInt("AudioChannelPosition", position);
            editor.putInt("AudioChannelName", this.audioChannel[position]);
            editor.commit();
        }
    }

    /**
     * Left empty, so the last committed position and value stay in the preferences.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void mediaProjection() {
        // Stores the manager statically before asking. createScreenCaptureIntent shows the system
        // consent dialog, whose answer returns to onActivityResult under REQUEST_SCREENSHOT.
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(),
                REQUEST_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the overlay settings without the permission opens that screen again, so
        // the user keeps returning there until the permission is granted.
        if (requestCode == SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        }
        // Only an approved capture prompt starts the service. The consent result is forwarded to
        // it as extras. A refused prompt unchecks the toggle; the return from the overlay
        // settings leaves it as it is.
        if (requestCode == REQUEST_SCREENSHOT && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, SCREENTOUCH_ScreenRecordFloatingService.class);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("resultCode", resultCode);
            // The resultCode and the data intent are the pair
            // MediaProjectionManager.getMediaProjection takes to create a projection from the
            // user's consent.
            intent.putExtra("data", data);
            startService(intent);
        } else if (requestCode == REQUEST_SCREENSHOT) {
            // Unchecking fires the check listener, which saves false, sets StartService to 0,
            // stops the service and shows the off image.
            toggleButton.setChecked(false);
        }
    }

    public void checkPermission() {
        // Below API 23 the check is skipped entirely and no settings screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Uses the request code declared on SCREENTOUCH_MainActivity, which
                // onActivityResult matches to run the check again.
                startActivityForResult(i, SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }
    private void loadBanner() {
        // Create a new ad view.
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner is created in code and added to the container before its size is set. The
        // unit id comes from a string resource.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_screenRecord_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adSize (width/height) for the banner.
        adView.setAdSize(adSize);
        // Create an ad request to load your adaptive banner
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        // Start loading the adaptive banner ad in the background.
        adView.loadAd(adRequest);
    }


    /**
     * Converts the display width from pixels to dp, because the adaptive banner size is given in
     * dp. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}

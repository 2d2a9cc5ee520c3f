/*
 * Settings screen for screen capture: it loads saved options from the "SETTINGCODE" preferences
 * into switches, two spinners and a quality slider, and writes each change back with commit so
 * anything reading that file sees it at once. Turning the main toggle on checks overlay
 * permission, then asks the system for screen-capture consent through MediaProjectionManager.
 * onActivityResult passes the granted result to the floating service by Intent, while turning the
 * toggle off stores false and stops that service. The static toggle views and the StartService
 * flag are state the class shares with the rest of the program. A banner ad sized to the screen
 * width is loaded last.
 */
package com.obnotra.screenshotcapture;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.obnotra.screenshotcapture.service.SCREENTOUCH_ScreenShotFloatingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SCREENTOUCH_ScreenShotActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{

    String TAG = "SCREENSHOTACTIVITY";
    ImageView logo;
    /**
     * Set to 1 when the main toggle turns on and 0 when it turns off; the floating-display switch
     * reads it to decide whether to ask for capture consent again. Restoring the saved toggle in
     * ui() happens before its listener exists, so that restore neither sets this flag nor requests
     * capture.
     */
    public static int StartService=0;
    /**
     * Static, so these views belong to the most recently created instance of this screen.
     */
    public static ToggleButton toggleButton;
    public static ImageView toggleImage;
    //Spinner
    String[] screenshotOpen = {"Open Option", "Open Edit", "Open Preview", "No Action"};
    /**
     * Both arrays are indexed by spinner position, and that position is what gets saved, so
     * reordering an array changes what an already stored position means.
     */
    String[] fileFormat = {"JPEG", "PNG", "WEBP"};
    public static MediaProjectionManager projectionManager;
    /**
     * Request code that onActivityResult uses to tell the capture-consent result apart from the
     * return from the overlay-permission screen; it must stay distinct from
     * SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
     */
    public static int REQUEST_SCREENSHOT = 5469;
    public static long MIN_CLICK_INTERVAL = 1000;
    public static long lastClickTime;

    SeekBar imageQuality;
    TextView imageQualityText;
    LinearLayout layoutquality;
    ToggleButton hideShowSeekBar;
    ImageView hide_show_seekbarImage;
    Spinner openOptionSpin,fileFormatSpin;
    SharedPreferences screenshotSettingValue,servicePref;
    /**
     * In-memory copies of the stored switch states; each click handler flips its copy and writes
     * it back, so ui() must load them from preferences before switchAction attaches the handlers.
     */
    boolean toggleButtonValue,screenShotSoundOn,shakeScreenShotOn,statusBarOn,displayFloatingOn;
    ImageView screenShotSound;
    ImageView shakeScreenShot;
    ImageView statusBar;
    ImageView displayFloating;
    int statusBarHeight;
    int navigationBarHeight;
    private FrameLayout adContainerView;
    AdView adView ;


    /**
     * setContentView must come first because checkPermission's neighbours ui(), resize() and
     * loadBanner() all look up views from this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_screen_shot);

        // On a device where overlay permission is missing, this opens the system settings page
        // right away; its return is handled in onActivityResult.
        checkPermission();

        ui();
        resize();
        loadBanner();

        logo = findViewById(R.id.imgLogoSC);





    }



    /**
     * Scales views through the helper; getheightandwidth(this) is called before any setSize call,
     * and each pair of numbers is the width and height handed to the helper for that view.
     */
    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgBack), 28, 52, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.screenshot_sound), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.shake_to_screen_shot), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.hide_show_status_bar), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.show_display_floating), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgLogoSC), 620, 269, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.toggleButtonImage), 263, 159, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.constraintLayout2), 1020, 1500);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr1), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr2), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img3), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img4), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr3), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr4), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgsr5), 137, 135, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr1), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr2), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtbg3), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtbg4), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr3), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr4), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.txtsr5), 982, 129, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgdown1), 30, 23, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.imgdown2), 30, 23, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.hide_show_seekbarImage), 30, 23, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.hide_show_seekbar), 30, 23, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.screenshot_sound), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.shake_to_screen_shot), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.hide_show_status_bar), 139, 64, true);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.show_display_floating), 139, 64, true);
        SCREENTOUCH_HelperResizer.setHeight( 1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.constraintLayout), 664);



    }

    /**
     * Binds views, restores stored settings with their defaults (toggle off, sound on, shake off,
     * status bar on, floating display on, quality 100, both spinners at position 0), then attaches
     * listeners through switchAction and sets up the spinners and slider.
     */
    private void ui()
    {
        toggleButton=findViewById(R.id.toggleButton);
        toggleImage=findViewById(R.id.toggleButtonImage);
        screenShotSound=findViewById(R.id.screenshot_sound);
        shakeScreenShot=findViewById(R.id.shake_to_screen_shot);
        statusBar=findViewById(R.id.hide_show_status_bar);
        displayFloating=findViewById(R.id.show_display_floating);
        imageQuality=findViewById(R.id.image_quality);
        imageQualityText=findViewById(R.id.display_image_quality);
        hideShowSeekBar=findViewById(R.id.hide_show_seekbar);
        hide_show_seekbarImage=findViewById(R.id.hide_show_seekbarImage);
        layoutquality=findViewById(R.id.layoutquality);
        openOptionSpin = findViewById(R.id.open_option_spinner);
        openOptionSpin.setOnItemSelectedListener(this);
        fileFormatSpin = findViewById(R.id.file_format_spinner);
        fileFormatSpin.setOnItemSelectedListener(this);


        servicePref=getApplicationContext().getSharedPreferences("SERVICECODE",MODE_PRIVATE);
        screenshotSettingValue=getApplicationContext().getSharedPreferences("SETTINGCODE",MODE_PRIVATE);


        toggleButtonValue=screenshotSettingValue.getBoolean("ToggleButtonValue",false);
        // Set while no change listener is attached yet, so restoring a stored true here does not
        // start capture or the service.
        toggleButton.setChecked(screenshotSettingValue.getBoolean("ToggleButtonValue",false));

        screenShotSoundOn=screenshotSettingValue.getBoolean("ScreenShotSoundValue",true);
        shakeScreenShotOn=screenshotSettingValue.getBoolean("ShakeScreenShotValue",false);
        statusBarOn=screenshotSettingValue.getBoolean("StatusBarValueBool",true);
        displayFloatingOn=screenshotSettingValue.getBoolean("DisplayFloatingValue",true);

        // The quality panel always starts collapsed: after setChecked(false) the check below takes
        // the else branch and hides both the panel and the slider.
        hideShowSeekBar.setChecked(false);
        if(hideShowSeekBar.isChecked())
        {
            layoutquality.setVisibility(View.VISIBLE);
            imageQuality.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutquality.setVisibility(View.GONE);
            imageQuality.setVisibility(View.GONE);
        }

        if(screenShotSoundOn)
        {
            screenShotSound.setImageResource(R.drawable.on_btn);
        }
        else
        {
            screenShotSound.setImageResource(R.drawable.off_btn);
        }

        if(shakeScreenShotOn)
        {
            shakeScreenShot.setImageResource(R.drawable.on_btn);
        }
        else
        {
            shakeScreenShot.setImageResource(R.drawable.off_btn);
        }

        if(statusBarOn)
        {
            statusBar.setImageResource(R.drawable.on_btn);
        }
        else
        {
            statusBar.setImageResource(R.drawable.off_btn);
        }

        if(displayFloatingOn)
        {
            displayFloating.setImageResource(R.drawable.on_btn);
        }
        else
        {
            displayFloating.setImageResource(R.drawable.off_btn);
        }

        if(toggleButtonValue)
        {
            toggleImage.setImageResource(R.drawable.on_btn_one);
        } else {
            toggleImage.setImageResource(R.drawable.off_btn_one);
        }

        // Must run after the booleans above are loaded, since every handler it attaches starts
        // from them.
        switchAction();


        ArrayAdapter openOptionAdapter = new ArrayAdapter(this, R.layout.screentouch_spinner_item, screenshotOpen);
        openOptionAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        openOptionSpin.setAdapter(openOptionAdapter);
        // The stored index picks the entry; onItemSelected keeps that index and its label from the
        // same array in preferences.
        openOptionSpin.setSelection(screenshotSettingValue.getInt("ScreenshotOpenOptionPosition", 0));




        ArrayAdapter fileFormatAdapter = new ArrayAdapter(this, R.layout.screentouch_spinner_item, fileFormat);
        fileFormatAdapter.setDropDownViewResource(R.layout.screentouch_spinner_dropdown_item);
        fileFormatSpin.setAdapter(fileFormatAdapter);
        fileFormatSpin.setSelection(screenshotSettingValue.getInt("FileFormatPosition", 0));

        //To display the selected seekBar value in textview
        int imageQualityValue= screenshotSettingValue.getInt("ScreenshotQuality",100);
        imageQualityText.setText(""+imageQualityValue);
        // The slider works as an offset from 50: a stored quality of 80 sets progress 30, and the
        // default 100 sets progress 50.
        imageQuality.setProgress(screenshotSettingValue.getInt("ScreenshotQuality",100)-50);

        imageQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // One editor is created with the listener and reused for every change.
            SharedPreferences.Editor editor = screenshotSettingValue.edit();
            int quality;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned back into quality by adding 50, so dragging to progress 45
                // stores and shows 95; each step is committed synchronously.
                quality=progress+50;
                editor.putInt("ScreenshotQuality", quality);
                editor.commit();
                imageQualityText.setText(""+(quality));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Routed through onBackPressed so the back arrow does the same reset and finish as
                // the system back key.
                onBackPressed();
            }
        });
    }



    /**
     * All listeners share one editor created here; each commit writes whatever has been put into
     * it so far.
     */
    public void switchAction()
    {
        SharedPreferences.Editor editor = screenshotSettingValue.edit();

        //-----Toggle Button State-----//
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Taps on the image are forwarded to the toggle so that one check-change listener
                // handles both.
                toggleButton.performClick();
            }
        });

        //Toggle Button
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turning on stores true, sets StartService to 1, checks overlay permission, then
                // asks for capture consent; a refused consent later unchecks the toggle, which
                // lands in the else branch.
                if (isChecked)
                {
                    //To make sure when the toggle button is changed it is also instantly changed
                    editor.putBoolean("ToggleButtonValue", true);
                    editor.commit();
                    StartService =1;
                    checkPermission();
                    mediaProjection();
                    toggleImage.setImageResource(R.drawable.on_btn_one);

                } else {
                    editor.putBoolean("ToggleButtonValue", false);
                    editor.commit();
                    StartService =0;
                    // Stopping by explicit class intent ends the floating service whether or not
                    // it was started in this session.
                    Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenShotFloatingService.class);
                    stopService(intent);
                    toggleImage.setImageResource(R.drawable.off_btn_one);
                }
            }
        });

        // Each of these switches flips its boolean, swaps the on/off image and commits the new
        // value under its own key.
        screenShotSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(screenShotSoundOn)
                {
                    screenShotSound.setImageResource(R.drawable.off_btn);
                    screenShotSoundOn=false;
                    editor.putBoolean("ScreenShotSoundValue", screenShotSoundOn);
                    editor.commit();
                }
                else
                {
                    screenShotSound.setImageResource(R.drawable.on_btn);
                    screenShotSoundOn=true;
                    editor.putBoolean("ScreenShotSoundValue", screenShotSoundOn);
                    editor.commit();
                }
            }
        });

        shakeScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shakeScreenShotOn)
                {
                    shakeScreenShot.setImageResource(R.drawable.off_btn);
                    shakeScreenShotOn=false;
                    editor.putBoolean("ShakeScreenShotValue", shakeScreenShotOn);
                    editor.commit();
                }
                else
                {
                    shakeScreenShot.setImageResource(R.drawable.on_btn);
                    shakeScreenShotOn=true;
                    editor.putBoolean("ShakeScreenShotValue", shakeScreenShotOn);
                    editor.commit();
                }
            }
        });

        statusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(statusBarOn)
                {
                    statusBar.setImageResource(R.drawable.off_btn);
                    statusBarOn=false;
                    editor.putBoolean("StatusBarValueBool", statusBarOn);
                    // Turning the status-bar switch off also stores the status bar height in
                    // pixels (for a 72 px system dimension, 72 is stored); turning it on stores 0
                    // under the same key.
                    editor.putInt("StatusBarValue",getStatusBarHeight());
                    editor.commit();
                }
                else
                {
                    statusBar.setImageResource(R.drawable.on_btn);
                    statusBarOn=true;
                    editor.putBoolean("StatusBarValueBool", statusBarOn);
                    editor.putInt("StatusBarValue",0);
                    editor.commit();
                }
            }
        });

        displayFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(displayFloatingOn)
                {
                    displayFloating.setImageResource(R.drawable.off_btn);
                    displayFloatingOn=false;
                    editor.putBoolean("DisplayFloatingValue", displayFloatingOn);
                    editor.commit();
                    // While the main toggle is on, a change here asks for capture consent again,
                    // so a granted result reaches the service once more through startService in
                    // onActivityResult.
                    if(SCREENTOUCH_ScreenShotActivity.StartService ==1)
                    {
                        editor.putBoolean("DisplayFloatingValue", displayFloatingOn);
                        editor.commit();
                        mediaProjection();
                    }
                }
                else
                {
                    displayFloating.setImageResource(R.drawable.on_btn);
                    displayFloatingOn=true;
                    editor.putBoolean("DisplayFloatingValue", displayFloatingOn);
                    editor.commit();
                    if(SCREENTOUCH_ScreenShotActivity.StartService ==1)
                    {
                        editor.putBoolean("DisplayFloatingValue", displayFloatingOn);
                        editor.commit();
                        mediaProjection();
                    }
                }
            }
        });

        hide_show_seekbarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same forwarding as the main toggle: the arrow image clicks the hidden toggle so
                // its listener drives visibility and the arrow icon.
                hideShowSeekBar.performClick();
            }
        });

        //hide_show_seekbar.
        hideShowSeekBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if (isChecked)
                {
                    layoutquality.setVisibility(View.VISIBLE);
                    imageQuality.setVisibility(View.VISIBLE);
                    hide_show_seekbarImage.setImageResource(R.drawable.up);
                }
                else
                {
                    layoutquality.setVisibility(View.GONE);
                    imageQuality.setVisibility(View.GONE);
                    hide_show_seekbarImage.setImageResource(R.drawable.down);
                }
            }
        });


    }


    /**
     * Shows the system screen-capture consent screen only when isMyServiceRunning returns false;
     * the answer comes back to onActivityResult under REQUEST_SCREENSHOT.
     */
    public void mediaProjection()
    {
        if (!isMyServiceRunning())
        {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
        }
    }


    /**
     * Handles two returns: from the overlay-permission settings page and from the capture-consent
     * screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // If permission is still missing on return, checkPermission opens the settings page
            // again, so the user keeps being sent back until it is granted.
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                checkPermission();
            }
        }

        // A refused capture lands in the else branch. Unchecking the toggle there runs its
        // listener, which stores false and stops the floating service. The return from the
        // overlay-permission screen leaves the toggle as it is.
        if (requestCode == REQUEST_SCREENSHOT && resultCode == Activity.RESULT_OK)
        {
            // The service receives the consent result under the extra keys "resultcode" and
            // "intentdata"; those keys must match what the service reads.
            Intent serviceIntent = new Intent(this, SCREENTOUCH_ScreenShotFloatingService.class);
            serviceIntent.putExtra("resultcode", resultCode);
            serviceIntent.putExtra("intentdata", intent);
            startService(serviceIntent);

        } else if (requestCode == REQUEST_SCREENSHOT)
        {
            toggleButton.setChecked(false);
        }
    }

    /**
     * Walks the running services and returns true on the first one whose class name equals the
     * fixed string; with no match it returns false.
     */
    private boolean isMyServiceRunning()
    {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.example.screenshotcapture".equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 23 and above, opens the overlay-permission page for this package when permission is
     * missing; below API 23 it does nothing.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + this.getPackageName())),
                        SCREENTOUCH_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Shared by both spinners, told apart by view id; the position and the label from the matching
     * array are stored together, so a position outside the array would throw here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {

        SharedPreferences.Editor editor = screenshotSettingValue.edit();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.open_option_spinner) {
            editor.putInt("ScreenshotOpenOptionPosition", position);
            editor.putString("ScreenshotOpenOptionName", screenshotOpen[position]);
            editor.commit();
        }
        if (spinner.getId() == R.id.file_format_spinner) {
            editor.putInt("FileFormatPosition", position);
            editor.putString("FileFormatName", fileFormat[position]);
            editor.commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels;
     * getIdentifier returns 0 when the name is not found, which leaves the result at 0.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for navigation_bar_height, in pixels, with 0 when the platform has no such
     * dimension.
     */
    public int getNavigationBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }



    /**
     * Resets SCREENTOUCH_SplashScreenActivity.checkAds to 0 and finishes without calling the
     * superclass, so finish() is the only exit this back path takes.
     */
    @Override
    public void onBackPressed()
    {
        SCREENTOUCH_SplashScreenActivity.checkAds=0;
        finish();
    }



    /**
     * The ad view is created in code and added to its container; its size must be set before
     * loadAd, and the request comes from ConsentSDK for this activity.
     */
    private void loadBanner()  {
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_Screenshot_id));
        adContainerView.addView(adView);


        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);


        AdRequest adRequest = ConsentSDK.getAdRequest( SCREENTOUCH_ScreenShotActivity.this);


        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to density-independent units by dividing by density,
     * truncating to int: 1080 px at density 2.75 gives 392. That width is passed to the library,
     * which returns an anchored adaptive banner size for the current orientation.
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
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                SCREENTOUCH_ScreenShotActivity.this, adWidth);
    }
}

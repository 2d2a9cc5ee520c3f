/*
 * Shows a splash screen, settles ad consent for some users, then moves to the main screen by way
 * of a full-screen ad. On start, views are sized and the consent SDK is built. A consent dialog
 * appears only when no earlier consent is saved, the network is up and the user is located in the
 * EEA. Either way the flow ends in goToMain, which loads an interstitial: once loaded it is shown
 * and closing it opens the main activity, while a failed load opens it after a 2000 ms delay.
 */
package com.obnotra.screenshotcapture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import pl.droidsonroids.gif.GifImageView;

public class SCREENTOUCH_SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds, used only when the splash ad fails to load.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    Context context;
    public static int checkAds;
    ImageView splashImage;
    InterstitialAd interstitialAd;
    GifImageView gifImageView;
    private ConsentSDK consentSDK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_splash_screen);
        context = SCREENTOUCH_SplashScreenActivity.this;
        splashImage = findViewById(R.id.splash_tx);
        gifImageView = findViewById(R.id.gif_loading);

        resize();
        checkAds = 1;
        initConsentSDK(this);
        // All three conditions must hold for the dialog. Once the callback has saved the flag,
        // later launches go straight to goToMain, as do offline users and users outside the EEA.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEea) {

                    setPref();
                    // The dialog is closed through the Builder's static field before the flow
                    // moves on.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();

                }
            });

        } else {
            goToMain();
        }


    }

    private void resize() {
        // The helper is given the context before any setSize call.
        SCREENTOUCH_HelperResizer.getheightandwidth(context);
        SCREENTOUCH_HelperResizer.setSize(splashImage, 1080, 1406, true);
        SCREENTOUCH_HelperResizer.setSize(gifImageView, 226, 232, true);

    }

    private void initConsentSDK(Context context) {

        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }


    private void goToMain() {

        loadInterstitial();

    }


    void setPref() {
        // Writes the same file and key that isConsentDone reads; apply saves in the background.
        SharedPreferences sp = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as not yet consented.
        return pref.getBoolean("isDone", false);
    }

    //Is net Connection Present
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not connected
        // also gives false.
        return netInfo != null && netInfo.isConnected();
    }


    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(SCREENTOUCH_SplashScreenActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splashScreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent i = new Intent(SCREENTOUCH_SplashScreenActivity.this, SCREENTOUCH_MainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                // Keeps the splash visible for SPLASH_DISPLAY_LENGTH before leaving when no ad is
                // available.
                new Handler().postDelayed(new Runnable() {

                    /*
                     * Showing splash screen with a timer.
                     */

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        // Start your app main activity
                        Intent i = new Intent(SCREENTOUCH_SplashScreenActivity.this, SCREENTOUCH_MainActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }

            @Override
            public void onAdLoaded() {
                // The ad appears as soon as it is ready; onAdClosed then carries the flow on.
                interstitialAd.show();

            }
        });


    }


}

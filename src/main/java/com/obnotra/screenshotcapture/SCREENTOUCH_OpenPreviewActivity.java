/*
 * Shows one saved screenshot, named by the "ImagePath" extra, with share, delete and back actions.
 * onCreate binds views and handlers, sizes the header, loads an interstitial ad and wires the back
 * button. A delete of an existing file returns to SCREENTOUCH_MyCreation when the "CODE" extra is
 * 1, and to SCREENTOUCH_ScreenShotActivity otherwise. Back shows the ad first only when
 * SCREENTOUCH_MyCreation.showAd is 1 and an ad has loaded.
 */
package com.obnotra.screenshotcapture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SCREENTOUCH_OpenPreviewActivity extends AppCompatActivity {

    String imagePath;
    ImageView shareImage,
            deleteImage, imageView;

    /**
     * From the "CODE" extra, 0 when absent; only the value 1 changes where delete leads.
     */
    int code;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_open_preview);
        ui();
        resize();
        // The back handler set next reaches onBackPressed(), which reads interstitialAd, so the ad
        // object is created before the button is wired.
        loadInterstitial();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void resize() {

        SCREENTOUCH_HelperResizer.getheightandwidth(SCREENTOUCH_OpenPreviewActivity.this);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.back), 45, 45);

        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_OpenPreviewActivity.this, findViewById(R.id.header), 150);
    }

    public void ui() {

        imageView = findViewById(R.id.opa_screen_shot_image);
        shareImage = findViewById(R.id.share_image);
        deleteImage = findViewById(R.id.delete_image);


        Intent intent = getIntent();
        // Required extra: if missing, new File(null) below throws NullPointerException.
        imagePath = intent.getStringExtra("ImagePath");
        code = intent.getIntExtra("CODE", 0);


        Uri imageUri = Uri.fromFile(new File(imagePath));
        imageView.setImageURI(imageUri);

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same FileProvider share as the option screen; the file must be under the
                // ".provider" authority's paths.
                Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(imagePath));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(sharingIntent);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    final File file = new File(imagePath);
                    if (file.exists()) {
                        // The toast needs a successful delete, but the redirect below happens
                        // whenever the file existed.
                        if (file.delete()) {
                            Toast.makeText(SCREENTOUCH_OpenPreviewActivity.this, "Image Deleted", Toast.LENGTH_SHORT).show();
                        }

                        // For example, a caller passing CODE=1 returns here to
                        // SCREENTOUCH_MyCreation; CODE=0 or no extra goes to the screenshot
                        // screen.
                        if (code == 1) {

                            Intent myCreationIntent = new Intent(getApplicationContext(), SCREENTOUCH_MyCreation.class);
                            myCreationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myCreationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myCreationIntent);

                        } else {

                            Intent screenshotIntent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenShotActivity.class);
                            screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(screenshotIntent);
                        }


                    }

                }

            }
        });
    }


    @Override
    public void onBackPressed() {

        // showAd is static in SCREENTOUCH_MyCreation; SCREENTOUCH_OpenOptionActivity sets it to 0
        // before opening this screen, so that path always takes the else branch.
        if (SCREENTOUCH_MyCreation.showAd==1){
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // After the ad this only finishes and does not open the screenshot screen,
                        // unlike the other two branches.
                        finish();

                    }
                });
                interstitialAd.show();
            } else {

                // Ad not ready: falls back to the same exit as the no-ad branch.
                SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_OpenPreviewActivity.this, SCREENTOUCH_ScreenShotActivity.class);
                finish();
            }

        }else  {
            SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_OpenPreviewActivity.this, SCREENTOUCH_ScreenShotActivity.class);
            finish();
        }

    }


    private void loadInterstitial() {

        // A new ad object is created on each call and only this ad unit id is used for this
        // screen.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_openPreview_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

}

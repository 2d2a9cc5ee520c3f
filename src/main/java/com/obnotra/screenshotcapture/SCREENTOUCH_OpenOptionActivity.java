/*
 * Shows one saved screenshot, named by the file path in the "ImagePath" extra, and offers done,
 * edit, share, delete, back and close actions on it. onCreate binds the views and click handlers,
 * sizes the views, then starts loading an interstitial ad. The done and edit handlers show that ad
 * when it has loaded and open the preview or edit screen only after it closes; otherwise they open
 * the screen at once. Back, close and a delete of an existing file lead to
 * SCREENTOUCH_ScreenShotActivity.
 */
package com.obnotra.screenshotcapture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SCREENTOUCH_OpenOptionActivity extends AppCompatActivity {

    /**
     * Assigned in ui(); resize() passes them to the resizer, so it must run after ui().
     */
    ImageView share, imageView, delete, edit, close,done;
    /**
     * Path from the "ImagePath" extra; it is displayed, shared, deleted and forwarded unchanged to
     * the preview and edit screens.
     */
    String imagePath;
    ImageView back;
    /**
     * Replaced with a fresh object on every loadInterstitial() call, so a click handler always
     * reads the latest one.
     */
    InterstitialAd interstitialAd;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_open_option);
        // ui() must come first: resize() reads the fields it assigns, and both read views from the
        // layout set just above.
        ui();
        resize();
        loadInterstitial();
    }

    private void resize() {

        SCREENTOUCH_HelperResizer.getheightandwidth(SCREENTOUCH_OpenOptionActivity.this);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.ooa_screen_shot_image), 1009, 1297, false);
        SCREENTOUCH_HelperResizer.setSize(edit, 109, 169, true);
        SCREENTOUCH_HelperResizer.setSize(share, 109, 169, true);
        SCREENTOUCH_HelperResizer.setSize(delete, 109, 169, true);
        SCREENTOUCH_HelperResizer.setSize(close, 109, 169, true);
        SCREENTOUCH_HelperResizer.setSize(back, 45, 45, true);
        SCREENTOUCH_HelperResizer.setSize(done, 90, 90, true);

        SCREENTOUCH_HelperResizer.setHeight(1080);

        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_OpenOptionActivity.this, findViewById(R.id.topbar), 150);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_OpenOptionActivity.this, findViewById(R.id.layoutBtmBar), 202);
    }

    public void ui() {

        imageView = findViewById(R.id.ooa_screen_shot_image);
        txtTitle = findViewById(R.id.text_edit_action_name);
        txtTitle.setText("Screenshot");
        back = findViewById(R.id.back);
        done = findViewById(R.id.img_save_image);
        edit = findViewById(R.id.edit);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        close = findViewById(R.id.close);


        Intent intent = getIntent();
        // The caller must supply this extra; with no extra the value is null and the File
        // constructor below throws NullPointerException.
        imagePath = intent.getStringExtra("ImagePath");

        Uri imageUri = Uri.fromFile(new File(imagePath));
        imageView.setImageURI(imageUri);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes through the overridden onBackPressed(), so back and close behave the same.
                onBackPressed();
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the flag SCREENTOUCH_OpenPreviewActivity.onBackPressed checks; with 0 its
                // back press skips the ad and goes straight to the screenshot screen.
                SCREENTOUCH_MyCreation.showAd = 0;
                if (interstitialAd.isLoaded()) {

                    // Navigation is deferred to onAdClosed so the preview opens only once the user
                    // dismisses the ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Intent previewIntent = new Intent(getApplicationContext(), SCREENTOUCH_OpenPreviewActivity.class);
                            previewIntent.putExtra("ImagePath", imagePath);
                            previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(previewIntent);

                            // Loads a new ad object so a later show has one ready.
                            loadInterstitial();
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {

                    Intent previewIntent = new Intent(getApplicationContext(), SCREENTOUCH_OpenPreviewActivity.class);
                    previewIntent.putExtra("ImagePath", imagePath);
                    previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(previewIntent);
                    finish();
                }


            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same ad-then-navigate pattern as done, but this activity is never finished here.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Intent editIntent = new Intent(getApplicationContext(), SCREENTOUCH_OpenEditActivity.class);
                            editIntent.putExtra("ImagePath", imagePath);
                            editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(editIntent);

                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {

                    Intent editIntent = new Intent(getApplicationContext(), SCREENTOUCH_OpenEditActivity.class);
                    editIntent.putExtra("ImagePath", imagePath);
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(editIntent);
                }


            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match a FileProvider declared as package name plus
                // ".provider", and the file must lie in one of its configured paths, or
                // getUriForFile throws IllegalArgumentException.
                Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(imagePath));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                // Lets the receiving app read the content URI without its own storage permission.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(sharingIntent);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing happens for an empty path or a file that no longer exists.
                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    final File file = new File(imagePath);
                    if (file.exists()) {
                        // The toast appears only if the delete succeeded, yet the navigation below
                        // runs either way once the file existed.
                        if (file.delete()) {
                            Toast.makeText(SCREENTOUCH_OpenOptionActivity.this, "Image Deleted", Toast.LENGTH_SHORT).show();
                        }

                        Intent screenshotIntent = new Intent(getApplicationContext(), SCREENTOUCH_ScreenShotActivity.class);
                        screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(screenshotIntent);

                    }

                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so the system back action is replaced by opening
        // the screenshot screen and finishing this one.
        SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_OpenOptionActivity.this, SCREENTOUCH_ScreenShotActivity.class);
        finish();

    }

    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_openOption_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

}

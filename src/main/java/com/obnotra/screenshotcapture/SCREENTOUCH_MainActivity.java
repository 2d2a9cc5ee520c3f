/*
 * Wires the buttons, makes the two output folders and asks for missing storage and microphone
 * permissions, in that order, on creation. The folder paths are static and fixed when the class
 * loads. This lets other classes such as SCREENTOUCH_Screenshot_help read them without an instance
 * of this screen.
 */
package com.obnotra.screenshotcapture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

// Main screen: opens the screenshot settings, the recording settings and My Creation.
public class SCREENTOUCH_MainActivity extends AppCompatActivity {

    public static String pathofScreenShot;
    public static String pathofScreenRecording;
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2084;

    static {
        // Runs once at class load: both folders sit under a ScreenTouch folder at the root of
        // external storage.
        String root = Environment.getExternalStorageDirectory().getPath() + "/ScreenTouch";
        pathofScreenShot = root + "/Screenshots";
        pathofScreenRecording = root + "/ScreenRecordings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_main);
        ui();
        // First try. mkdirs reports failure by returning false, which is ignored, so without
        // storage access this does nothing and the call after the permission answer repeats it.
        makeFolders();
        askPermissions();
    }

    private void ui() {
        open(R.id.btn_screenshot, SCREENTOUCH_ScreenShotActivity.class);
        open(R.id.btn_screenrecord, SCREENTOUCH_ScreenRecordActivity.class);
        open(R.id.btn_mycreation, SCREENTOUCH_MyCreation.class);
    }

    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain start: this screen stays on the back stack beneath the one opened.
                startActivity(new Intent(SCREENTOUCH_MainActivity.this, screen));
            }
        });
    }

    private void makeFolders() {
        new File(pathofScreenShot).mkdirs();
        new File(pathofScreenRecording).mkdirs();
    }

    // Storage for both services' files, the microphone for recording with audio.
    private void askPermissions() {
        String[] needed = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : needed) {
            // Only permissions not yet granted are requested; when all three are held, no dialog
            // appears.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Request code 1 is not checked in the result callback.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    // The folders can only be made once storage is granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every answer, granted or not; after a denial mkdirs just returns false again.
        makeFolders();
    }
}

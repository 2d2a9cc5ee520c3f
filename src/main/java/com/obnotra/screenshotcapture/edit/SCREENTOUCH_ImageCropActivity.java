/*
 * Lets the user crop and rotate the bitmap held in the static
 * SCREENTOUCH_OpenEditActivity.mBitmap. onCreate loads that bitmap into the CropImageView. The
 * save button writes the crop back into the same static field and finishes with RESULT_OK, so the
 * caller reads the result from the shared field and not from an intent. A null crop keeps the
 * screen open with a toast. Back leaves without touching the bitmap and sets no result here.
 */
package com.obnotra.screenshotcapture.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SCREENTOUCH_ImageCropActivity extends AppCompatActivity {
    ImageView back, img_save_image;
    CropImageView cropImageView;
    TextView text_edit_action_name;
    RelativeLayout relative_crop_image;
    String TAG = "IMAGECROPACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_image_crop);
        // ui() must come before the image load and the listeners, because it assigns
        // cropImageView, img_save_image and back; if the order were reversed these fields would
        // still be null.
        ui();
        cropImageView.setImageBitmap(SCREENTOUCH_OpenEditActivity.mBitmap);

        img_save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap croppedImage = cropImageView.getCroppedImage();
                if (croppedImage != null) {
                    // The static field is overwritten only when the crop is non-null, so a failed
                    // crop leaves the caller's bitmap unchanged.
                    SCREENTOUCH_OpenEditActivity.mBitmap = croppedImage;
                    // The result carries no intent data; the cropped image is available only
                    // through mBitmap.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(SCREENTOUCH_ImageCropActivity.this, "Unable to Crop", Toast.LENGTH_LONG).show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        resize();
    }

    private void resize() {

        SCREENTOUCH_HelperResizer.getheightandwidth(this);


        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.cropImageView), 1009, 1297);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img_rotate), 233, 237);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img_save_image), 90, 90);
        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.topbar), 150);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.header), 150);


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Each call turns the image a further 90 degrees. Nothing in this class calls it, and its
     * public (View) signature is the one a layout onClick reference uses.
     */
    public void rotate_click(View view) {
        cropImageView.rotateImage(90);
    }

    public void ui() {
        relative_crop_image = findViewById(R.id.relative_crop_image);
        back = findViewById(R.id.back);
        img_save_image = findViewById(R.id.img_save_image);
        text_edit_action_name = findViewById(R.id.text_edit_action_name);
        // The shared header text is set in code, so the layout's own text for this view is
        // replaced.
        text_edit_action_name.setText("Crop");
        cropImageView = findViewById(R.id.cropImageView);

    }
}

/*
 * Crops an image that is loaded asynchronously from the static SCREENTOUCH_Help.mUri and returns
 * the result through the static SCREENTOUCH_Help.mBitmap, scaled to fit within
 * SCREENTOUCH_Help.width by SCREENTOUCH_Help.height. Done crops, passes the crop through
 * bitmapResize, and finishes with RESULT_OK only when a bitmap comes out. Rotate adds 90 degrees
 * to the current rotation. Back leaves without setting a result here.
 */
package com.obnotra.screenshotcapture.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SCREENTOUCH_ImageCropActivity2 extends Activity {
    CropImageView img;
    ImageView done,back,rotate;
    TextView title;
    Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_image_crop);

        mContext=this;
        img = findViewById(R.id.img);


        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        rotate = findViewById(R.id.rotate);


        title = findViewById(R.id.title);
        img.setImageUriAsync(SCREENTOUCH_Help.mUri);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from cropping or scaling leaves the screen open with the same
                // message as a null crop.
                try {
                    // A null crop makes bitmapResize throw at bm.getWidth(). The catch then shows
                    // the toast, and mBitmap keeps its previous value, because the assignment
                    // happens only after scaling returns.
                    SCREENTOUCH_Help.mBitmap=bitmapResize(img.getCroppedImage());
                    if (SCREENTOUCH_Help.mBitmap!=null){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else {
                        SCREENTOUCH_Help.Toast(mContext,"Something went wrong");
                    }

                }
                catch (Exception e){SCREENTOUCH_Help.Toast(mContext,"Something went wrong");}
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This adds to the current angle instead of setting a fixed one, so taps
                // accumulate: 90, 180, 270, then 360 after four taps.
                img.setRotatedDegrees(img.getRotatedDegrees()+90);
            }
        });
        // Both calls size R.id.header, each through a different helper; resize runs second.
        setLayout();
        resize();
    }

    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(this);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img), 1009, 1297);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.rotate), 233, 237);


        SCREENTOUCH_HelperResizer.setHeight(1080);

        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.header), 150);
    }

    public void setLayout() {
        SCREENTOUCH_Help.getheightandwidth(mContext);
        SCREENTOUCH_Help.setHeight(1080);

        SCREENTOUCH_Help.setSize(findViewById(R.id.header),1080 , 150,true);
    }

    // Scales the bitmap to fit the screen while keeping its aspect ratio
    public Bitmap bitmapResize(Bitmap bm){
        int targetWidth = SCREENTOUCH_Help.width;
        int targetHeight = SCREENTOUCH_Help.height;
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Landscape or square source: the height is scaled to the target width. Example: a
        // 2000x1000 bitmap with a 1080x1920 target gives scaled = 1000*1080/2000 = 540, which is
        // at most 1920, so the output is 1080x540. A 0x0 bitmap divides by zero here, and the done
        // handler's catch turns that into the toast.
        if (width >= height) {
            int scaled = height * targetWidth / width;
            // scaled can never exceed targetWidth here, so this branch needs a target with
            // targetHeight < targetWidth. The width then shrinks and the height fills targetHeight.
            if (scaled > targetHeight) {
                targetWidth = targetWidth * targetHeight / scaled;
            } else {
                targetHeight = scaled;
            }
        } else {
            // Portrait source: the width is scaled to the target height. Example: 1000x2000 into
            // 1080x1920 gives scaled = 1000*1920/2000 = 960, so the output is 960x1920. With a
            // 600x1200 target and a 900x1000 bitmap, scaled = 1080, which is over 600, so the
            // height becomes 1200*600/1080 = 666 and the output is 600x666. Integer division
            // truncates every result.
            int scaled = width * targetHeight / height;
            if (scaled > targetWidth) {
                targetHeight = targetHeight * targetWidth / scaled;
            } else {
                targetWidth = scaled;
            }
        }
        return Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);
    }
}

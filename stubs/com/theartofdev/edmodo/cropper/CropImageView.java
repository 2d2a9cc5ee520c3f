// Stand-in for Android Image Cropper's CropImageView: wraps CanHub's cropper (com.canhub.cropper), which is final.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {
    private final com.canhub.cropper.CropImageView crop;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        crop = new com.canhub.cropper.CropImageView(context);
        addView(crop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setImageBitmap(Bitmap bitmap) {
        crop.setImageBitmap(bitmap);
    }

    // Decoded here rather than by CanHub's setImageUriAsync, which never finishes without EGL.
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            // This decodes on the calling thread at full size, without the library's downsampling
            // or EXIF rotation, and a failed open is only printed.
            crop.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getCroppedImage() {
        return crop.getCroppedImage();
    }

    public void rotateImage(int degrees) {
        crop.rotateImage(degrees);
    }

    public int getRotatedDegrees() {
        return crop.getRotatedDegrees();
    }

    public void setRotatedDegrees(int degrees) {
        crop.setRotatedDegrees(degrees);
    }
}

/*
 * Static helpers the screens share: screen-size globals that turn lengths from a 1080-pixel-wide
 * design into pixels, shortcuts for layout parameters, visibility, colours, toasts and progress
 * dialogs, an asset-folder lister, and static slots through which one screen leaves a result for
 * another. width and height are filled by getheightandwidth, through SCREENTOUCH_HelperResizer.
 * Until that runs they are 0, so w() and every scaled size or margin comes out 0.
 */
package com.obnotra.screenshotcapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

// What the editor screens hand each other, and small view helpers.
public class SCREENTOUCH_Help {

    /**
     * Display size in pixels, written by SCREENTOUCH_HelperResizer.getheightandwidth; w() reads
     * width.
     */
    public static int width, height;
    public static Uri mUri;
    public static Bitmap mBitmap;
    /**
     * Filled just before a screen finishes with RESULT_OK: mTextView by the text screen's Done,
     * Image_Path by a sticker tap on the sticker screen.
     */
    public static TextView mTextView;
    public static String Image_Path;

    // Opens the screen (clearing what sits above an existing copy of it) and closes this one.
    public static void nextwithnew(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void Toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void getheightandwidth(Context context) {
        SCREENTOUCH_HelperResizer.getheightandwidth(context);
    }

    public static void setHeight(int designWidth) {
        SCREENTOUCH_HelperResizer.setHeight(designWidth);
    }

    // true: design units, scaled to the screen; false: pixels as given (already scaled by w).
    public static void setSize(View view, int w, int h, boolean scale) {
        if (scale) {
            SCREENTOUCH_HelperResizer.setSize(view, w, h, true);
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = w;
            params.height = h;
            view.setLayoutParams(params);
        }
    }

    // A length of the 1080-wide design in pixels of this screen.
    public static int w(int v) {
        // Integer maths that truncates: on a 720-pixel-wide screen w(150) = 150*720/1080 = 100,
        // and w(1) = 0.
        return v * width / 1080;
    }

    public static ArrayList<String> setList(Context context, String folder) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // An IOException leaves the list empty instead of failing.
            Collections.addAll(list, context.getAssets().list(folder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ProgressDialog setPD(Context context, String message, boolean cancelable) {
        // The dialog is returned without being shown; the caller shows and dismisses it.
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        return progress;
    }

    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setCenter(View view) {
        // The cast needs the view to sit in a RelativeLayout; a parent with other params throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
    }

    // Same meaning of the flag as setSize.
    public static void setMargin(View view, int left, int top, int right, int bottom, boolean scale) {
        // The parent must supply MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (scale) {
            params.setMargins(w(left), w(top), w(right), w(bottom));
        } else {
            params.setMargins(left, top, right, bottom);
        }
        view.setLayoutParams(params);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

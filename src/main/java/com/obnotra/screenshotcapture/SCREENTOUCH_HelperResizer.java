package com.obnotra.screenshotcapture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

// Sizes views from a 1080-pixel-wide design, scaled to the screen width.
public class SCREENTOUCH_HelperResizer {

    static int base = 1080;

    public static void getheightandwidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREENTOUCH_Help.width = dm.widthPixels;
        SCREENTOUCH_Help.height = dm.heightPixels;
    }

    public static int getwidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // The design width that the heights given to setHeight(Context, View, int) are measured on.
    public static void setHeight(int designWidth) {
        base = designWidth;
    }

    public static void setHeight(Context context, View view, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h * getwidth(context) / base;
        view.setLayoutParams(params);
    }

    // Width and height both scale by the width factor, so the design's aspect is kept.
    public static void setSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = SCREENTOUCH_Help.w(w);
        params.height = SCREENTOUCH_Help.w(h);
        view.setLayoutParams(params);
    }

    public static void setSize(View view, int w, int h, boolean sameRatio) {
        setSize(view, w, h);
    }
}

package com.obnotra.screenshotcapture.edit;

import android.view.View;

/**
 * The edit screen's record of one sticker: its view, three ints, its colour and what it is
 * ("art", "text" or "image").
 */
public class SCREENTOUCH_RotationColor {
    View view;
    int a, b, c, color;
    String thing;

    public SCREENTOUCH_RotationColor(View view, int a, int b, int c, int color, String thing) {
        this.view = view;
        this.a = a;
        this.b = b;
        this.c = c;
        this.color = color;
        this.thing = thing;
    }

    public String getThing() {
        return thing;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

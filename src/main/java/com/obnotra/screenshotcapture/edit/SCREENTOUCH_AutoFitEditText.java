/*
 * Refits the text size whenever the view's size or its text changes. It measures candidate sizes
 * with a StaticLayout at the view's inner width and keeps the largest that fits the inner height.
 */
package com.obnotra.screenshotcapture.edit;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText whose text size shrinks from its starting size until the text fits its box.
 */
public class SCREENTOUCH_AutoFitEditText extends EditText {
    /**
     * Upper bound, taken from the text size in effect at construction; fit always starts from it,
     * so deleting text lets the size grow back.
     */
    float maxSize;

    public SCREENTOUCH_AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit();
    }

    // Called from the super constructor too, while the view is still 0x0: it returns at once then.
    void fit() {
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxSize;
        // Steps down 1 px at a time. With maxSize 40 and a 100-px box, a layout that is 120 px at
        // 40, 105 at 39 and 98 at 38 gives 38.
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= h) {
                break;
            }
            size--;
        }
        // Skips setTextSize when the size is already right, sparing a relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

package com.obnotra.screenshotcapture.edit;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Brush preview: a circle of the brush's radius, solid (isBrushSize) or as soft as the blur. */
public class SCREENTOUCH_BrushView extends View {

    public boolean isBrushSize = true;
    public BrushSize brushSize;
    private float radius;

    public SCREENTOUCH_BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // BlurMaskFilter needs software drawing before API 28.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        brushSize = new BrushSize();
    }

    public void setShapeRadiusRatio(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, brushSize.paint);
    }

    /** The circle's paint: an alpha for the size preview, a blur of opacity + 1 for the blurriness. */
    public class BrushSize {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BrushSize() {
            paint.setColor(Color.GRAY);
        }

        public void setPaintOpacity(int opacity) {
            paint.setAlpha(isBrushSize ? opacity : 255);
            paint.setMaskFilter(isBrushSize ? null : new BlurMaskFilter(opacity + 1, BlurMaskFilter.Blur.NORMAL));
        }
    }
}

/*
 * Paints by copying pixels. The stroke paint carries a BitmapShader of splashBitmap, so each
 * stroke drawn on canvas puts splashBitmap's pixels over drawingBitmap at the same spots. matrix
 * maps drawing pixels to the view, and touches go back through its inverse, shifted up by the
 * offset bar. initDrawing must run before the view is laid out, since onSizeChanged reads
 * drawingBitmap. Each finished stroke bumps currentImageIndex and writes the next canvasLogN.jpg.
 * Static fields of SCREENTOUCH_ImageBlurActivity supply the source bitmaps, the radius and offset
 * bars and the preview view.
 */
package com.obnotra.screenshotcapture.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blur canvas. In mode 0 a stroke paints splashBitmap (through a shader) onto drawingBitmap and
 * saves an undo step; in mode 1 fingers zoom and pan. radius is in view pixels at saveScale 1.
 */
public class SCREENTOUCH_TouchImageView extends ImageView {

    /**
     * opacity is handed to SCREENTOUCH_ImageBlurActivity.blur as its strength when it changes;
     * radius is half the brush width on screen.
     */
    public int opacity = 20;
    public float radius = 100;
    public float saveScale = 1f;
    public int mode = 0;
    public Bitmap splashBitmap;
    public boolean coloring = true;
    public Bitmap drawingBitmap;
    public Canvas canvas;
    public int currentImageIndex;

    /**
     * Starts equal to opacity, so updatePaintBrush blurs nothing until opacity is changed from
     * outside.
     */
    private int blurredWith = opacity;
    /**
     * Scale that fits the whole drawing in the view, set by fitScreen; saveScale is the zoom on
     * top of it, kept between 1 and 4.
     */
    private float fitScale = 1f;
    private Matrix matrix, inverse, refMatrix;
    private Paint paint, previewPaint;
    private Path path;
    private PointF last;
    private Bitmap previewBitmap;
    private ScaleGestureDetector scaleDetector;

    public SCREENTOUCH_TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
        inverse = new Matrix();
        refMatrix = new Matrix();
        path = new Path();
        last = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setColor(Color.RED);
        // Fixed 300x300 preview; showPreview puts the brush centre at (150, 150).
        previewBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale applied is the ratio of new to old zoom: at saveScale 3, a pinch
                // factor of 1.5 gives 4.5, clamped to 4, so the matrix scales by 4/3 about the
                // fingers.
                float s = Math.max(1f, Math.min(4f, saveScale * detector.getScaleFactor()));
                matrix.postScale(s / saveScale, s / saveScale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                saveScale = s;
                // Same rule as the width bar: the brush keeps its size on screen.
                radius = (SCREENTOUCH_ImageBlurActivity.radiusBar.getProgress() + 50) / saveScale;
                updatePaintBrush();
                updatePreviewPaint();
                return true;
            }
        });
    }

    /** Starts over from the image the activity was given, as undo step canvasLog0.jpg. */
    public void initDrawing() {
        // A mutable copy, so canvas can draw on it while tempBit stays the untouched source for
        // re-blurring.
        drawingBitmap = SCREENTOUCH_ImageBlurActivity.tempBit.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(drawingBitmap);
        setImageBitmap(drawingBitmap);
        splashBitmap = coloring ? SCREENTOUCH_ImageBlurActivity.bitmapBlur : SCREENTOUCH_ImageBlurActivity.bitmapClear;
        // refMatrix must be set before changeShaderBitmap, which puts it into the new shader.
        updateRefMetrix();
        changeShaderBitmap();
        currentImageIndex = 0;
        saveLog();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitScreen();
        updatePreviewPaint();
    }

    /** Centres the whole drawing in the view at zoom 1. */
    public void fitScreen() {
        saveScale = 1f;
        int w = drawingBitmap.getWidth();
        int h = drawingBitmap.getHeight();
        // Fit by the tighter side: a 1080x1920 drawing in a 720x1000 view gives min(0.667, 0.521)
        // = 0.521. That is about 562x1000 on screen, offset about 79 px from the left.
        fitScale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - w * fitScale) / 2, (getHeight() - h * fitScale) / 2);
        setImageMatrix(matrix);
        updatePaintBrush();
    }

    /** Maps splashBitmap onto the drawing's pixels. */
    public void updateRefMetrix() {
        // Stretches the splash to the drawing's size, so a copy of another size still lines up:
        // 540x960 over 1080x1920 scales by 2.
        refMatrix.setScale(drawingBitmap.getWidth() / (float) splashBitmap.getWidth(),
                drawingBitmap.getHeight() / (float) splashBitmap.getHeight());
    }

    public void changeShaderBitmap() {
        BitmapShader shader = new BitmapShader(splashBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(refMatrix);
        paint.setShader(shader);
    }

    /** Applies radius to the brush, and blurs the image again when opacity (the blur radius) changed. */
    public void updatePaintBrush() {
        // Stroke width is in drawing pixels: radius 50 at fitScale 0.5 gives 200 drawing pixels,
        // which is 100 on screen at zoom 1.
        paint.setStrokeWidth(2 * radius / fitScale);
        if (blurredWith != opacity) {
            blurredWith = opacity;
            // Built from the untouched tempBit each time, so blur strengths do not stack; in
            // restore mode the splash stays the clear copy.
            SCREENTOUCH_ImageBlurActivity.bitmapBlur = SCREENTOUCH_ImageBlurActivity.blur(getContext(),
                    SCREENTOUCH_ImageBlurActivity.tempBit, opacity);
            if (coloring) {
                splashBitmap = SCREENTOUCH_ImageBlurActivity.bitmapBlur;
                updateRefMetrix();
                changeShaderBitmap();
            }
        }
    }

    /** The brush outline in the preview stays 3 pixels wide at any zoom. */
    public void updatePreviewPaint() {
        // The preview canvas is scaled by 2 * fitScale * saveScale, which cancels this: fitScale
        // 0.5 and saveScale 2 give 1.5 drawing pixels, 3 in the preview.
        previewPaint.setStrokeWidth(3 / (2 * fitScale * saveScale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == 1) {
            zoom(event);
            return true;
        }
        // The offset bar moves the painted spot above the finger: a touch at y 800 with progress
        // 100 paints at view y 700.
        float[] p = {event.getX(), event.getY() - SCREENTOUCH_ImageBlurActivity.offsetBar.getProgress()};
        // Inverted on every event, because zoom and pan change matrix between strokes.
        matrix.invert(inverse);
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(p[0], p[1]);
                // A tap with no movement still leaves a round dot.
                canvas.drawPoint(p[0], p[1], paint);
                SCREENTOUCH_ImageBlurActivity.prView.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(p[0], p[1]);
                // The whole path from the down point is drawn again on each move.
                canvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                SCREENTOUCH_ImageBlurActivity.prView.setVisibility(INVISIBLE);
                // Counts first, then saves: the first stroke writes canvasLog1.jpg after
                // initDrawing's canvasLog0.jpg.
                currentImageIndex++;
                saveLog();
                return true;
            default:
                // Other actions, such as a second finger, paint nothing and skip the preview.
                return true;
        }
        showPreview(p[0], p[1]);
        invalidate();
        return true;
    }

    private void zoom(MotionEvent event) {
        // The pinch detector sees every event; the pan below moves only with one pointer, so a
        // pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, last jumps to the other, so the next one-finger
                // move pans from where that finger is.
                int i = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(i), event.getY(i));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                    last.set(event.getX(), event.getY());
                }
                break;
        }
    }

    /** Shows the drawing around the brush, twice the size it has on screen, in prView. */
    private void showPreview(float x, float y) {
        // k maps drawing pixels to preview pixels at twice the on-screen scale; the translations
        // put the point (x, y) at the preview's centre.
        float k = 2 * fitScale * saveScale;
        Canvas c = new Canvas(previewBitmap);
        c.drawColor(Color.BLACK);
        c.translate(150, 150);
        c.scale(k, k);
        c.translate(-x, -y);
        c.drawBitmap(drawingBitmap, 0, 0, null);
        // radius / fitScale is the brush radius in drawing pixels, the same circle the stroke
        // covers.
        c.drawCircle(x, y, radius / fitScale, previewPaint);
        SCREENTOUCH_ImageBlurActivity.prView.setImageBitmap(previewBitmap);
    }

    private void saveLog() {
        // A step whose index is already used is overwritten; a write error is printed and the
        // stroke still counts.
        File f = new File(SCREENTOUCH_ImageBlurActivity.tempDrawPathFile, "canvasLog" + currentImageIndex + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Robolectric tests for the blur editor, each reaching it the way a user does. open() saves a
 * 200x300 PNG, opens the edit screen on it, waits for its loading dialog to close, taps blur and
 * builds the blur screen from the intent the edit screen started for result. The tests then feed
 * synthetic one- and two-finger touches to the touch image view. They read its public state, the
 * blur screen's static views and bitmaps, the paths recorded by its canvas shadow and the undo
 * snapshots in tempDrawPathFile. edit and started are kept so the first test can deliver the blur
 * result back.
 */
package com.obnotra.screenshotcapture.edit;

import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.Request;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ImageBlurActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept from open() so a test can answer the edit screen's own request with the blur screen's
     * result.
     */
    SCREENTOUCH_OpenEditActivity edit;
    ShadowActivity.IntentForResult started;


    SCREENTOUCH_ImageBlurActivity open() throws Exception {
        File png = tmp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        edit = Robolectric.buildActivity(SCREENTOUCH_OpenEditActivity.class,
                new Intent().putExtra("ImagePath", png.getPath())).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The edit screen loads the picture in the background, so blur is only tapped once its
        // loading dialog has closed.
        waitFor(() -> !loading.isShowing());
        edit.findViewById(R.id.btn_blur).performClick();
        started = shadowOf(edit).getNextStartedActivityForResult();
        SCREENTOUCH_ImageBlurActivity act = Robolectric.buildActivity(SCREENTOUCH_ImageBlurActivity.class,
                started.intent).setup().get();
        // Drains posted tasks so the blur screen's setup work has run before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant, with metaState 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Down at the start, one move to the end, then up at the end is the shortest full stroke, and
     * the tests expect it to add one undo step.
     */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static String logs() {
        // File.list gives no fixed order, so the names are sorted to make the string comparable.
        String[] names = SCREENTOUCH_ImageBlurActivity.tempDrawPathFile.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /** Edit screen -> blur: blur and unblur strokes, each an undo step; undo; save -> edit screen. */
    @Test
    public void blursStrokesUndoesAndReturnsTheDrawing() throws Exception {
        SCREENTOUCH_ImageBlurActivity act = open();
        SCREENTOUCH_TouchImageView tiv = act.tiv;
        // The blur screen works on the same bitmap object the edit screen holds, not a copy.
        assertSame(SCREENTOUCH_OpenEditActivity.mBitmap, SCREENTOUCH_ImageBlurActivity.tempBit);
        // Before any stroke there is exactly one snapshot, index 0.
        assertEquals("[canvasLog0.jpg]", logs());

        act.findViewById(R.id.colorBtn).performClick();
        // Color mode paints from the blurred bitmap, a separate object from the original.
        assertSame(SCREENTOUCH_ImageBlurActivity.bitmapBlur, tiv.splashBitmap);
        assertNotSame(SCREENTOUCH_ImageBlurActivity.tempBit, tiv.splashBitmap);
        touch(tiv, MotionEvent.ACTION_DOWN, 100, 100);
        // The preview shows between finger down and up and hides again on up.
        assertEquals(View.VISIBLE, SCREENTOUCH_ImageBlurActivity.prView.getVisibility());
        touch(tiv, MotionEvent.ACTION_MOVE, 150, 150);
        touch(tiv, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(View.INVISIBLE, SCREENTOUCH_ImageBlurActivity.prView.getVisibility());
        assertEquals(1, tiv.currentImageIndex);

        act.findViewById(R.id.grayBtn).performClick();
        // Gray mode paints from the original bitmap, which takes the blur away where stroked.
        assertSame(SCREENTOUCH_ImageBlurActivity.tempBit, tiv.splashBitmap);
        stroke(tiv, 120, 100, 120, 200);
        assertEquals(2, tiv.currentImageIndex);
        // Each stroke adds one snapshot named by its index, so two strokes give files 0 to 2.
        assertEquals("[canvasLog0.jpg, canvasLog1.jpg, canvasLog2.jpg]", logs());

        Bitmap before = tiv.drawingBitmap;
        act.findViewById(R.id.undoBtn).performClick();
        // Undo drops the newest snapshot file and loads index 1 into a new drawing bitmap object.
        assertEquals(1, tiv.currentImageIndex);
        assertEquals("[canvasLog0.jpg, canvasLog1.jpg]", logs());
        assertNotSame(before, tiv.drawingBitmap);

        // Save finishes with RESULT_OK and hands the drawing over through the static mBitmap.
        act.findViewById(R.id.img_save_image).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertSame(tiv.drawingBitmap, SCREENTOUCH_OpenEditActivity.mBitmap);
        // The result is delivered by hand, and the Glide request tagged on the edit image is
        // awaited until complete; its description must name the drawing bitmap as model.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
        Request shown = (Request) edit.findViewById(R.id.img).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        waitFor(shown::isComplete);
        assertTrue(shown.toString().contains("model=" + tiv.drawingBitmap));
    }

    static void press(View bar, float x) {
        // No ACTION_UP is sent, so the bar is left mid-drag and the caller can check the preview
        // before releasing it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(bar, MotionEvent.ACTION_DOWN, x, 5);
        touch(bar, MotionEvent.ACTION_MOVE, x + 30, 5);
    }

    static float scaleOf(SCREENTOUCH_TouchImageView tiv) {
        float[] m = new float[9];
        tiv.getImageMatrix().getValues(m);
        // Index 0 of the 3x3 matrix is the x scale, which these tests treat as the image's zoom.
        return m[0];
    }

    /** The width, blurriness and offset bars change the brush and show their previews while dragged. */
    @Test
    public void barsChangeTheBrushAndShowItsPreview() throws Exception {
        SCREENTOUCH_ImageBlurActivity act = open();
        SCREENTOUCH_TouchImageView tiv = act.tiv;
        SCREENTOUCH_BrushView brush = SCREENTOUCH_ImageBlurActivity.brushView;
        // The canvas shadow records every drawn path with its paint in order, so strokes are read
        // back by index.
        ShadowLegacyCanvas c = Shadow.extract(tiv.canvas);
        stroke(tiv, 100, 100, 150, 150);
        // Width of the first stroke at the starting radius, the base for the scaled check below.
        float width = c.getDrawnPathPaint(0).getStrokeWidth();

        act.findViewById(R.id.grayBtn).performClick();
        SeekBar bar = SCREENTOUCH_ImageBlurActivity.radiusBar;
        press(bar, 100);
        assertEquals(View.VISIBLE, brush.getVisibility());
        assertTrue(brush.isBrushSize);
        touch(bar, MotionEvent.ACTION_UP, 130, 5);
        assertEquals(View.INVISIBLE, brush.getVisibility());
        // The radius is the bar's progress plus 50, so progress 30 gives 80.
        assertEquals(bar.getProgress() + 50, tiv.radius, 0);
        stroke(tiv, 100, 100, 150, 150);
        // The next stroke's width is the first width times radius/100, so radius 80 gives 0.8
        // times.
        assertEquals(width * tiv.radius / 100, c.getDrawnPathPaint(1).getStrokeWidth(), 0.01);

        act.findViewById(R.id.colorBtn).performClick();
        bar = act.blurrinessBar;
        Bitmap blurred = tiv.splashBitmap;
        press(bar, 30);
        assertEquals(View.VISIBLE, act.blurView.getVisibility());
        assertEquals(String.valueOf(bar.getProgress()), act.blurText.getText().toString());
        // While the blurriness bar is dragged, the brush preview is not in size mode.
        assertFalse(brush.isBrushSize);
        touch(bar, MotionEvent.ACTION_UP, 60, 5);
        assertEquals(View.INVISIBLE, act.blurView.getVisibility());
        // Opacity is progress plus 1, so progress 0 still gives 1.
        assertEquals(bar.getProgress() + 1, tiv.opacity);
        // Releasing the bar builds a new blurred bitmap, stores it in the static bitmapBlur, and
        // the view paints from it.
        assertNotSame(blurred, tiv.splashBitmap);
        assertSame(SCREENTOUCH_ImageBlurActivity.bitmapBlur, tiv.splashBitmap);

        act.findViewById(R.id.offsetBtn).performClick();
        assertEquals(View.VISIBLE, act.offsetLayout.getVisibility());
        bar = SCREENTOUCH_ImageBlurActivity.offsetBar;
        press(bar, 100);
        assertEquals(View.VISIBLE, act.offsetDemo.getVisibility());
        assertNotNull(act.offsetDemo.getDrawable());
        touch(bar, MotionEvent.ACTION_UP, 130, 5);
        assertEquals(View.INVISIBLE, act.offsetDemo.getVisibility());
        stroke(tiv, 100, 100, 150, 150);
        // Path 0 is the first stroke, path 1 the stroke after the radius change and path 2 the
        // stroke after the offset.
        float[] plain = points(c.getDrawnPath(0)), raised = points(c.getDrawnPath(2));
        assertEquals(plain[0], raised[0], 0.01);
        // The stroke lands above the finger by the bar's progress in screen pixels divided by the
        // zoom; progress 40 at scale 0.5 moves it up 80 image pixels.
        assertEquals(bar.getProgress() / scaleOf(tiv), plain[1] - raised[1], 0.01);
    }

    static void pinch(View v, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs an id other than the first's default 0 to count as a separate
        // pointer.
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x0;
        pc[1].x = x1;
        pc[0].y = pc[1].y = 150;
        long t = SystemClock.uptimeMillis();
        // Two pointers, with metaState and buttonState 0, x and y precision 1, and device, edge
        // flags, source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Zoom pinches and pans without painting, fit resets the view; reset asks, then starts over. */
    @Test
    public void zoomFitAndResetAfterAsking() throws Exception {
        SCREENTOUCH_ImageBlurActivity act = open();
        SCREENTOUCH_TouchImageView tiv = act.tiv;
        float fit = scaleOf(tiv);
        act.findViewById(R.id.zoomBtn).performClick();
        // Mode 1 is the zoom mode, in which touches move the view instead of painting.
        assertEquals(1, tiv.mode);
        touch(tiv, MotionEvent.ACTION_DOWN, 40, 150);
        // The second finger lands with pointer index 1 packed into the action, while the first is
        // already at x 40.
        pinch(tiv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 290);
        // Ten moves spread the fingers from 250 px apart to x 10 and 390, 380 px apart, so the
        // zoom must grow.
        for (int i = 1; i <= 10; i++) {
            pinch(tiv, MotionEvent.ACTION_MOVE, 40 - 3 * i, 290 + 10 * i);
        }
        assertTrue(tiv.saveScale > 1);
        assertEquals(fit * tiv.saveScale, scaleOf(tiv), 0.001);
        // The radius is divided by the zoom so the brush keeps its size on screen; progress 50 at
        // zoom 2 gives 50.
        assertEquals((SCREENTOUCH_ImageBlurActivity.radiusBar.getProgress() + 50) / tiv.saveScale, tiv.radius, 0.001);
        // After the second finger lifts, the first is at (10, 150); moving it to (30, 170) must
        // shift the image's translation by 20 on each axis.
        pinch(tiv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 390);
        float[] m = new float[9];
        tiv.getImageMatrix().getValues(m);
        touch(tiv, MotionEvent.ACTION_MOVE, 30, 170);
        touch(tiv, MotionEvent.ACTION_UP, 30, 170);
        float[] panned = new float[9];
        tiv.getImageMatrix().getValues(panned);
        assertEquals(m[2] + 20, panned[2], 0.001);
        assertEquals(m[5] + 20, panned[5], 0.001);
        // Zooming and panning add no snapshot.
        assertEquals(0, tiv.currentImageIndex);

        act.findViewById(R.id.fitBtn).performClick();
        // Fit returns the zoom to 1 and the matrix scale to the value read before zooming.
        assertEquals(1, tiv.saveScale, 0);
        assertEquals(fit, scaleOf(tiv), 0.001);

        act.findViewById(R.id.colorBtn).performClick();
        stroke(tiv, 100, 100, 150, 150);
        act.findViewById(R.id.resetBtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // No keeps the stroke, so the index stays 1.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tiv.currentImageIndex);
        act.findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes starts over: the index is 0 and only the first snapshot remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tiv.currentImageIndex);
        assertEquals("[canvasLog0.jpg]", logs());
    }

    /** Back from a tool row returns to the main row; back from the main row asks: No stays, Yes leaves. */
    @Test
    public void backFromTheMainRowAsksToDiscard() throws Exception {
        SCREENTOUCH_ImageBlurActivity act = open();
        act.findViewById(R.id.colorBtn).performClick();
        // Color mode opens a progress dialog, and it must still be the latest dialog after back,
        // so back from a tool row opens no dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, act.bottom_lay.getVisibility());
        assertSame(progress, ShadowDialog.getLatestDialog());
        act.findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the screen open.
        ask.findViewById(R.id.img_no).performClick();
        assertFalse(ask.isShowing());
        assertFalse(act.isFinishing());
        act.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
        assertTrue(act.isFinishing());
    }

    static float[] points(android.graphics.Path p) {
        // The first recorded point of the path is where the stroke began.
        ShadowPath.Point first = Shadow.<ShadowPath>extract(p).getPoints().get(0);
        return new float[]{first.getX(), first.getY()};
    }
}

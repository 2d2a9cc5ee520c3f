/*
 * Robolectric tests for the draw screen that is opened from the edit screen. The first test writes
 * a blank 200x300 PNG and opens the edit activity on it. It then builds the draw activity from the
 * intent the edit screen started for a result and strokes its DoodleView with synthetic touches.
 * After each tool change it checks what the view paints, using Robolectric's recording canvas,
 * then saves and sends the result back. The second test clears the static
 * SCREENTOUCH_OpenEditActivity.mBitmap, through which the two screens share the image, to reach
 * the draw screen's failure path.
 */
package com.obnotra.screenshotcapture.edit;

import static com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.request.Request;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.hzw.doodle.DoodleView;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_ImageDrawActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    /**
     * Sends one gesture of down, move and up. The move goes through the midpoint, so 100,100 to
     * 150,160 passes 125,130. All three events carry the same timestamp.
     */
    static void stroke(DoodleView v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** What the view draws now, as Robolectric's canvas records it. */
    static ShadowLegacyCanvas drawn(DoodleView v) {
        // A fresh canvas is made on each call, so the history counts start at zero and reflect
        // only this draw pass. The bitmap takes the view's laid-out width and height, so the view
        // must have been laid out first.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return Shadow.extract(c);
    }

    /** Edit screen -> draw: brush, colour, size, line, eraser, undo, redo, reset -> save -> edit screen. */
    @Test
    public void drawsOnTheEditedImageAndReturnsIt() throws Exception {
        // The image has to exist on disk before the edit activity starts, because only its path
        // travels, in the "ImagePath" extra.
        File png = tmp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SCREENTOUCH_OpenEditActivity edit = Robolectric.buildActivity(SCREENTOUCH_OpenEditActivity.class,
                new Intent().putExtra("ImagePath", png.getPath())).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // Kept so the save can be checked to produce a different bitmap object of the same size.
        Bitmap original = SCREENTOUCH_OpenEditActivity.mBitmap;
        edit.findViewById(R.id.draw).performClick();
        // The draw activity is built from the very intent the edit screen started, so it gets the
        // same extras. started is reused at the end to deliver the result to the edit screen.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        SCREENTOUCH_ImageDrawActivity act = Robolectric.buildActivity(SCREENTOUCH_ImageDrawActivity.class,
                started.intent).setup().get();
        // Runs posted main-looper work so the view is laid out before drawn() sizes its bitmap
        // from it.
        shadowOf(Looper.getMainLooper()).idle();
        DoodleView v = act.draw;
        // The width the first brush stroke is expected to have; the line tool later adds the seek
        // bar's progress of 10 to it.
        int base = SCREENTOUCH_Help.w(15);

        stroke(v, 100, 100, 150, 160);
        ShadowLegacyCanvas c = drawn(v);
        // One freehand stroke is recorded as exactly one path, painted in the activity's
        // pick_color.
        assertEquals(1, c.getPathPaintHistoryCount());
        assertEquals(act.pick_color, c.getDrawnPathPaint(0).getColor());
        assertEquals(base, c.getDrawnPathPaint(0).getStrokeWidth(), 0);

        act.findViewById(R.id.color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour picker is taken to be the first fragment in the manager, and its AlertDialog
        // holds the palette grid.
        AlertDialog d = (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().getFragments().get(0)).getDialog();
        GridView grid = d.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // Reading the colour from the adapter before clicking keeps the test independent of the
        // palette's contents; index 3 is just the fourth swatch.
        int picked = (Integer) grid.getAdapter().getItem(3);
        grid.getAdapter().getView(3, null, grid).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        // The positive button confirms the choice, and idling delivers it to the activity before
        // the next stroke.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        act.seek.setProgress(10);
        act.findViewById(R.id.line).performClick();
        stroke(v, 110, 120, 200, 130);
        act.findViewById(R.id.erase).performClick();
        stroke(v, 120, 100, 130, 200);
        c = drawn(v);
        // Only the line tool records a line. Its width 10 + base comes from the seek progress set
        // above. The first brush path plus the eraser path make the path count of 2, and the
        // eraser path's paint carries a shader.
        assertEquals(1, c.getLinePaintHistoryCount());
        assertEquals(picked, c.getDrawnLine(0).paint.getColor());
        assertEquals(10 + base, c.getDrawnLine(0).paint.getStrokeWidth(), 0);
        assertEquals(2, c.getPathPaintHistoryCount());
        assertNotNull(c.getDrawnPathPaint(1).getShader());

        // Undo drops the last item, the eraser path, leaving one path; redo brings it back to two.
        act.findViewById(R.id.undo).performClick();
        assertEquals(1, drawn(v).getPathPaintHistoryCount());
        act.findViewById(R.id.redo).performClick();
        assertEquals(2, drawn(v).getPathPaintHistoryCount());
        // Reset clears paths and lines alike. The brush is chosen again so the last stroke before
        // saving is a freehand path.
        act.findViewById(R.id.reset).performClick();
        c = drawn(v);
        assertEquals(0, c.getPathPaintHistoryCount() + c.getLinePaintHistoryCount());
        act.findViewById(R.id.brush).performClick();
        stroke(v, 100, 100, 150, 160);

        act.findViewById(R.id.img_save_image).performClick();
        // Saving sets RESULT_OK and replaces the static mBitmap. The shadow description starting
        // with "Path" shows the stroke was rendered into the new bitmap, and "imagepathdraw" names
        // a non-empty file.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent result = shadowOf(act).getResultIntent();
        Bitmap saved = SCREENTOUCH_OpenEditActivity.mBitmap;
        assertNotSame(original, saved);
        assertEquals(original.getWidth(), saved.getWidth());
        assertEquals(original.getHeight(), saved.getHeight());
        assertTrue(shadowOf(saved).getDescription().startsWith("Path"));
        assertTrue(new File(result.getStringExtra("imagepathdraw")).length() > 0);

        // Sends the draw screen's result back under the original request intent. The edit screen
        // then loads the image through Glide, whose request is read from the image view's tag.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, result);
        Request shown = (Request) edit.findViewById(R.id.img).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        waitFor(shown::isComplete);
        // Glide's request string names its model, so this checks that the edit screen shows the
        // saved bitmap object.
        assertTrue(shown.toString().contains("model=" + saved));
    }

    /** Error path: without an image the draw screen says so and goes back. */
    @Test
    public void withoutAnImageSaysSoAndGoesBack() {
        // mBitmap is static, so it is cleared here rather than relying on the state another test
        // may have left.
        SCREENTOUCH_OpenEditActivity.mBitmap = null;
        SCREENTOUCH_ImageDrawActivity act = Robolectric.buildActivity(SCREENTOUCH_ImageDrawActivity.class).setup().get();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // draw is never assigned, because the activity finishes before building its DoodleView.
        assertNull(act.draw);
    }
}

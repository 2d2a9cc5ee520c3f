/*
 * Tests the image editor SCREENTOUCH_OpenEditActivity and the screens it opens for results:
 * sticker, text and crop. setUp points the static screenshot path at a fresh folder and clears
 * SCREENTOUCH_Help.mTextView. open writes a 200x100 PNG, starts the editor on it and waits until
 * its progress dialog is gone. Each child screen is driven the same way: next takes the request
 * the editor made, the test builds that activity from its intent, and receiveResult hands the
 * child's result back as the system would. pickColour answers the colour picker, and
 * assertMainLayIsPicture checks that mainLay, the area Save writes, matches the drawn picture.
 */
package com.obnotra.screenshotcapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_ImageCropActivity2;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_StickerOnImageActivity;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_TextOnImageActivity2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SCREENTOUCH_OpenEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The temporary file each test's picture is written to; open overwrites it with the PNG.
     */
    File source;

    @Before
    public void setUp() throws Exception {
        SCREENTOUCH_MainActivity.pathofScreenShot = tmp.newFolder("shots").getPath();
        // A static field keeps its value between tests in the same JVM, so each test starts with
        // it null.
        SCREENTOUCH_Help.mTextView = null;
        source = tmp.newFile("shot.png");
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms per round, so it waits at
     * most about 5 s for background work to post back. It then asserts the condition, so a test
     * fails if the condition never became true.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Writes a 200x100 image to file and opens the edit screen on it, as the option screen does. */
    public static SCREENTOUCH_OpenEditActivity open(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCREENTOUCH_OpenEditActivity.class)
                .putExtra("ImagePath", file.getPath());
        final SCREENTOUCH_OpenEditActivity a = Robolectric.buildActivity(SCREENTOUCH_OpenEditActivity.class, intent).setup().get();
        // Tests read img and mainLay only once the progress dialog is no longer showing.
        waitFor(() -> !a.progress.isShowing());
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that a asked for with startActivityForResult; it must be of class screen. */
    public static IntentForResult next(Activity a, Class<?> screen) {
        // The call removes the request from the shadow's queue, so each call returns the next one.
        // Its intent is used both to build the target screen and, later, as the key for
        // receiveResult.
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), req.intent.getComponent().getClassName());
        return req;
    }

    static void touch(View v, int action, float x, float y, long t) {
        // The down time is 0 and t is the event time; the double-tap test spaces its taps by t. x
        // and y are given in the receiving view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
    }

    /** Picks preset number pos in the colour picker the activity shows, and selects it. */
    static int pickColour(FragmentActivity a, int pos) {
        idle();
        // The dialog is found by the tag "color-picker-dialog", so the activity must have shown it
        // before this call. The idle above lets that fragment transaction finish.
        ColorPickerDialog d = (ColorPickerDialog) a.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        GridView grid = d.getDialog().findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // getView builds a fresh cell for preset pos; clicking its panel selects that colour, and
        // button1, the dialog's positive button, confirms it.
        grid.getAdapter().getView(pos, null, grid).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        d.getDialog().findViewById(android.R.id.button1).performClick();
        idle();
        // The preset colour is read from the adapter, so callers can compare it with what the
        // sticker or text received.
        return (Integer) grid.getAdapter().getItem(pos);
    }

    /** mainLay, which Save snapshots, is the picture as img draws it: no margin around it. */
    public static void assertMainLayIsPicture(SCREENTOUCH_OpenEditActivity a) {
        idle();
        // Maps the drawable's intrinsic bounds through the image matrix, then offsets them by
        // img's position, which gives the drawn picture in the parent's coordinates. Each edge
        // must match mainLay's bounds to within 1 px.
        Drawable d = a.img.getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        a.img.getImageMatrix().mapRect(r);
        r.offset(a.img.getLeft(), a.img.getTop());
        assertEquals(0, r.left, 1);
        assertEquals(0, r.top, 1);
        assertEquals(a.mainLay.getWidth(), r.right, 1);
        assertEquals(a.mainLay.getHeight(), r.bottom, 1);
    }

    /** Loading and saving; a save that cannot be written leaves the edit screen open. */
    @Test
    public void loadsImageAndSavesNewFileIntoPreview() throws Exception {
        final SCREENTOUCH_OpenEditActivity a = open(source);
        assertMainLayIsPicture(a);
        // The source is 200x100, a 2:1 picture, so mainLay's width parameter must be exactly twice
        // its height.
        assertEquals(a.mainLay.getLayoutParams().width, 2 * a.mainLay.getLayoutParams().height);
        // Makes AsyncTask work run on the calling thread, so a save finishes within the click and
        // the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String shots = SCREENTOUCH_MainActivity.pathofScreenShot;
        // The screenshot path now names a file, not a folder, so writing the new image fails. The
        // editor must then start nothing and stay open.
        SCREENTOUCH_MainActivity.pathofScreenShot = source.getPath();
        a.findViewById(R.id.img_save_image).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // With the real folder back, the save writes a new file there and opens the preview on
        // that file's path.
        SCREENTOUCH_MainActivity.pathofScreenShot = shots;
        a.findViewById(R.id.img_save_image).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SCREENTOUCH_OpenPreviewActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("ImagePath"));
        assertEquals(shots, saved.getParent());
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // The decoded file has mainLay's width and height, which shows the save is a snapshot of
        // mainLay.
        assertEquals(a.mainLay.getWidth(), b.getWidth());
        assertEquals(a.mainLay.getHeight(), b.getHeight());
        assertTrue(a.isFinishing());
    }

    /** A strip tap (before any toolbar button) and the sticker screen each add art; handles work on it. */
    @Test
    public void artStickersMoveResizeRotateTakeColourAndClose() throws Exception {
        final SCREENTOUCH_OpenEditActivity a = open(source);
        ((RecyclerView) a.findViewById(R.id.sticker_list)).getChildAt(0).performClick();
        // The toolbar's sticker button asks for the sticker screen; next checks its class and
        // returns the request.
        a.findViewById(R.id.sticker).performClick();
        IntentForResult req = next(a, SCREENTOUCH_StickerOnImageActivity.class);
        SCREENTOUCH_StickerOnImageActivity s = Robolectric.buildActivity(SCREENTOUCH_StickerOnImageActivity.class, req.intent).setup().get();
        idle();
        ((RecyclerView) s.findViewById(R.id.sticker_grid)).getChildAt(1).performClick();
        // Tapping a grid cell finishes the sticker screen; its result code and intent are then
        // passed to the editor.
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        // The strip tap and the sticker screen each added one child to sticker_lay. views holds
        // one entry per child in the same order, and the second entry's getThing is "art".
        assertEquals(2, a.sticker_lay.getChildCount());
        assertEquals("art", a.views.get(1).getThing());
        final View first = a.sticker_lay.getChildAt(0), sv = a.sticker_lay.getChildAt(1);
        final ImageView sticker = sv.findViewById(R.id.sticker);
        // Waits until both sticker images have a drawable before touching either sticker.
        waitFor(() -> sticker.getDrawable() != null && ((ImageView) first.findViewById(R.id.sticker)).getDrawable() != null);

        float x0 = sv.getX(), y0 = sv.getY();
        View border = sv.findViewById(R.id.border);
        // A border drag from (100,100) to (130,150) must move the sticker by the same (30,50).
        touch(border, MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(border, MotionEvent.ACTION_MOVE, 130, 150, 10);
        idle();
        assertEquals(x0 + 30, sv.getX(), 0.5f);
        assertEquals(y0 + 50, sv.getY(), 0.5f);

        // A drag of 40 px along the sticker's x axis widens it by 80 and keeps its height.
        View inner = sv.findViewById(R.id.mainLay), resize = sv.findViewById(R.id.resize);
        // The sizes are read from the inner mainLay before the drag; the idle afterwards lets
        // layout apply the new size.
        int w0 = inner.getWidth(), h0 = inner.getHeight();
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(resize, MotionEvent.ACTION_MOVE, 40, 0, 10);
        idle();
        assertEquals(w0 + 80, inner.getWidth());
        assertEquals(h0, inner.getHeight());

        // The finger goes round the centre from 180 to 116.6 degrees; then to 92.9, which snaps to 90.
        Rect r = new Rect();
        sv.getGlobalVisibleRect(r);
        View rotate = sv.findViewById(R.id.rotate);
        touch(rotate, MotionEvent.ACTION_DOWN, r.exactCenterX() + 100, r.exactCenterY(), 0);
        touch(rotate, MotionEvent.ACTION_MOVE, r.exactCenterX() + 50, r.exactCenterY() - 100, 10);
        // Angles are atan2 of the finger's negated offsets from the centre. The start offset
        // (100,0) gives 180. The offset (50,-100) gives 116.57, so the rotation is -63.43. The
        // offset (5,-100) then gives 92.86, a rotation of -87.14, which must snap to exactly -90.
        assertEquals(Math.toDegrees(Math.atan2(100, -50)) - 180, sv.getRotation(), 0.01);
        touch(rotate, MotionEvent.ACTION_MOVE, r.exactCenterX() + 5, r.exactCenterY() - 100, 20);
        assertEquals(-90f, sv.getRotation(), 0f);
        // Turned, its x axis points up: a drag of 10 px up widens it by 20.
        w0 = inner.getWidth();
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(resize, MotionEvent.ACTION_MOVE, 0, -10, 10);
        idle();
        assertEquals(w0 + 20, inner.getWidth());
        // The height stays h0 because the upward drag has no part along the turned sticker's y
        // axis.
        assertEquals(h0, inner.getHeight());

        // The flip handle's click must leave the colour picker showing, since pickColour looks it
        // up by tag next.
        sv.findViewById(R.id.flip).performClick();
        int c = pickColour(a, 3);
        assertEquals(c, a.views.get(1).getColor());
        // Only the selected sticker gets a colour filter; the first art sticker keeps none.
        assertNotNull(sticker.getColorFilter());
        assertNull(((ImageView) first.findViewById(R.id.sticker)).getColorFilter());

        // Close removes this sticker's view and its views entry, leaving the first sticker alone
        // at index 0.
        sv.findViewById(R.id.close).performClick();
        assertEquals(1, a.sticker_lay.getChildCount());
        assertSame(first, a.sticker_lay.getChildAt(0));
        assertEquals(1, a.views.size());
    }

    /** Runs the text screen the edit screen asked for: types s, picks a colour, done; returns the colour. */
    static int textScreen(SCREENTOUCH_OpenEditActivity a, String s, int colour) {
        IntentForResult req = next(a, SCREENTOUCH_TextOnImageActivity2.class);
        SCREENTOUCH_TextOnImageActivity2 t = Robolectric.buildActivity(SCREENTOUCH_TextOnImageActivity2.class, req.intent).setup().get();
        ((EditText) t.findViewById(R.id.text_input)).setText(s);
        t.findViewById(R.id.color_pick).performClick();
        int c = pickColour(t, colour);
        t.findViewById(R.id.done).performClick();
        // The result is passed with no data intent, so the editor must get the typed text and the
        // chosen colour some other way.
        shadowOf(a).receiveResult(req.intent, shadowOf(t).getResultCode(), null);
        return c;
    }

    /** Text from the text screen, edited by a double tap; then a strip tap still adds art, not a copy of the text. */
    @Test
    public void textStickerFromTextScreenAndDoubleTapEditsIt() throws Exception {
        final SCREENTOUCH_OpenEditActivity a = open(source);
        a.findViewById(R.id.text).performClick();
        int c = textScreen(a, "Hello", 2);
        idle();
        View sv = a.sticker_lay.getChildAt(0);
        EditText et = sv.findViewById(R.id.edit_text);
        assertEquals("Hello", et.getText().toString());
        assertEquals(c, et.getCurrentTextColor());

        View border = sv.findViewById(R.id.border);
        // Two down/up pairs at the same point, 150 ms apart, form a double tap on the border.
        // peekNextStartedActivityForResult leaves the request queued, so textScreen can still take
        // it.
        touch(border, MotionEvent.ACTION_DOWN, 50, 50, 0);
        touch(border, MotionEvent.ACTION_UP, 50, 50, 50);
        touch(border, MotionEvent.ACTION_DOWN, 50, 50, 150);
        touch(border, MotionEvent.ACTION_UP, 50, 50, 200);
        assertEquals("Hello", shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("text"));
        int c2 = textScreen(a, "Bye", 5);
        assertEquals("Bye", et.getText().toString());
        assertEquals(c2, et.getCurrentTextColor());
        // The edit replaces the existing text sticker's text and colour; no second sticker is
        // added.
        assertEquals(1, a.sticker_lay.getChildCount());

        ((RecyclerView) a.findViewById(R.id.sticker_list)).getChildAt(0).performClick();
        assertEquals("", ((EditText) a.sticker_lay.getChildAt(1).findViewById(R.id.edit_text)).getText().toString());
        assertEquals("art", a.views.get(1).getThing());
    }

    /** A picture from the gallery, with its crop step: a file Uri loads, one tap turns it, done scales it to the screen. */
    @Test
    public void galleryPictureIsCroppedAndComesBackAsSticker() throws Exception {
        final SCREENTOUCH_OpenEditActivity a = open(source);
        a.findViewById(R.id.image).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The image button asks for ACTION_PICK. The answer is a file Uri to source, the 200x100
        // PNG.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        IntentForResult crop = next(a, SCREENTOUCH_ImageCropActivity2.class);
        SCREENTOUCH_ImageCropActivity2 c = Robolectric.buildActivity(SCREENTOUCH_ImageCropActivity2.class, crop.intent).setup().get();
        idle();
        c.findViewById(R.id.rotate).performClick();
        c.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The crop screen's output is read from the static SCREENTOUCH_Help.mBitmap; the editor
        // also gets it with null result data. After one turn the picture is 100x200, so a screen
        // height of 800, for example, gives 400x800.
        Bitmap m = SCREENTOUCH_Help.mBitmap;
        // The 2:1 picture, turned, is scaled to the screen's height.
        assertEquals(SCREENTOUCH_Help.height, m.getHeight());
        assertEquals(SCREENTOUCH_Help.height / 2, m.getWidth(), 1);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ImageView sticker = a.sticker_lay.getChildAt(0).findViewById(R.id.sticker);
        // assertSame requires the sticker to show that very bitmap object.
        assertSame(m, ((BitmapDrawable) sticker.getDrawable()).getBitmap());
        assertEquals("image", a.views.get(0).getThing());
    }
}

/*
 * Lets the user paint blur onto an image handed in through the static tempBit field, and paint the
 * original pixels back. onCreate makes a blurred copy with blur() and keeps both versions in
 * static fields. The drawing view tiv then uses one of them as its splash source, depending on
 * which tool button was last pressed. Seek bars feed brush radius, blur strength and touch offset
 * into tiv and into short-lived on-screen previews. Undo reads snapshot files named
 * canvasLog<index>.jpg from a hidden temp folder on external storage, which clearTempBitmap
 * empties at start and on reset. Save hands tiv.drawingBitmap back through
 * SCREENTOUCH_OpenEditActivity.mBitmap and finishes with RESULT_OK.
 */
package com.obnotra.screenshotcapture.edit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;

import java.io.File;

/**
 * Serves as its own click and seek-bar listener, so onClick and the three seek-bar callbacks
 * switch on the view id to tell the controls apart.
 */
public class SCREENTOUCH_ImageBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    SCREENTOUCH_TouchImageView tiv;

    /**
     * Brush preview shown while the width or blurriness bar is dragged; onProgressChanged sets its
     * size and opacity and onStopTrackingTouch hides it again.
     */
    public static SCREENTOUCH_BrushView brushView;

    TextView blurText;
    ImageView backBtn;
    ImageView resetBtn;
    ImageView undoBtn;
    ImageView fitBtn;
    ImageView saveBtn;
    ImageView colorBtn;
    ImageView grayBtn;
    ImageView zoomBtn;
    ImageView offsetBtn;
    ImageView offsetDemo;

    /**
     * Filled in onCreate from the default display's size in pixels; being static, the last
     * measured value stays visible to any code that reads it.
     */
    public static int displayWidth = 0;
    static int displayHight = 0;

    LinearLayout offsetLayout;
    public static SeekBar radiusBar;
    SeekBar blurrinessBar;
    public static SeekBar offsetBar;

    /**
     * Never assigned in this class; onCreate reads it both as the unblurred source and as the
     * input to blur().
     */
    public static Bitmap tempBit;

    public static Bitmap bitmapClear;
    public static Bitmap bitmapBlur;

    /**
     * Captured at the start of a blurriness drag and shown in blurText at once, before any
     * progress change arrives.
     */
    int startBlurSeekbarPosition;

    LinearLayout blurView;
    ProgressDialog progressBlurring;

    /**
     * Set to true by colorBtn (paint blur) and false by grayBtn (paint the original back).
     */
    boolean erase = true;

    public static ImageView prView;

    private String mCurrentPhotoPath;

    /**
     * Built once, when the class loads, in the static block below; every snapshot path in undo is
     * formed from it.
     */
    static String tempDrawPath;
    public static File tempDrawPathFile;

    static {
        // The folder name begins with a dot, so it is a hidden directory directly under the
        // external storage root.
        tempDrawPath = Environment.getExternalStorageDirectory().getPath() +
                "/.Blur Photo Editor-Temp";
        Log.e("Blur_Activity", "static initializer: " + tempDrawPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getSize fills point with the display width and height in pixels.
        display.getSize(point);

        displayWidth = point.x;
        displayHight = point.y;
        setContentView(R.layout.screentouch_activity_blur);

        // Decoded and scaled to 120x120 once; both offset previews draw it at (95, 150) inside
        // their 300x300 bitmap.
        hand = BitmapFactory.decodeResource(getResources(), R.drawable.hand);
        hand = Bitmap.createScaledBitmap(hand, 120, 120, true);

        blurView = findViewById(R.id.blur_view);
        blurText = findViewById(R.id.blur_text);

        tiv = findViewById(R.id.drawingImageView);
        prView = findViewById(R.id.preview);
        offsetDemo = findViewById(R.id.offsetDemo);

        offsetLayout = findViewById(R.id.offsetLayout);

        offset_seekbar_icon = findViewById(R.id.offset_seekbar_icon);
        blur_seekbar_icon = findViewById(R.id.blur_seekbar_icon);
        seekbar_width_icon = findViewById(R.id.seekbar_width_icon);

        title = findViewById(R.id.text_edit_action_name);
        title.setText("Blur");

        bitmapBlur = tempBit;
        // bitmapBlur ends up holding the blurred copy of tempBit, and bitmapClear holds tempBit
        // itself. tempBit has to be set before this activity starts. If it is null, blur()
        // catches the exception and returns null.
        bitmapBlur= blur(SCREENTOUCH_ImageBlurActivity.this, bitmapBlur,tiv.opacity);
        bitmapClear = tempBit;

        resetBtn = findViewById(R.id.resetBtn);
        undoBtn = findViewById(R.id.undoBtn);
        fitBtn = findViewById(R.id.fitBtn);
        saveBtn = findViewById(R.id.img_save_image);
        backBtn = findViewById(R.id.back);

        colorBtn = findViewById(R.id.colorBtn);
        grayBtn = findViewById(R.id.grayBtn);
        zoomBtn = findViewById(R.id.zoomBtn);

        offsetBtn = findViewById(R.id.offsetBtn);

        layoutwidthSeekbar = findViewById(R.id.layoutwidthSeekbar);
        layoutblurrinessSeekBar = findViewById(R.id.layoutblurrinessSeekBar);

        backBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        fitBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        grayBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        offsetBtn.setOnClickListener(this);

        offsetBar = findViewById(R.id.offsetBar);
        radiusBar = findViewById(R.id.widthSeekBar);
        blurrinessBar = findViewById(R.id.blurrinessSeekBar);

        brushView = findViewById(R.id.magnifyingView);
        // Uses the progress and max the bar has from the layout, because setMax(300) runs after
        // this line.
        brushView.setShapeRadiusRatio((float) radiusBar.getProgress() / radiusBar.getMax());

        radiusBar.setMax(300);
        // tiv.radius is a float and is truncated here to an int progress value.
        radiusBar.setProgress((int) tiv.radius);

        // ScriptIntrinsicBlur accepts radii up to 25, and onProgressChanged stores progress + 1,
        // so 0..24 on this bar maps to 1..25.
        blurrinessBar.setMax(24);
        blurrinessBar.setProgress(tiv.opacity);

        offsetBar.setMax(100);
        offsetBar.setProgress(0);

        radiusBar.setOnSeekBarChangeListener(this);
        blurrinessBar.setOnSeekBarChangeListener(this);

        offsetBar.setOnSeekBarChangeListener(this);

        // Empties the snapshot folder before initDrawing, so undo cannot pick up a canvasLog file
        // left from an earlier session by index.
        clearTempBitmap();
        tiv.initDrawing();
        progressBlurring = new ProgressDialog(this);
        setLay();
        resize();
    }

    LinearLayout widthcontainer, bottomBar, bottom_lay, layoutwidthSeekbar, layoutblurrinessSeekBar;
    ImageView seekbar_width_icon, blur_seekbar_icon, offset_seekbar_icon;
    TextView title;

    /**
     * Measures the screen through SCREENTOUCH_HelperResizer first, then hands each view a fixed
     * width and height pair for that helper to scale.
     */
    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(SCREENTOUCH_ImageBlurActivity.this);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.drawingImageView), 1009, 1297);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.resetBtn), 125, 167);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.undoBtn), 125, 167);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.colorBtn), 96, 130);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.grayBtn), 96, 130);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.zoomBtn), 96, 130);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.offsetBtn), 96, 130);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.fitBtn), 96, 130);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.seekbar_width_icon), 55, 55);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.offset_seekbar_icon), 55, 55);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.blur_seekbar_icon), 55, 55);
        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_ImageBlurActivity.this, findViewById(R.id.topbar), 150);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_ImageBlurActivity.this, findViewById(R.id.bottomBar), 201);
        SCREENTOUCH_HelperResizer.setHeight(SCREENTOUCH_ImageBlurActivity.this, findViewById(R.id.bottom_lay), 201);

    }

    /**
     * Looks up the containers that onClick and onBackPressed toggle; it must run before any click
     * or back press, since those fields stay null until then.
     */
    private void setLay() {
        SCREENTOUCH_Help.getheightandwidth(SCREENTOUCH_ImageBlurActivity.this);
        widthcontainer = findViewById(R.id.widthcontainer);
        seekbar_width_icon = findViewById(R.id.seekbar_width_icon);
        blur_seekbar_icon = findViewById(R.id.blur_seekbar_icon);
        offset_seekbar_icon = findViewById(R.id.offset_seekbar_icon);

        bottom_lay = findViewById(R.id.bottom_lay);
        bottomBar = findViewById(R.id.bottomBar);
    }

    /**
     * Creates the folder if it is missing, then deletes each entry directly inside it. File.delete
     * only removes empty directories, so a non-empty subfolder would stay.
     */
    public void clearTempBitmap() {

        tempDrawPathFile = new File(tempDrawPath);

        if (!tempDrawPathFile.exists()) {
            tempDrawPathFile.mkdirs();
        }

        // isDirectory is false when mkdirs failed, and the delete loop is then skipped.
        if (tempDrawPathFile != null && tempDrawPathFile.isDirectory()) {

            String[] children = tempDrawPathFile.list();

            for (String child : children) {

                new File(tempDrawPathFile, child).delete();
            }

        }
    }

    /**
     * Returns a new blurred bitmap and leaves image untouched; roundPx is the blur radius. Any
     * exception, such as a null image or a radius outside 1..25 rejected by setRadius, is printed
     * and the method returns null, so a radius of 0 yields null.
     */
    public static Bitmap blur(Context context, Bitmap image, int roundPx) {
        try {
            // A mutable ARGB_8888 copy matches the four-byte-per-pixel U8_4 element that the
            // intrinsic is created with.
            final Bitmap inputBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            // Output target with the same size as the input, which the RenderScript allocation
            // writes into.
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
            // Below API 17 the blur is done by SCREENTOUCH_BitmapUtils.blurify on the copy instead
            // of RenderScript.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return SCREENTOUCH_BitmapUtils.blurify(inputBitmap, roundPx);
            } else {
                final RenderScript rs = RenderScript.create(context);
                final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                theIntrinsic.setRadius(roundPx);
                theIntrinsic.setInput(tmpIn);
                // forEach runs the blur over the whole input allocation and writes into tmpOut;
                // copyTo then moves the pixels back into outputBitmap.
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
                // Releases the RenderScript context created for this single call.
                rs.destroy();
            }

            return outputBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {

        Log.wtf("Click : ", "Inside onclick");
        switch (view.getId()) {


            // These four ids fall through to one branch, which resets the zoom icon and then runs
            // the same logic as the system back button.
            case R.id.back:
            case R.id.blur_seekbar_icon:
            case R.id.seekbar_width_icon:

            case R.id.offset_seekbar_icon:
                zoomBtn.setImageResource(R.drawable.bthree_unpress);
                onBackPressed();
                break;

            case R.id.resetBtn:

                zoomBtn.setImageResource(R.drawable.bthree_unpress);


                offsetLayout.setVisibility(View.GONE);

                resetImage();

                break;

            case R.id.undoBtn:
                zoomBtn.setImageResource(R.drawable.bthree_unpress);
                offsetLayout.setVisibility(View.GONE);

                // Loads the snapshot one step before the current index. For example, with
                // currentImageIndex 3 it decodes canvasLog2.jpg, deletes canvasLog3.jpg and lowers
                // the index to 2. If canvasLog2.jpg is missing, nothing changes.
                String imgLogPath = tempDrawPath + "/canvasLog" + ((tiv.currentImageIndex) - 1) + ".jpg";

                Log.wtf("Current Image ", imgLogPath);
                File logFile = new File(imgLogPath);
                if (logFile.exists()) {

                    tiv.drawingBitmap = null;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Canvas.setBitmap needs a mutable bitmap, so the decoded snapshot is
                    // requested as mutable for tiv to keep drawing on it.
                    bitmapOptions.inMutable = true;
                    tiv.drawingBitmap = BitmapFactory.decodeFile(imgLogPath, bitmapOptions);
                    tiv.setImageBitmap(tiv.drawingBitmap);
                    tiv.canvas.setBitmap(tiv.drawingBitmap);

                    String currentLogPath = tempDrawPath + "/canvasLog" + tiv.currentImageIndex + ".jpg";
                    logFile = new File(currentLogPath);

                    if (logFile.exists()) {

                        logFile.delete();
                    }

                    tiv.currentImageIndex--;

                }

                break;

            case R.id.fitBtn:

                // performClick first switches tiv to zoom mode and shows bottom_lay through the
                // zoomBtn branch; the next line then shows the icon as unpressed again.
                zoomBtn.performClick();
                zoomBtn.setImageResource(R.drawable.bthree_unpress);

                bottom_lay.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);


                tiv.saveScale = 1.0f;
                // With the scale forced to 1, a bar progress of 100 gives a radius of 150.
                tiv.radius = (radiusBar.getProgress() + 50) / tiv.saveScale;

                // Unlike the progress/max ratio used in onCreate, this passes the absolute radius
                // value.
                brushView.setShapeRadiusRatio((radiusBar.getProgress() + 50) / tiv.saveScale);

                tiv.fitScreen();
                tiv.updatePreviewPaint();
                break;

            case R.id.img_save_image:
                zoomBtn.setImageResource(R.drawable.bthree_unpress);
                // The result travels through a static field rather than the result Intent.
                SCREENTOUCH_OpenEditActivity.mBitmap = tiv.drawingBitmap;
                SCREENTOUCH_ImageBlurActivity.this.setResult(RESULT_OK);
                SCREENTOUCH_ImageBlurActivity.this.finish();
                break;

            case R.id.colorBtn:
                erase = true;
                tiv.mode = 0;

                zoomBtn.setImageResource(R.drawable.bthree_unpress);

                bottom_lay.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);

                widthcontainer.setVisibility(View.VISIBLE);
                offsetLayout.setVisibility(View.GONE);

                layoutblurrinessSeekBar.setVisibility(View.VISIBLE);
                layoutwidthSeekbar.setVisibility(View.GONE);
                // colorBtn paints with the blurred copy (bitmapBlur). grayBtn paints with the
                // unblurred source (bitmapClear), restoring original pixels.
                tiv.splashBitmap = bitmapBlur;
                // Both calls run after splashBitmap is swapped, so the view builds its shader from
                // the new source bitmap.
                tiv.updateRefMetrix();
                tiv.changeShaderBitmap();

                tiv.coloring = true;

                break;

            case R.id.grayBtn:
                erase = false;
                tiv.mode = 0;
                zoomBtn.setImageResource(R.drawable.bthree_unpress);

                bottom_lay.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);

                widthcontainer.setVisibility(View.VISIBLE);
                offsetLayout.setVisibility(View.GONE);

                layoutblurrinessSeekBar.setVisibility(View.GONE);
                layoutwidthSeekbar.setVisibility(View.VISIBLE);

                tiv.splashBitmap = bitmapClear;
                tiv.updateRefMetrix();
                tiv.changeShaderBitmap();

                tiv.coloring = false;
                break;

            case R.id.zoomBtn:

                // mode 1 = zoom / pan
                tiv.mode = 1;

                bottom_lay.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);

                zoomBtn.setImageResource(R.drawable.bthree_press);
                break;

            // Shows only the offset controls and leaves tiv.mode as it was, so the current tool
            // stays active.
            case R.id.offsetBtn:
                zoomBtn.setImageResource(R.drawable.bthree_unpress);

                bottom_lay.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);


                offsetLayout.setVisibility(View.VISIBLE);

                widthcontainer.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Nothing is cleared until Yes is pressed. Yes empties the snapshot folder, restarts the
     * drawing, resets zoom to 1 and refits the image; No only closes the dialog.
     */
    public void resetImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setMessage("Your current progress will be lost. Are you sure?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                clearTempBitmap();
                tiv.initDrawing();
                tiv.saveScale = 1.0f;
                tiv.fitScreen();
                tiv.updatePreviewPaint();
                tiv.updatePaintBrush();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the tool bar and returns to the main bottom row. Back
        // pressed with that row already showing asks through discartdailog() before leaving.
        if (bottom_lay.getVisibility() == View.GONE) {
            bottom_lay.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            discartdailog();
        }
    }

    /**
     * Called for every change, whether it comes from the user or from code; the bar id picks the
     * branch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {

            case R.id.widthSeekBar:
                brushView.isBrushSize = true;
                brushView.brushSize.setPaintOpacity(255);

                brushView.setShapeRadiusRatio((radiusBar.getProgress() + 50) / tiv.saveScale);
                Log.wtf("radious :", String.valueOf(radiusBar.getProgress()));
                brushView.invalidate();

                // The radius is divided by the current zoom. For example, progress 0 at saveScale
                // 2 gives 25, and progress 300 at saveScale 1 gives 350.
                tiv.radius = (radiusBar.getProgress() + 50) / tiv.saveScale;
                tiv.updatePaintBrush();
                break;

            case R.id.blurrinessSeekBar:

                brushView.isBrushSize = false;
                brushView.setShapeRadiusRatio(tiv.radius);
                // The preview gets the raw progress (0..24), while tiv.opacity below gets progress
                // + 1.
                brushView.brushSize.setPaintOpacity(blurrinessBar.getProgress());
                brushView.invalidate();

                // tiv.opacity is the value onCreate passes to blur() as the radius, and it is
                // shifted by one to stay within 1..25.
                tiv.opacity = progress + 1;
                blurText.setText(String.valueOf(blurrinessBar.getProgress()));
                tiv.updatePaintBrush();
                break;

            case R.id.offsetBar:
                // Preview of the touch offset: a dot of radius 30 at x 150 and y 150 minus
                // progress, drawn above the hand icon. At progress 100 the dot sits at y 50, 100
                // pixels above the top of the hand.
                Bitmap myBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(myBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(getResources().getColor(R.color.text_color, null));
                canvas.drawCircle(150, 150 - offsetBar.getProgress(), 30, paint);
                canvas.drawBitmap(hand, 95, 150, null);

                offsetDemo.setImageBitmap(myBitmap);

                break;

        }
    }

    /**
     * Shows the matching preview as soon as a drag starts; the offset preview is drawn here too,
     * so it appears before any progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {

            case R.id.widthSeekBar:
                brushView.setVisibility(View.VISIBLE);
                break;

            case R.id.blurrinessSeekBar:
                blurView.setVisibility(View.VISIBLE);
                startBlurSeekbarPosition = blurrinessBar.getProgress();
                blurText.setText(String.valueOf(startBlurSeekbarPosition));
                break;

            case R.id.offsetBar:
                offsetDemo.setVisibility(View.VISIBLE);

                Bitmap myBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(myBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(ContextCompat.getColor(SCREENTOUCH_ImageBlurActivity.this,R.color.text_color));
                canvas.drawCircle(150, 150 - offsetBar.getProgress(), 30, paint);
                canvas.drawBitmap(hand, 95, 150, null);

                offsetDemo.setImageBitmap(myBitmap);
                break;
        }
    }

    Bitmap hand;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // blurView is hidden for every bar, while the other previews are hidden only for their own
        // bar.
        blurView.setVisibility(View.INVISIBLE);

        if (seekBar.getId() != R.id.blurrinessSeekBar) {
            if (seekBar.getId() == R.id.offsetBar) {
                offsetDemo.setVisibility(View.INVISIBLE);
            } else if (seekBar.getId() == R.id.widthSeekBar) {
                brushView.setVisibility(View.INVISIBLE);
            }
        }
    }

    Boolean back;

    /**
     * Builds a custom confirm dialog sized through SCREENTOUCH_Help. No only dismisses it. Yes
     * finishes without calling setResult, so the caller gets RESULT_CANCELED, the default.
     */
    public void discartdailog() {
        Button yes, no;
        Dialog discart = new Dialog(SCREENTOUCH_ImageBlurActivity.this);
        // requestFeature has to be called before setContentView, or the platform throws.
        discart.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        discart.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        discart.setContentView(R.layout.screentouch_custom_discardchange_dailog);
        LinearLayout liner = discart.findViewById(R.id.liner_main_dailog);
        no = discart.findViewById(R.id.img_no);
        yes = discart.findViewById(R.id.img_yes);
        SCREENTOUCH_Help.getheightandwidth(SCREENTOUCH_ImageBlurActivity.this);
        SCREENTOUCH_Help.setHeight(1080);
        SCREENTOUCH_Help.setSize(liner, 980, 630, true);
        discart.show();
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discart.dismiss();
                back = false;
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

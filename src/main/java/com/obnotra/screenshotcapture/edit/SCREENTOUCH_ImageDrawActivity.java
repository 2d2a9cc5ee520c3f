/*
 * Lets the user draw on the static SCREENTOUCH_OpenEditActivity.mBitmap with a DoodleView that is
 * added to mainLay at runtime, choosing pen, shape, stroke size and color. onCreate switches to
 * full screen, then init builds the view and binds the controls. setClick and shapesetClick wire
 * the buttons, and resize sizes the layout. Saving goes through draw.save(). Its onSaved callback
 * stores the drawn bitmap back in the static field, writes it as temp.png in the external cache
 * directory, and finishes with RESULT_OK and that path. The stroke size tracks the seek progress
 * plus SCREENTOUCH_Help.w(15), tripled for arrows. Without a source bitmap the screen shows a
 * toast and backs out.
 */
package com.obnotra.screenshotcapture.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SCREENTOUCH_ImageDrawActivity extends FragmentActivity implements ColorPickerDialogListener {
    SeekBar seek;
    ImageView img, undo, redo, reset, color, back;
    DoodleView draw;
    RelativeLayout mainLay;
    ImageView erase, brush, line, arrow, circle, square, circle_fill, square_fill, img_save_image;
    /**
     * The current pen color as an ARGB int. It sets the first pen color and the picker's starting
     * color, and onColorSelected replaces it.
     */
    int pick_color = -8323328;
    Activity mContext;
    TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_image_draw);

        mContext = this;

        SCREENTOUCH_Help.fullScreen(this);
        init();

        setClick();

        shapeinit();
        shapesetClick();

        setLayout();
        resize();
    }

    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(this);


        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img), 916, 1297);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.undo), 125, 167);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.redo), 125, 167);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.reset), 125, 167);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.color), 115, 114);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.erase), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.brush), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.line), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.arrow), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.circle), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.square), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.circle_fill), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.square_fill), 96, 125);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img_save_image), 90, 90);



        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.topbar), 150);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.btmbar), 354);

    }

    private void init() {
        seek = findViewById(R.id.seek);
        img = findViewById(R.id.img);
        reset = findViewById(R.id.reset);
        color = findViewById(R.id.color);
        back = findViewById(R.id.back);
        img_save_image = findViewById(R.id.img_save_image);
        title = findViewById(R.id.title);
        mainLay = findViewById(R.id.mainLay);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
        // Progress starts at 0, so the first size, w(15) set in onReady, matches progress plus
        // w(15) as the seek listener computes it.
        seek.setMax(SCREENTOUCH_Help.w(100));
        seek.setProgress(0);

        // draw is assigned only in this branch; the else path leaves the activity instead of
        // building a canvas.
        if (SCREENTOUCH_OpenEditActivity.mBitmap != null) {
            draw = new DoodleView(this, SCREENTOUCH_OpenEditActivity.mBitmap, new IDoodleListener() {

                @Override
                public void onSaved(IDoodle doodle, Bitmap bitmap, final Runnable callback) {
                    // The drawn bitmap goes into the static field before the file is written, so
                    // the caller can read either the field or the saved path.
                    SCREENTOUCH_OpenEditActivity.mBitmap = bitmap;


                    String imagepath = getExternalCacheDir().getAbsolutePath();
                    File file = new File(imagepath);
                    // The check only logs; the write below goes ahead either way.
                    if (!file.exists()) {
                        Log.e("imagepath", "onClick: imagepath" + file);
                    }


                    FileOutputStream out;

                    try {
                        // The fixed file name means each save overwrites the previous temp.png.
                        out = new FileOutputStream(file + "/temp.png");
                        try {
                            // Bitmap.compress ignores the quality argument for lossless PNG.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {

                            // The finally block closes the stream even if compress throws; an
                            // IOException from close reaches the same catch as one from opening.
                            out.close();
                        }
                    } catch (IOException e) {
                        // A write failure is only printed; the activity still returns RESULT_OK
                        // with the path below.
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    // The caller gets the file path under the key "imagepathdraw", in the form
                    // cache dir + "/temp.png".
                    intent.putExtra("imagepathdraw", file + "/temp.png");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onReady(IDoodle doodleView) {
                    // The starting stroke size equals the size the seek listener gives for
                    // progress 0.
                    doodleView.setSize(SCREENTOUCH_Help.w(15));

                }
            });

            // Touches on the canvas go through a DoodleTouchDetector that wraps a gesture listener
            // bound to this same view.
            draw.setDefaultTouchDetector(new DoodleTouchDetector(mContext,
                    new DoodleOnTouchGestureListener(draw, null)));
            draw.setPen(DoodlePen.BRUSH);
            draw.setShape(DoodleShape.HAND_WRITE);
            draw.setColor(new DoodleColor(pick_color));
            mainLay.addView(draw);
        } else {
            // onCreate already runs on the UI thread, so this Runnable runs at once. The rest of
            // onCreate (setClick, shapesetClick, resize) still runs after it.
            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SCREENTOUCH_Help.Toast(mContext, "Something went wrong");
                            onBackPressed();
                        }
                    }
            );

        }
    }

    private void setClick() {

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                draw.clear();
            }
        });
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show() is given this FragmentActivity. The chosen color comes back through
                // onColorSelected because this activity implements ColorPickerDialogListener, and
                // dialog id 0 is not checked there.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setAllowPresets(true).setDialogId(0).setColor(pick_color)
                        .setShowAlphaSlider(true).show(SCREENTOUCH_ImageDrawActivity.this);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        img_save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved bitmap reaches the onSaved callback set up in init, and that callback
                // finishes the activity.
                draw.save();
            }
        });
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size is derived from the shape that is active now. Example: if w(15) were 15
                // and progress 20, an arrow gets (20+15)*3 = 105 and every other shape gets 35.
                if (draw.getShape().equals(DoodleShape.ARROW))
                    draw.setSize((progress + SCREENTOUCH_Help.w(15)) * 3);
                else
                    draw.setSize(progress + SCREENTOUCH_Help.w(15));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                draw.undo();
            }
        });
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redoes one step per tap.
                draw.redo(1);
            }
        });
    }

    private void shapeinit() {
        erase = findViewById(R.id.erase);
        brush = findViewById(R.id.brush);
        line = findViewById(R.id.line);
        arrow = findViewById(R.id.arrow);
        circle = findViewById(R.id.circle);
        square = findViewById(R.id.square);
        circle_fill = findViewById(R.id.circle_fill);
        square_fill = findViewById(R.id.square_fill);
    }

    private void shapesetClick() {
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                // The eraser keeps freehand strokes; only the pen changes.
                draw.setPen(DoodlePen.ERASER);
                draw.setShape(DoodleShape.HAND_WRITE);
            }
        });
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                // The brush button relies on unpressAll to switch the pen back from ERASER to
                // BRUSH.
                draw.setShape(DoodleShape.HAND_WRITE);
            }
        });
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                draw.setShape(DoodleShape.LINE);
            }

        });
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                // unpressAll has just set the plain size, so this call must come after it to apply
                // the tripled arrow size.
                draw.setSize((seek.getProgress() + SCREENTOUCH_Help.w(15)) * 3);
                draw.setShape(DoodleShape.ARROW);
            }
        });
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                draw.setShape(DoodleShape.HOLLOW_CIRCLE);
            }
        });
        square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                draw.setShape(DoodleShape.HOLLOW_RECT);
            }
        });
        circle_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                draw.setShape(DoodleShape.FILL_CIRCLE);
            }

        });
        square_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpressAll();
                draw.setShape(DoodleShape.FILL_RECT);
            }
        });
    }

    /**
     * Every shape button calls this first. It resets the pen to BRUSH and the size to progress
     * plus w(15), so leaving arrow mode drops the x3 factor.
     */
    public void unpressAll() {
        draw.setPen(DoodlePen.BRUSH);
        draw.setSize(seek.getProgress() + SCREENTOUCH_Help.w(15));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The stored color also becomes the picker's starting color the next time it opens.
        this.pick_color = color;
        draw.setColor(new DoodleColor(pick_color));
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    public void setLayout() {
    }
}

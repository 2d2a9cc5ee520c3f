/*
 * Runs an image editing screen: it loads the picture whose file path arrives in the "ImagePath"
 * extra, fits a container to it, and lets the user send the picture to separate crop, draw and
 * blur screens or place movable sticker, text and gallery-image overlays on it. Bitmaps pass
 * between screens through the shared static mBitmap and helper fields, and onActivityResult tells
 * each returning screen apart by its request code. Each overlay is an inflated view added to
 * sticker_lay, with its own drag, resize, rotate, flip or colour, and close handlers, and it also
 * gets an entry in the views list. Saving renders mainLay into a bitmap, writes it off the main
 * thread, then opens a preview screen, after an interstitial ad if one has loaded.
 */
package com.obnotra.screenshotcapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_AutoFitEditText;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_ImageBlurActivity;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_ImageCropActivity;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_ImageCropActivity2;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_ImageDrawActivity;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_RotationColor;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_Screenshot_help;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_StickerOnImageActivity;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_Sticker_Adapter;
import com.obnotra.screenshotcapture.edit.SCREENTOUCH_TextOnImageActivity2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

/**
 * Implements ColorPickerDialogListener so that a colour picked for an art overlay comes back to
 * onColorSelected on this activity.
 */
public class SCREENTOUCH_OpenEditActivity extends AppCompatActivity implements ColorPickerDialogListener {

    String TAG = "EDIT_ACTIVITY";
    RelativeLayout mainLay, sticker_lay;
    ImageView img, crop, draw, btn_blur, back, done, image, sticker, text, currentImageView;
    TextView title;
    /**
     * isFirstText is set to true on each init and cleared by the first text overlay, so the
     * double-tap hint shows once per screen; blur is cleared before a gallery image goes to the
     * second crop screen.
     */
    public static boolean blur, isFirstText;
    /**
     * Each request code is distinct so that onActivityResult can branch on it. SEL_IMAGE is used
     * both by the text screen and by the gallery crop screen, so both results go through the same
     * overlay-adding branch.
     */
    int IMG_CROP = 200, IMG_DRAW = 100, IMG_BLUR = 400, SEL_ART = 444, SEL_IMAGE = 555, EDIT_TEXT = 666, GALLERY_IMAGE = 121;
    View view;
    SharedPreferences sharedPreferences;

    /**
     * Shared with the edit screens: it is first decoded from the file, then replaced by the Glide
     * bitmap sized to the container, reread after crop, draw and blur return, and overwritten by
     * the flattened render when saving.
     */
    public static Bitmap mBitmap;
    /**
     * Records which kind of overlay is being added ("art", "text" or "image"); addLay reads it to
     * choose the colour field of the new views entry.
     */
    String thing;
    public static String mImageUrl;

    RecyclerView sticker_list;
    ArrayList<String> art_arr;

    ProgressDialog progress;
    public static SCREENTOUCH_AutoFitEditText currentEditText;

    Activity mContext;
    /**
     * One entry is added per overlay, in the order addLay is called; close and onColorSelected
     * index it by the overlay's child position in sticker_lay.
     */
    ArrayList<SCREENTOUCH_RotationColor> views = new ArrayList<>();
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_open_edit);

        // Stores the display size in the helper's static fields at the very start, before any of
        // the sizing calls made later in onCreate.
        SCREENTOUCH_Help.width = getResources().getDisplayMetrics().widthPixels;
        SCREENTOUCH_Help.height = getResources().getDisplayMetrics().heightPixels;

        mContext = this;

        // Writes the "checkactivityopenornot" flag as true; commit writes it synchronously before
        // the screen goes on.
        sharedPreferences = getSharedPreferences("ScrrenRecoding", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("checkactivityopenornot", true);
        mEditor.commit();
        title = findViewById(R.id.text_edit_action_name);
        title.setText("Edit");

        back = findViewById(R.id.back);
        done = findViewById(R.id.img_save_image);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects every overlay first, so that borders and handles are not drawn into
                // the render that ImageSave takes from mainLay.
                mainLay.performClick();
                new ImageSave().execute();
            }
        });

        // The order matters: init finds the views that setClick wires and resize sizes. The ad
        // starts loading here so it may be ready by the time the user saves.
        init();

        setClick();
        setLay();
        resize();
        loadInterstitial();
    }

    /**
     * Sizes the picture area, the six tool buttons, the back and save buttons and the top and
     * bottom bars through SCREENTOUCH_HelperResizer, after getheightandwidth has read the screen.
     * img and mainLay get the same box, so the overlay container starts out covering the image
     * view.
     */
    private void resize() {

        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.img), 1009, 1297);
        SCREENTOUCH_HelperResizer.setSize(mainLay, 1009, 1297);

        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.crop), 115, 169);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.draw), 115, 169);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.btn_blur), 115, 169);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.sticker), 115, 169);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.text), 115, 169);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.image), 115, 169);

        SCREENTOUCH_HelperResizer.setSize(back, 45, 45);
        SCREENTOUCH_HelperResizer.setSize(done, 90, 90);

        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.topbar), 150);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.bottom_lay), 202);
    }

    void setLay() {

    }

    /**
     * Finds the views, fills the horizontal sticker strip from the "art" list, and loads the
     * picture twice: once synchronously into mBitmap, and once through Glide at the container's
     * size.
     */
    void init() {
        mainLay = findViewById(R.id.mainLay);
        sticker_lay = findViewById(R.id.sticker_lay);

        img = findViewById(R.id.img);

        crop = findViewById(R.id.crop);
        draw = findViewById(R.id.draw);
        btn_blur = findViewById(R.id.btn_blur);
        sticker = findViewById(R.id.sticker);
        text = findViewById(R.id.text);
        image = findViewById(R.id.image);

        sticker_list = findViewById(R.id.sticker_list);

        art_arr = SCREENTOUCH_Help.setList(mContext, "art");
        SCREENTOUCH_Sticker_Adapter adapter = new SCREENTOUCH_Sticker_Adapter(mContext, art_arr, "art");
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        sticker_list.setLayoutManager(layoutManager);
        sticker_list.setAdapter(adapter);

        mImageUrl = getIntent().getStringExtra("ImagePath");
        Uri.parse(mImageUrl);
        // A full-size synchronous decode, so that mBitmap already holds the picture before the
        // sized Glide load below replaces it.
        mBitmap = BitmapFactory.decodeFile(mImageUrl);

        Glide.with(mContext)
                .load(mImageUrl)
                .into(img);

        // The dialog cannot be cancelled, and it stays up until the Glide target reports either
        // success or failure; both callbacks dismiss it.
        progress = SCREENTOUCH_Help.setPD(mContext, "Loading", false);
        progress.show();

        // Posting waits until mainLay has been laid out, so that getWidth and getHeight are real
        // sizes. The Glide target is created with that box, and the loaded bitmap is used to
        // shrink mainLay to the picture's aspect ratio.
        mainLay.post(new Runnable() {
            @Override
            public void run() {

                Glide.with(mContext)
                        .asBitmap()
                        .load(mImageUrl)
                        .into(new SimpleTarget<Bitmap>(mainLay.getWidth(), mainLay.getHeight()) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                mBitmap = bitmap;
                                img.setImageBitmap(mBitmap);
                                Resize(mBitmap, mainLay);
                                progress.dismiss();
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                progress.dismiss();
                            }
                        });
            }
        });

        isFirstText = true;
    }

    void setClick() {

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No extras are passed; the crop screen works on the shared bitmap, and its result
                // is read back from mBitmap in onActivityResult.
                startActivityForResult(new Intent(SCREENTOUCH_OpenEditActivity.this, SCREENTOUCH_ImageCropActivity.class), IMG_CROP);
            }
        });

        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(SCREENTOUCH_OpenEditActivity.this, SCREENTOUCH_ImageDrawActivity.class), IMG_DRAW);
            }
        });

        btn_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The blur screen gets the current picture through its static tempBit field, which
                // must be set before the screen starts.
                SCREENTOUCH_ImageBlurActivity.tempBit = mBitmap;
                startActivityForResult(new Intent(SCREENTOUCH_OpenEditActivity.this, SCREENTOUCH_ImageBlurActivity.class), IMG_BLUR);
            }
        });

        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainLay.performClick();
                // Clearing the shared text view makes addLay treat the returned sticker as an
                // image, not as text.
                SCREENTOUCH_Help.mTextView = null;

                thing = "art";
                Intent intent = new Intent(mContext, SCREENTOUCH_StickerOnImageActivity.class);
                startActivityForResult(intent, SEL_ART);
            }
        });

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainLay.performClick();
                Intent intent = new Intent(mContext, SCREENTOUCH_TextOnImageActivity2.class);
                intent.putExtra("text", "");
                startActivityForResult(intent, SEL_IMAGE);
                // Setting thing after the launch still comes before the result, because
                // onActivityResult only runs after the text screen has finished.
                thing = "text";
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainLay.performClick();
                SCREENTOUCH_Help.mTextView = null;

                thing = "image";
                // Opens the system picker on external images; the chosen Uri comes back as
                // GALLERY_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_IMAGE);
            }
        });
        // Clicking the picture area deselects every overlay; several handlers and the save button
        // call performClick on it for this purpose.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < sticker_lay.getChildCount(); i++) {

                    // The child positions are fixed by the inflated overlay layout: position 2
                    // loses its background, positions 3 to 6 are hidden and position 1 is disabled
                    // in each overlay.
                    RelativeLayout lay = (RelativeLayout) sticker_lay.getChildAt(i);
                    RelativeLayout lay2 = (RelativeLayout) lay.getChildAt(0);

                    lay2.getChildAt(2).setBackgroundColor(Color.TRANSPARENT);
                    SCREENTOUCH_Help.gone(lay2.getChildAt(3));
                    SCREENTOUCH_Help.gone(lay2.getChildAt(4));
                    SCREENTOUCH_Help.gone(lay2.getChildAt(5));
                    SCREENTOUCH_Help.gone(lay2.getChildAt(6));
                    lay2.getChildAt(1).setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop, draw and blur results show mBitmap again instead of reading the returned Intent,
        // so they depend on those screens having updated the shared static. Any result code other
        // than RESULT_CANCELED is treated as a change.
        if (requestCode == IMG_CROP) {

            if (resultCode != RESULT_CANCELED) {

                Glide.with(this)
                        .load(mBitmap)
                        .into(img);
                // A crop can change the shape: mainLay gets the image view's box back, and after
                // layout it is fitted to the cropped picture as on loading.
                SCREENTOUCH_HelperResizer.setSize(mainLay, 1009, 1297);
                mainLay.post(new Runnable() {
                    @Override
                    public void run() {
                        Resize(mBitmap, mainLay);
                    }
                });
            }
        } else if (requestCode == IMG_DRAW) {

            if (resultCode != RESULT_CANCELED) {
                Glide.with(this)
                        .load(mBitmap)
                        .into(img);
            }
        } else if (requestCode == IMG_BLUR) {

            if (resultCode != RESULT_CANCELED) {
                Glide.with(this)
                        .load(mBitmap)
                        .into(img);
            }
        } else if (requestCode == SEL_ART) {

            // Art and image overlays are added only on RESULT_OK, which is stricter than the edit
            // branches above.
            if (resultCode == RESULT_OK) {
                addLay(SCREENTOUCH_Help.Image_Path, null, SCREENTOUCH_Help.mTextView);
            }
        } else if (requestCode == SEL_IMAGE) {

            if (resultCode == RESULT_OK) {
                // This branch serves both the text screen and the gallery crop screen. addLay is
                // given an empty url, so it uses the text view if one is set, then the bitmap.
                addLay("", SCREENTOUCH_Help.mBitmap, SCREENTOUCH_Help.mTextView);
            }
        } else if (requestCode == GALLERY_IMAGE) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // The picked Uri is handed to the crop screen through a static field; that
                    // screen's result then comes back as SEL_IMAGE and becomes an image overlay.
                    SCREENTOUCH_Help.mUri = data.getData();
                    blur = false;
                    startActivityForResult(new Intent(mContext, SCREENTOUCH_ImageCropActivity2.class), SEL_IMAGE);
                }
            }
        } else if (requestCode == EDIT_TEXT) {

            if (resultCode == RESULT_OK) {

                // Copies the edited text, typeface and colour into currentEditText, which the
                // border touch handler set to the overlay that was double-tapped.
                currentEditText.setText(SCREENTOUCH_Help.mTextView.getText());
                currentEditText.setTypeface(SCREENTOUCH_Help.mTextView.getTypeface());
                currentEditText.setTextColor(SCREENTOUCH_Help.mTextView.getCurrentTextColor());
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so the view is drawn and the next
     * screen is opened there; only the file write runs in the background.
     */
    class ImageSave extends AsyncTask<String, String, String> {
        String imagePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared bitmap with a render of mainLay and everything drawn inside it,
            // so the stored file holds the edits.
            mBitmap = getBitmapFromView(mainLay);
        }

        @Override
        protected String doInBackground(String... strings) {
            imagePath = SCREENTOUCH_Screenshot_help.storeImage(mBitmap, SCREENTOUCH_OpenEditActivity.this);
            return imagePath;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null path means the image was not stored; in that case nothing navigates and the
            // editor stays open.
            if (s != null) {
                // If an ad is loaded, navigation waits until the ad is closed; a fresh ad is
                // requested before this screen finishes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_OpenPreviewActivity.class);
                            intent.putExtra("ImagePath", imagePath);
                            startActivity(intent);
                            loadInterstitial();
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SCREENTOUCH_OpenPreviewActivity.class);
                    intent.putExtra("ImagePath", imagePath);
                    startActivity(intent);
                    finish();
                }
                super.onPostExecute(s);
            }
        }
    }

    /**
     * The view must already be laid out: createBitmap throws if its width or height is zero.
     * Drawing onto the canvas renders the view and its children at their current size.
     */
    Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Fits the bitmap's aspect ratio inside the view's box and applies the result to mainLay,
     * centred in its parent. For example, a box of 1000x500 and a bitmap of 1600x900 give fH =
     * 562, which is over 500, so the width becomes 500000/562 = 889 with truncation, and the size
     * is 889x500.
     */
    public void Resize(Bitmap bit, View view) {
        int fitWidth = view.getWidth();
        int fitHeight = view.getHeight();
        int width = bit.getWidth();
        int height = bit.getHeight();

        if (width >= height) {
            int fH = (height * fitWidth) / width;
            if (fH > fitHeight) {
                fitWidth = (fitWidth * fitHeight) / fH;
            } else {
                fitHeight = fH;
            }
        } else {
            // In the portrait case, a box of 1000x1200 and a bitmap of 1080x1920 give fW =
            // 1080*1200/1920 = 675, which fits, so the size becomes 675x1200.
            int fW = (width * fitHeight) / height;
            if (fW > fitWidth) {
                fitHeight = (fitHeight * fitWidth) / fW;
            } else {
                fitWidth = fW;
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fitWidth, fitHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLay.setLayoutParams(layoutParams);
    }

    /**
     * Inflates one overlay, adds it to sticker_lay, sizes it, fills it from textView, imageBitmap
     * or imageUrl in that order of priority, wires its handlers and appends its views entry.
     */
    void addLay(String imageUrl, Bitmap imageBitmap, TextView textView) {

        mainLay.performClick();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View stickerview = inflater.inflate(R.layout.screentouch_stickerview, null, false);

        // Within this method, mainLay and sticker are the overlay's own inner layout and image,
        // which hide the activity fields of the same names.
        final RelativeLayout mainLay = stickerview.findViewById(R.id.mainLay);
        final ImageView sticker = stickerview.findViewById(R.id.sticker);
        final ImageView border = stickerview.findViewById(R.id.border);
        final ImageView close = stickerview.findViewById(R.id.close);
        final ImageView flip = stickerview.findViewById(R.id.flip);
        final ImageView resize = stickerview.findViewById(R.id.resize);
        final ImageView rotate = stickerview.findViewById(R.id.rotate);
        final SCREENTOUCH_AutoFitEditText edit_text = stickerview.findViewById(R.id.edit_text);

        edit_text.setEnabled(false);
        stickerview.performClick();
        sticker.performClick();
        sticker_lay.addView(stickerview);
        SCREENTOUCH_Help.setSize(mainLay, SCREENTOUCH_Help.w(720), SCREENTOUCH_Help.w(720), false);
        SCREENTOUCH_Help.setCenter(stickerview);
        SCREENTOUCH_Help.setMargin(sticker, 50, 50, 50, 50, false);

        int padding = SCREENTOUCH_Help.w(20);
        edit_text.setPadding(padding, padding, padding, padding);
        SCREENTOUCH_Help.setMargin(border, 42, 42, 42, 42, false);

        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setSize(mainLay, 602, 621, true);
        SCREENTOUCH_HelperResizer.setSize(flip, 110, 112, true);
        SCREENTOUCH_HelperResizer.setSize(resize, 110, 112, true);
        SCREENTOUCH_HelperResizer.setSize(rotate, 110, 112, true);
        SCREENTOUCH_HelperResizer.setSize(close, 110, 112, true);

        // A non-null text view makes this a text overlay even if a bitmap is also passed.
        if (textView != null) {

            flip.setImageDrawable(getResources().getDrawable(R.drawable.effect_sticker_flip));

            edit_text.setText(textView.getText());
            edit_text.setTypeface(textView.getTypeface());
            edit_text.setTextColor(textView.getCurrentTextColor());
            edit_text.setShadowLayer(0, 0, 0, SCREENTOUCH_Help.getColor(mContext, R.color.white));
            SCREENTOUCH_Help.setMargin(sticker, 42, 42, 42, 42, false);

            if (isFirstText) {
                isFirstText = false;
                SCREENTOUCH_Help.Toast(mContext, "Double Tap to Edit Text");
            }
        } else if (imageBitmap != null) {

            flip.setImageDrawable(getResources().getDrawable(R.drawable.effect_sticker_flip));
            sticker.setImageBitmap(imageBitmap);
        } else {
            Glide.with(mContext)
                    .load(imageUrl)
                    .into(sticker);
        }

        // The new overlay becomes the target for the colour picker and for text editing until
        // another overlay is touched.
        currentImageView = sticker;
        currentEditText = edit_text;

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLay.performClick();
                stickerview.performClick();

                // The index is looked up before removeView, because getCurrent searches the
                // children of sticker_lay and would return -1 once the overlay is gone.
                int i = getCurrent(sticker);
                views.remove(i);
                sticker_lay.removeView(stickerview);
            }
        });

        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stickerview.performClick();
                currentImageView = sticker;
                int i = getCurrent(currentImageView);
                SCREENTOUCH_RotationColor rotationColor = views.get(i);

                // Art overlays open the colour picker on their stored colour; other overlays
                // mirror horizontally instead.
                if (rotationColor.getThing().equals("art")) {
                    color_dialog(i, rotationColor.getColor(), currentImageView);
                } else {
                    flip.setImageDrawable(getResources().getDrawable(R.drawable.effect_sticker_flip));

                    // Each scaleX is toggled separately: exactly 1 becomes -1, and any other value
                    // becomes 1.
                    if (sticker.getScaleX() == 1f) {
                        sticker.setScaleX(-1f);
                    } else {
                        sticker.setScaleX(1f);
                    }
                    if (edit_text.getScaleX() == 1f) {
                        edit_text.setScaleX(-1f);
                    } else {
                        edit_text.setScaleX(1f);
                    }
                }
            }
        });
        resize.setOnTouchListener(new View.OnTouchListener() {
            // The finger position and overlay size at ACTION_DOWN, which each ACTION_MOVE measures
            // against.
            int basex, basey, basew, baseh;


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                stickerview.performClick();
                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLay.getLayoutParams();

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        mainLay.invalidate();
                        basex = x;
                        basey = y;

                        basew = mainLay.getWidth();
                        baseh = mainLay.getHeight();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The drag direction in degrees, moved from the range -180..180 into
                        // 0..360.
                        float dragAngle = (float) Math.toDegrees(Math.atan2(y - basey, x - basex));

                        if (dragAngle < 0) {
                            dragAngle = 360 + dragAngle;
                        }

                        int xmoved = (x - basex);
                        int ymoved = (y - basey);
                        // Projects the drag onto the overlay's rotated axes. With no rotation, a
                        // drag of 30 px right and 0 px down gives a direction of 0, a width change
                        // of 30 and a height change of 0.
                        int distanceFingers = (int) (Math.sqrt((xmoved * xmoved) + (ymoved * ymoved)) * Math.cos(Math.toRadians(dragAngle - ((View) mainLay.getParent()).getRotation())));
                        int differenceHeightInDp = (int) (Math.sqrt((distanceFingers * distanceFingers) + (ymoved * ymoved)) * Math.sin(Math.toRadians(dragAngle - ((View) mainLay.getParent()).getRotation())));

                        // The change is doubled, so the 30 px drag above adds 60 px of width.
                        int newwidth = basew + distanceFingers * 2;
                        int newheight = baseh + differenceHeightInDp * 2;

                        // A new size at or below w(250) is ignored, so that dimension keeps its
                        // previous value instead of shrinking further.
                        if (newwidth > SCREENTOUCH_Help.w(250)) {
                            params.width = newwidth;
                        }
                        if (newheight > SCREENTOUCH_Help.w(250)) {
                            params.height = newheight;
                        }
                        mainLay.setLayoutParams(params);
                        mainLay.performLongClick();
                        break;
                }
                return true;
            }
        });
        rotate.setOnTouchListener(new View.OnTouchListener() {
            float cx = 0;
            float cy = 0;
            double vAngle = 0;
            double tAngle = 0;
            double dAngle = 0;
            double angle;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                stickerview.performClick();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the centre of the overlay on screen, its current rotation and
                        // the finger's angle from that centre; dAngle keeps the first move from
                        // jumping. For example, a rotation of 30 with the finger at 100 gives
                        // dAngle = -70, so moving the finger to 110 sets the rotation to 40.
                        Rect vRect = new Rect();
                        ((View) mainLay.getParent()).getGlobalVisibleRect(vRect);
                        cx = vRect.exactCenterX();
                        cy = vRect.exactCenterY();
                        vAngle = ((View) mainLay.getParent()).getRotation();
                        tAngle = Math.atan2(cy - motionEvent.getRawY(), cx - motionEvent.getRawX()) * 180 / Math.PI;
                        dAngle = vAngle - tAngle;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        angle = Math.atan2(cy - motionEvent.getRawY(), cx - motionEvent.getRawX()) * 180 / Math.PI;
                        float rotation = (float) (angle + dAngle);
                        ((View) mainLay.getParent()).setRotation(rotation);
                        ((View) mainLay.getParent()).invalidate();
                        ((View) mainLay.getParent()).requestLayout();

                        // Snap to 0, 90 and 180 degrees when within 5 degrees
                        if (Math.abs(90 - Math.abs(rotation)) <= 5) {
                            // For example, 87.4 is 2.6 from 90 and becomes 90, and -93 becomes
                            // -90.
                            if (rotation > 0) {
                                rotation = 90;
                            } else {
                                rotation = -90;
                            }
                        }

                        if (Math.abs(0 - Math.abs(rotation)) <= 5) {
                            if (rotation > 0) {
                                rotation = 0;
                            } else {
                                rotation = -0f;
                            }
                        }

                        // For example, 176 becomes 180 and -178 becomes -180; the snapped value is
                        // applied after the raw one.
                        if (Math.abs(180 - Math.abs(rotation)) <= 5) {
                            if (rotation > 0) {
                                rotation = 180;
                            } else {
                                rotation = -180;
                            }
                        }

                        ((View) mainLay.getParent()).setRotation(rotation);
                        break;
                }
                return true;
            }
        });
        border.setOnTouchListener(new View.OnTouchListener() {
            float dX, dY;

            // A double tap reopens the text screen only when the overlay has text; image and art
            // overlays have an empty edit text and are ignored.
            private GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    String s = edit_text.getText().toString();

                    if (!s.equals("")) {
                        Intent intent = new Intent(mContext, SCREENTOUCH_TextOnImageActivity2.class);
                        intent.putExtra("text", s);
                        startActivityForResult(intent, EDIT_TEXT);
                    }
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);
                mainLay.performClick();

                // Touching the border selects this overlay: it shows the border and the four
                // handles and makes this overlay the current target.
                border.setBackgroundResource(R.drawable.sticker_border);
                SCREENTOUCH_Help.visible(close);
                SCREENTOUCH_Help.visible(flip);
                SCREENTOUCH_Help.visible(resize);
                SCREENTOUCH_Help.visible(rotate);

                currentImageView = sticker;
                currentEditText = edit_text;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Stores the offset between the overlay and the finger, so that the
                        // overlay moves with the finger instead of jumping its corner to it.
                        dX = stickerview.getX() - event.getRawX();
                        dY = stickerview.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // A zero duration moves the overlay at once on each move event.
                        stickerview.animate()
                                .x(event.getRawX() + dX)
                                .y(event.getRawY() + dY)
                                .setDuration(0)
                                .start();
                        break;

                    default:
                        // Other actions, such as ACTION_UP, return false; they have still passed
                        // through the gesture detector and the selection steps above.
                        return false;
                }
                return true;
            }
        });
        // Art overlays start with a grey colour, which is later used as the colour picker's
        // starting value.
        if (thing.equals("art")) {
            views.add(new SCREENTOUCH_RotationColor(stickerview, 45, 45, 180, Color.parseColor("#838383"), thing));
        } else {
            views.add(new SCREENTOUCH_RotationColor(stickerview, 45, 45, 180, 2, thing));
        }
    }

    /**
     * Compares the first child of each overlay's inner layout with the given view by identity. It
     * returns the last matching position, or -1 if there is none; callers index views with the
     * result, so the view must belong to an overlay still in sticker_lay.
     */
    int getCurrent(View view) {
        int position = -1;
        for (int i = 0; i < sticker_lay.getChildCount(); i++) {

            RelativeLayout lay = (RelativeLayout) sticker_lay.getChildAt(i);
            RelativeLayout lay2 = (RelativeLayout) lay.getChildAt(0);

            if (view == lay2.getChildAt(0)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Builds an asset URI from the chosen file name in the art list; addLay then loads it with
     * Glide through its url branch, because the text view is cleared.
     */
    public void setImage(int position) {

        thing = "art";
        SCREENTOUCH_Help.mTextView = null;
        SCREENTOUCH_Help.Image_Path = "file:///android_asset/art/" + art_arr.get(position);
        addLay(SCREENTOUCH_Help.Image_Path, null, SCREENTOUCH_Help.mTextView);
    }

    void color_dialog(int position, int defaultColor, ImageView view) {

        // Shows the preset colour dialog with id 0, starting at the given colour and with an alpha
        // slider; the choice comes back to onColorSelected.
        ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setAllowPresets(true)
                .setDialogId(0)
                .setColor(defaultColor)
                .setShowAlphaSlider(true)
                .show(this);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Applies the colour to currentImageView, which flip set, and stores it in that overlay's
     * views entry so that the next dialog opens on it.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        currentImageView.setColorFilter(color);
        views.get(getCurrent(currentImageView)).setColor(color);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Creates a new ad object on each call; it is called once in onCreate and again after a shown
     * ad closes.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_openEdit_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}

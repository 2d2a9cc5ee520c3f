/*
 * Text entry screen. It reads an optional starting text and lets the colour be changed through a
 * preset colour dialog whose choice comes back to onColorSelected. On Done it builds a TextView
 * from the input's text, typeface and chosen colour.
 */
package com.obnotra.screenshotcapture.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;

/**
 * Text screen: edits the "text" extra (empty for a new text) and its colour. Done hands back a
 * TextView in SCREENTOUCH_Help.mTextView with RESULT_OK; back returns RESULT_CANCELED.
 */
public class SCREENTOUCH_TextOnImageActivity2 extends FragmentActivity implements ColorPickerDialogListener {
    EditText text_input;
    View back, done, color_pick;
    /**
     * Colour for new text; replaced below when existing text is edited.
     */
    int pick_color = Color.RED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_text_on_image2);
        ui();
        resize();
    }

    void ui() {
        text_input = findViewById(R.id.text_input);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        color_pick = findViewById(R.id.color_pick);

        // May be null when the screen is started without the extra; setText(null) then shows an
        // empty field and red stays.
        String s = getIntent().getStringExtra("text");
        // A double tap edits the touched sticker, so its colour is the starting one.
        if (s != null && !s.equals("")) {
            // Needs SCREENTOUCH_OpenEditActivity.currentEditText to hold the sticker being edited
            // whenever a non-empty text arrives.
            pick_color = SCREENTOUCH_OpenEditActivity.currentEditText.getCurrentTextColor();
        }
        text_input.setText(s);
        text_input.setTextColor(pick_color);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        color_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current colour with dialog id 0; the library reports the choice
                // to this activity through the ColorPickerDialogListener methods below.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setAllowPresets(true).setDialogId(0).setColor(pick_color)
                        .setShowAlphaSlider(true).show(SCREENTOUCH_TextOnImageActivity2.this);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = text_input.getText().toString();
                // An empty input keeps the screen open with a toast, so no empty sticker is handed
                // back.
                if (s.equals("")) {
                    SCREENTOUCH_Help.Toast(SCREENTOUCH_TextOnImageActivity2.this, "Enter some text");
                    return;
                }
                // Built with this activity's context; it copies the text, typeface and colour, but
                // not the input's text size.
                TextView textView = new TextView(SCREENTOUCH_TextOnImageActivity2.this);
                textView.setText(s);
                textView.setTypeface(text_input.getTypeface());
                textView.setTextColor(pick_color);
                // Stored before setResult and finish, so the slot is already filled when the
                // calling screen gets RESULT_OK.
                SCREENTOUCH_Help.mTextView = textView;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setHeight(1080);
        // The header is 150 units of the 1080 design, scaled by the real screen width.
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.header), 150);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Recolours the input at once as a preview; Done reads pick_color.
        pick_color = color;
        text_input.setTextColor(color);
    }

    /**
     * Closing the dialog without a choice keeps the previous colour.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }
}

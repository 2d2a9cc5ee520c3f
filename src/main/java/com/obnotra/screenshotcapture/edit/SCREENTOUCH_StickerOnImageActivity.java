/*
 * Shows the art stickers in a four-column grid, with a back view and a header scaled to the
 * screen. The result is set by the adapter's tap handler, not by this screen.
 */
package com.obnotra.screenshotcapture.edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;

/**
 * Grid of the stickers in assets/art. A tap (see SCREENTOUCH_Sticker_Adapter) returns RESULT_OK with
 * the sticker in SCREENTOUCH_Help.Image_Path; back returns RESULT_CANCELED.
 */
public class SCREENTOUCH_StickerOnImageActivity extends Activity {
    RecyclerView sticker_grid;
    View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_sticker_on_image);
        ui();
        resize();
    }

    void ui() {
        back = findViewById(R.id.back);
        sticker_grid = findViewById(R.id.sticker_grid);
        sticker_grid.setLayoutManager(new GridLayoutManager(this, 4));
        // The same folder name goes to setList and to the adapter, which builds each asset URI
        // from it.
        sticker_grid.setAdapter(new SCREENTOUCH_Sticker_Adapter(this, SCREENTOUCH_Help.setList(this, "art"), "art"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void resize() {
        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        // base is static and shared, so it is reset to 1080 before use: on a 720-pixel-wide screen
        // the 150-unit header becomes 100 px.
        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.header), 150);
    }
}

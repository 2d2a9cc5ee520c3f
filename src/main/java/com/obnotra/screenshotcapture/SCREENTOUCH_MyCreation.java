/*
 * Hosts a two-page ViewPager filled by SCREENTOUCH_MyAdapter, switched by two tab views and left
 * by a back view.
 */
package com.obnotra.screenshotcapture;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obnotra.screenshotcapture.adapter.SCREENTOUCH_MyAdapter;

// My Creation: screenshots and recordings in two tabs.
public class SCREENTOUCH_MyCreation extends AppCompatActivity {

    // 1 when the preview was opened from here (the adapters), 0 otherwise.
    public static int showAd;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_my_creation);
        ui();
    }

    private void ui() {
        viewPager = findViewById(R.id.viewPager);
        // Two pages, matching the indexes the tabs select below: 0 for tab_screenshot, 1 for
        // tab_recording.
        viewPager.setAdapter(new SCREENTOUCH_MyAdapter(getSupportFragmentManager(), 2));
        tab(R.id.tab_screenshot, 0);
        tab(R.id.tab_recording, 1);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the system back key, so this screen finishes.
                onBackPressed();
            }
        });
    }

    private void tab(int id, final int page) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(page);
            }
        });
    }
}

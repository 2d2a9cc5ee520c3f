/*
 * Shows the files in the screenshot folder as a three-column grid. On view creation it reads the
 * folder path held statically by SCREENTOUCH_MainActivity and wraps each listed file in a path
 * model. These go into a static list that backs the adapter. An empty or unreadable folder leaves
 * the RecyclerView with no layout manager or adapter.
 */
package com.obnotra.screenshotcapture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;
import com.obnotra.screenshotcapture.adapter.SCREENTOUCH_ScreenShotAdapter;
import com.obnotra.screenshotcapture.model.SCREENTOUCH_PathModel;

import java.io.File;
import java.util.ArrayList;

public class SCREENTOUCH_ScreenShotFragment extends Fragment {
    SCREENTOUCH_ScreenShotAdapter screenshotImageAdapter;
    /**
     * Static, so every instance and other classes share one list; it is rebuilt from scratch each
     * time the view is created.
     */
    public static ArrayList<SCREENTOUCH_PathModel> screenshotList = new ArrayList<>();
    Context context;
    RecyclerView screen_shot_recycle_view;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.screentouch_fragment_screen_shot, viewGroup, false);
        this.screen_shot_recycle_view = view.findViewById(R.id.screen_shot_list_recycle_view);
        // Saved so the adapter built in createScreenshotList gets the same context.
        this.context = view.getContext();
        createScreenshotList();
        return view;
    }

    private void createScreenshotList() {
        // Without this, each new view creation would append a second copy of every path.
        screenshotList.clear();
        File file = new File(SCREENTOUCH_MainActivity.pathofScreenShot);
        File[] files = file.listFiles();
        // listFiles() returns null when the folder does not exist yet
        if (files != null && files.length != 0) {
            // Entries appear in listFiles order, which is not guaranteed to be sorted.
            for (int i = 0; i < files.length; i++) {
                SCREENTOUCH_PathModel pathModel = new SCREENTOUCH_PathModel();
                pathModel.setPath(files[i].getPath());
                screenshotList.add(pathModel);
            }
            if (file.isDirectory()) {
                this.screen_shot_recycle_view.setHasFixedSize(true);
                // Grid of three columns, so ten screenshots fill four rows, the last holding one.
                this.screen_shot_recycle_view.setLayoutManager(new GridLayoutManager(getContext(), 3));
                this.screenshotImageAdapter = new SCREENTOUCH_ScreenShotAdapter(screenshotList, this.context);
                this.screen_shot_recycle_view.setAdapter(this.screenshotImageAdapter);
                this.screenshotImageAdapter.notifyDataSetChanged();
            }
        }
    }
}

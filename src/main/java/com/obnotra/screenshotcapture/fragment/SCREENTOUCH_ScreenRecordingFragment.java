/*
 * Shows the files in the screen-recording folder as a three-column grid. When the view is created,
 * the folder path held statically by SCREENTOUCH_MainActivity is listed. Each entry is wrapped in
 * a path model and appended to a static list, which is then handed to the adapter. If the folder
 * is empty or cannot be listed, no layout manager or adapter is attached.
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
import com.obnotra.screenshotcapture.adapter.SCREENTOUCH_ScreenRecordingAdapter;
import com.obnotra.screenshotcapture.model.SCREENTOUCH_PathModel;

import java.io.File;
import java.util.ArrayList;

public class SCREENTOUCH_ScreenRecordingFragment extends Fragment {
    SCREENTOUCH_ScreenRecordingAdapter screenRecordingVideoAdapter;
    /**
     * Static, so its contents outlive any one fragment and are reachable from other classes;
     * createScreenRecordingList empties and refills it on each view creation.
     */
    public static ArrayList<SCREENTOUCH_PathModel> screenRecordingList = new ArrayList<>();
    Context context;
    RecyclerView screen_recording_recycle_view;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.screentouch_fragment_screen_recording, viewGroup, false);
        this.screen_recording_recycle_view = view.findViewById(R.id.screen_recording_list_recycle_view);
        // Kept for the adapter, which is built later in this same call.
        this.context = view.getContext();
        // Runs before the view is returned, so the grid is ready when the fragment first appears.
        createScreenRecordingList();
        return view;
    }

    private void createScreenRecordingList() {
        // Clearing first stops entries from an earlier view creation from being added twice.
        screenRecordingList.clear();
        File file = new File(SCREENTOUCH_MainActivity.pathofScreenRecording);
        File[] files = file.listFiles();
        // listFiles() returns null when the folder does not exist yet
        if (files != null && files.length != 0) {
            // Items keep the order listFiles returns, which is not guaranteed to be sorted.
            for (int i = 0; i < files.length; i++) {
                SCREENTOUCH_PathModel pathModel = new SCREENTOUCH_PathModel();
                pathModel.setPath(files[i].getPath());
                screenRecordingList.add(pathModel);
            }
            if (file.isDirectory()) {
                this.screen_recording_recycle_view.setHasFixedSize(true);
                // Three items per row, so seven files give two full rows plus one item on a third.
                this.screen_recording_recycle_view.setLayoutManager(new GridLayoutManager(getContext(), 3));
                this.screenRecordingVideoAdapter = new SCREENTOUCH_ScreenRecordingAdapter(screenRecordingList, this.context);
                this.screen_recording_recycle_view.setAdapter(this.screenRecordingVideoAdapter);
                this.screenRecordingVideoAdapter.notifyDataSetChanged();
            }
        }
    }
}

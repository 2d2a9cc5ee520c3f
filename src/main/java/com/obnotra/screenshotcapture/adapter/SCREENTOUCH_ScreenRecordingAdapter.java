/*
 * Binds a list of path models to thumbnail cells. Each bind sizes the cell, has Glide load the
 * item's path into the image view, and sets a click listener. A tap sets the static
 * SCREENTOUCH_MyCreation.showAd to 1 and then starts SCREENTOUCH_ViewScreenRecordActivity with the
 * path under "videoPath" and CODE 1. The adapter reads the list it was handed directly, so that
 * list's size and order decide what is shown.
 */
package com.obnotra.screenshotcapture.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_MyCreation;
import com.obnotra.screenshotcapture.SCREENTOUCH_ViewScreenRecordActivity;
import com.obnotra.screenshotcapture.model.SCREENTOUCH_PathModel;

import java.util.ArrayList;

public class SCREENTOUCH_ScreenRecordingAdapter extends RecyclerView.Adapter<SCREENTOUCH_ScreenRecordingAdapter.ViewHolder> {

    ArrayList<SCREENTOUCH_PathModel> screenRecordingList;
    Context context;

    /**
     * Keeps the caller's list reference; getItemCount and every bind read it, so it must not be
     * null.
     */
    public SCREENTOUCH_ScreenRecordingAdapter(ArrayList<SCREENTOUCH_PathModel> list, Context context) {
        this.screenRecordingList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public SCREENTOUCH_ScreenRecordingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screentouch_screenshot_and_screenrecording, parent, false);
        return new SCREENTOUCH_ScreenRecordingAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Called on every bind, before the fixed 340 by 340 size is applied to the cell.
        SCREENTOUCH_HelperResizer.getheightandwidth(context);
        SCREENTOUCH_HelperResizer.setSize(holder.relativeLayout, 340, 340);
        // override(300, 300) makes Glide decode at that size rather than the view's size, bounding
        // memory per cell.
        Glide.with(holder.context).load(screenRecordingList.get(position).getPath()).override(300, 300).into(holder.imageView);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static flag is set before the activity starts, so whatever reads it sees 1
                // once the viewer opens.
                SCREENTOUCH_MyCreation.showAd = 1;
                Context context = view.getContext();
                Intent intent = new Intent(context, SCREENTOUCH_ViewScreenRecordActivity.class);
                // position is the value captured when this holder was last bound.
                intent.putExtra("videoPath", screenRecordingList.get(position).getPath());
                intent.putExtra("CODE", 1);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenRecordingList.size();
    }

    /**
     * Caches the cell container, its image view and the item view's context, which the Glide load
     * is tied to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout relativeLayout;
        public Context context;


        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            relativeLayout = itemView.findViewById(R.id.image_video_layout);
            imageView = itemView.findViewById(R.id.display_image_video);
        }
    }
}

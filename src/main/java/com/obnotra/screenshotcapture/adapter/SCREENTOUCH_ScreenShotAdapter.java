/*
 * Binds a list of path models to thumbnail cells. Each bind sizes the cell, has Glide load and
 * center-crop the item's path into the image view, and sets a click listener. A tap sets the
 * static SCREENTOUCH_MyCreation.showAd to 1, then starts SCREENTOUCH_OpenPreviewActivity with the
 * path under "ImagePath" and CODE 1. The list handed in is read directly, so its size and order
 * decide what is shown.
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
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenPreviewActivity;
import com.obnotra.screenshotcapture.model.SCREENTOUCH_PathModel;

import java.util.ArrayList;

public class SCREENTOUCH_ScreenShotAdapter extends RecyclerView.Adapter<SCREENTOUCH_ScreenShotAdapter.ViewHolder> {
    ArrayList<SCREENTOUCH_PathModel> screenshotList;
    Context context;
    /**
     * Screen dimensions read once from SCREENTOUCH_HelperResizer when the adapter is built.
     */
    int width,height;

    public SCREENTOUCH_ScreenShotAdapter(ArrayList<SCREENTOUCH_PathModel> list, Context context) {
        // Keeps the caller's list reference; getItemCount and every bind read it, so it must not
        // be null.
        this.screenshotList = list;
        this.context = context;
        width = SCREENTOUCH_HelperResizer.getwidth(context);
        height = SCREENTOUCH_HelperResizer.getHeight(context);
    }

    @NonNull
    @Override
    public SCREENTOUCH_ScreenShotAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screentouch_screenshot_and_screenrecording, parent, false);
        return new SCREENTOUCH_ScreenShotAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Called on every bind, before the fixed 340 by 340 size is applied to the cell.
        SCREENTOUCH_HelperResizer.getheightandwidth(context);
        SCREENTOUCH_HelperResizer.setSize(holder.relativeLayout, 340, 340);
        // Glide decodes at 300 by 300, and centerCrop scales the image to fill that box and trims
        // whatever overflows.
        Glide.with(holder.context).load(screenshotList.get(position).getPath()).override(300, 300).centerCrop().into(holder.imageView);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static flag is set before the activity starts, so whatever reads it sees 1
                // once the preview opens.
                SCREENTOUCH_MyCreation.showAd = 1;
                Context context = view.getContext();
                Intent intent = new Intent(context, SCREENTOUCH_OpenPreviewActivity.class);
                // position is the value captured when this holder was last bound.
                intent.putExtra("ImagePath", screenshotList.get(position).getPath());
                intent.putExtra("CODE", 1);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return screenshotList.size();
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

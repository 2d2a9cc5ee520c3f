/*
 * Binds each asset name to a square cell of 150 design units, loaded by Glide from the app's
 * assets. A tap is routed by the kind of context that created the adapter.
 */
package com.obnotra.screenshotcapture.edit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_Help;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;

import java.util.ArrayList;

/**
 * Cells showing the stickers in assets/<folder>. On the edit screen a tap adds the sticker there;
 * on the sticker screen it hands the sticker's path back through SCREENTOUCH_Help.Image_Path.
 */
public class SCREENTOUCH_Sticker_Adapter extends RecyclerView.Adapter<SCREENTOUCH_Sticker_Adapter.ViewHolder> {
    Context context;
    ArrayList<String> names;
    String folder;

    public SCREENTOUCH_Sticker_Adapter(Context context, ArrayList<String> names, String folder) {
        this.context = context;
        this.names = names;
        this.folder = folder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screentouch_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Refreshes SCREENTOUCH_Help.width on every bind, so the size below is right even if no
        // screen set it first; 150 units become 100 px on a 720-pixel-wide screen.
        SCREENTOUCH_HelperResizer.getheightandwidth(context);
        SCREENTOUCH_HelperResizer.setSize(holder.img, 150, 150);
        final String path = "file:///android_asset/" + folder + "/" + names.get(position);
        Glide.with(context).load(path).into(holder.img);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the edit screen the tap passes position, the index into names. Any other
                // context must be an Activity, which gets the path, RESULT_OK and finish.
                if (context instanceof SCREENTOUCH_OpenEditActivity) {
                    ((SCREENTOUCH_OpenEditActivity) context).setImage(position);
                } else {
                    SCREENTOUCH_Help.Image_Path = path;
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell per asset name; an empty list shows an empty grid.
        return names.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.sticker_item);
        }
    }
}

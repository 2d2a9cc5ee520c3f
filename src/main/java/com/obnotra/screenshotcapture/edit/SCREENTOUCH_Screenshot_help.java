package com.obnotra.screenshotcapture.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class SCREENTOUCH_Screenshot_help {

    /**
     * Writes bitmap into the screenshot folder, named and encoded like the screenshot service's
     * files (format from the SETTINGCODE preferences). Returns the path, or null if not written.
     */
    public static String storeImage(Bitmap bitmap, Context context) {
        File dir = new File(SCREENTOUCH_MainActivity.pathofScreenShot);
        dir.mkdirs();
        String format = context.getSharedPreferences("SETTINGCODE", Context.MODE_PRIVATE).getString("FileFormatName", "JPEG");
        String date = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(System.currentTimeMillis());
        File file = new File(dir, "Screenshot_" + date + "." + format.toLowerCase());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.valueOf(format), 100, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}

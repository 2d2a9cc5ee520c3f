package com.obnotra.screenshotcapture;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Host gap: Robolectric 4.18.1 leaves SDK 35's file-descriptor ImageDecoder source unshadowed, so
 *  ImageView.setImageURI(file) gets a null decoder; this reads the file as a stream instead. */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], animated, source);
    }
}

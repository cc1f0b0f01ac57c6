// Stand-in for the BQMM emoji SDK's GIF drawable: shows the image's first frame, so it never updates.
package com.melink.bqmmsdk.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
    public AnimatedGifDrawable(InputStream source, String path, UpdateListener listener) {
        Bitmap frame = BitmapFactory.decodeStream(source);
        if (frame != null) {
            addFrame(new BitmapDrawable((Resources) null, frame), 100);
            setBounds(0, 0, frame.getWidth(), frame.getHeight());
        }
    }
}

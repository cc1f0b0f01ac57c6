// Stand-in for the BQMM emoji SDK's bitmap helper: a file's image scaled to the given size.
package com.melink.baseframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCreate {
    public static Bitmap bitmapFromFile(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

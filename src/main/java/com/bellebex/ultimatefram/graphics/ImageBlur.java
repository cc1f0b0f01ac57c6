/*
 * Declares native blur routines for a pixel array or a bitmap, backed by the JNI_ImageBlur library
 * loaded when the class initializes.
 */
package com.bellebex.ultimatefram.graphics;

import android.graphics.Bitmap;

public class ImageBlur {

    static {
        System.loadLibrary("JNI_ImageBlur");
    }

    public static native void blurIntArray(int[] pixels, int w, int h, int radius);

    public static native void blurBitMap(Bitmap bitmap, int radius);

}

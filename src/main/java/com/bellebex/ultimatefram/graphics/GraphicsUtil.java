/*
 * Static helpers that read text height from a Paint's font metrics, text width from measureText,
 * and the bytes allocated for a bitmap.
 */
package com.bellebex.ultimatefram.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

@SuppressWarnings("unused")
public class GraphicsUtil {

    /**
     * Height of a line of text: descent - ascent.
     */
    public static float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static float getPaintFontWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static int getBitmapAllocationByteCount(Bitmap bitmap) {
        // A null bitmap counts as 0 bytes instead of throwing.
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }
}

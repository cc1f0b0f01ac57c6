/*
 * Encodes text as a square QR code and shows it in an ImageView as a bitmap of black and white
 * pixels. The side length comes from the view's current size, then its positive layout size, then
 * a fixed default. An encoding failure is logged, and the view keeps the image it had.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("unused")
public class QRCode {

    private static final int DEFAULT_SIZE = 500;

    /**
     * Encodes content as a QR code the size of the target (its layout size before it is laid out)
     * and shows it there.
     */
    public static void createQRCode(String content, ImageView target) {
        int size = Math.max(target.getWidth(), target.getHeight());
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Only positive layout sizes count. MATCH_PARENT and WRAP_CONTENT are negative, so a view
        // sized that way that has not yet been laid out falls through to the default.
        if (size <= 0 && lp != null) size = Math.max(lp.width, lp.height);
        if (size <= 0) size = DEFAULT_SIZE;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The bitmap takes its size from the matrix rather than from size, so it matches
            // whatever the writer returned.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            target.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException | IllegalArgumentException e) {
            UltimateLogger.e("QR encode failed", e);
        }
    }
}

/*
 * Stream helpers that JPEG-encode a bitmap into a byte buffer and close a stream while ignoring
 * any IOException.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

@SuppressWarnings("unused")
public class IOUtil {

    /**
     * Encodes the bitmap as JPEG at the given quality (0-100).
     */
    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int quality) {
        return bitmap2ByteStream(bitmap, quality, new ByteArrayOutputStream());
    }

    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int quality, ByteArrayOutputStream out) {
        // Bytes are added after whatever out already holds, so reset a reused stream before
        // passing it in.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) return;
        try {
            // Close errors are swallowed, so this can run in a finally block without replacing the
            // exception that is already in flight.
            stream.close();
        } catch (IOException ignored) {
        }
    }
}

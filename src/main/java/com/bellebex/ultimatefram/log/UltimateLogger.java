/*
 * Thin static wrappers over android.util.Log that fix the tag, so all output can be filtered under
 * one name; each overload passes its message and optional Throwable through and returns Log's
 * result, the number of bytes written.
 */
package com.bellebex.ultimatefram.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UltimateLogger {

    /**
     * Logcat tag shared by every call; changing it changes how the output is filtered.
     */
    private static final String TAG = "ultimate_bill";

    public static int v(@NonNull String msg) {
        return android.util.Log.v(TAG, msg);
    }

    /**
     * A null Throwable is allowed and logs the message without a stack trace.
     */
    public static int v(@NonNull String msg, @Nullable Throwable tr) {
        return android.util.Log.v(TAG, msg, tr);
    }

    public static int d(@NonNull String msg) {
        return android.util.Log.d(TAG, msg);
    }

    public static int d(@NonNull String msg, @Nullable Throwable tr) {
        return android.util.Log.d(TAG, msg, tr);
    }

    public static int i(@NonNull String msg) {
        return android.util.Log.i(TAG, msg);
    }

    public static int i(@NonNull String msg, @Nullable Throwable tr) {
        return android.util.Log.i(TAG, msg, tr);
    }

    public static int w(@NonNull String msg) {
        return android.util.Log.w(TAG, msg);
    }

    public static int w(@NonNull String msg, @Nullable Throwable tr) {
        return android.util.Log.w(TAG, msg, tr);
    }

    public static int e(@NonNull String msg) {
        return android.util.Log.e(TAG, msg);
    }

    public static int e(@NonNull String msg, @Nullable Throwable tr) {
        return android.util.Log.e(TAG, msg, tr);
    }

}

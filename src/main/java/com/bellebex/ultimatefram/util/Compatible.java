/*
 * Resizes views by scaling pixel sizes with the screen scale from ScreenInfo and writing the
 * results into their layout params. An instance wraps one root view and caches child lookups by
 * id; the id-based overloads look views up through that cache and then call the static View
 * overloads, which do the actual work. MATCH_PARENT and WRAP_CONTENT pass through unscaled, and a
 * view without layout params gets new WRAP_CONTENT params before the size is set.
 */
package com.bellebex.ultimatefram.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public class Compatible {

    private View                  mSource;
    private SparseArray<View> mViews;

    /**
     * Instances come only from inject; a null root is rejected here because findViewById reads it
     * on every cache miss.
     */
    private Compatible(View source) {
        if (source == null) {
            throw new NullPointerException("source == null");
        }
        mViews = new SparseArray<>();
        mSource = source;
    }

    public static Compatible inject(View source) {
        return new Compatible(source);
    }

    public void compatWidth(int[] resIds, int width) {
        for (int resId : resIds) {
            compatWidth(resId, width);
        }
    }

    /**
     * Arrays are paired by index, so widths must be at least as long as resIds or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public void compatWidth(int[] resIds, int[] widths) {
        for (int i = 0; i < resIds.length; i++) {
            compatWidth(resIds[i], widths[i]);
        }
    }

    public static void compatWidth(View[] views, int[] widths) {
        for (int i = 0; i < views.length; i++) {
            compatWidth(views[i], widths[i]);
        }
    }

    public void compatWidth(int resId, int width) {
        compatWidth(findViewById(resId), width);
    }

    /**
     * With a scale of 1.5, a width of 100 becomes 150, while MATCH_PARENT stays unchanged.
     */
    public static void compatWidth(View v, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams(v);

        // Only the width is scaled; the current height is left as it is.
        if (compatParamsIfNeed(width)) {
            width = compatibleSize(width);
        }
        lp.width = width;
        v.setLayoutParams(lp);
    }

    public void compatHeight(int[] resIds, int height) {
        for (int resId : resIds)
            compatHeight(findViewById(resId), height);
    }

    public void compatHeight(int resId, int height) {
        compatHeight(findViewById(resId), height);
    }

    public void compatHeight(int[] resIds, int... heights) {
        for (int i = 0; i < resIds.length; i++) {
            compatHeight(findViewById(resIds[i]), heights[i]);
        }
    }

    public static void compatHeight(View[] views, int[] heights) {
        for (int i = 0; i < views.length; i++) {
            compatHeight(views[i], heights[i]);
        }
    }

    public static void compatHeight(View[] views, int height) {
        for (View view : views) {
            compatHeight(view, height);
        }
    }

    public static void compatHeight(View v, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(v);
        if (compatParamsIfNeed(height)) {
            height = compatibleSize(height);
        }
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /**
     * The same array serves as widths and heights, so view i gets size[i] for both dimensions.
     */
    public static void compatSize(View[] views, int[] size) {
        compatSize(views, size, size);
    }

    public void compatSize(int[] resIds, int[] size) {
        compatSize(resIds, size, size);
    }

    public void compatSize(int[] resIds, int[] widths, int[] heights) {
        View[] views = new View[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            views[i] = findViewById(resIds[i]);
        }
        compatSize(views, widths, heights);
    }

    public void compatSize(int[] resIds, int width, int height) {
        for (int resId : resIds) {
            compatSize(findViewById(resId), width, height);
        }
    }

    public void compatSize(int resId, int width, int height) {
        compatSize(findViewById(resId), width, height);
    }

    public void compatSize(int resId, int size) {
        compatSize(findViewById(resId), size);
    }

    public static void compatSize(View[] views, int[] width, int[] height) {
        for (int i = 0; i < views.length; i++) {
            compatSize(views[i], width[i], height[i]);
        }
    }

    public static void compatSize(View v, int size) {
        compatSize(v, size, size);
    }

    /**
     * Each dimension is checked and scaled on its own, and the params are applied once at the end.
     */
    public static void compatSize(View v, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(v);

        if (compatParamsIfNeed(width)) {
            width = compatibleSize(width);
        }
        lp.width = width;

        if (compatParamsIfNeed(height)) {
            height = compatibleSize(height);
        }
        lp.height = height;

        v.setLayoutParams(lp);
    }

    private static boolean compatParamsIfNeed(int size) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are flags rather than pixel sizes, and scaling
        // them would turn them into plain sizes.
        return size != ViewGroup.LayoutParams.MATCH_PARENT && size != ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static ViewGroup.LayoutParams getLayoutParams(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            // These params take effect only when the caller passes them to setLayoutParams.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return lp;
    }

    /**
     * Results at or below zero become 1: a size of 0 gives 1. The check runs before truncation, so
     * a scale of 0.5 with size 1 gives 0.5, which passes and truncates to 0.
     */
    public static int compatibleSize(int size) {
        float v = ScreenInfo.getScale() * size;
        if (v <= 0) return 1;
        return (int)v;
    }
    public static int compatTextSize(float textSize) {
        // Subtracts 0.5 and then truncates: with a scale of 1.5, 14 gives 21 - 0.5 = 20.5, which
        // becomes 20.
        return (int)(ScreenInfo.getScale() * textSize - 0.5);
    }

    /**
     * A null lookup result is stored but reads back as null, so missing ids are searched again on
     * every call; the cast to T is unchecked.
     */
    public <T extends View> T findViewById(int id) {
        View v = mViews.get(id);
        if (v == null) {
            v = mSource.findViewById(id);
            mViews.put(id, v);
        }
        return (T)v;
    }

}

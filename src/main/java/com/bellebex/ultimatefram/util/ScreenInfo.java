package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bellebex.ultimatefram.log.UltimateLogger;

/**
 * <p>
 * 说明：显示屏属性单例类</><title>ScreenInfo.java</>
 */
public class ScreenInfo {

    /**
     * Static fields are filled by the first getInstance call; before that every getter returns 0.
     */
    private static int height;
    private static int width;
    private static float density;
    private static float scale;
    private static float scaleDensity;
    private static int densityDpi;

    private static ScreenInfo mInfo = null;

    public static ScreenInfo getInstance(Context context) {
        if (mInfo == null) {
            mInfo = new ScreenInfo(context);
        }
        return mInfo;
    }

    private ScreenInfo(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        scaleDensity = metrics.scaledDensity;
        // 针对1920*1080 其他密度也必须针对1920*1080设计
        scale = width > height ? width / 1920f : height / 1920f;
        UltimateLogger.d("width:" + width + "height:" + height + "density:"
                + density + "scale:" + scale + "scaleDensity:" + scaleDensity
                + "context:" + context);
    }

    /**
     * get The screen metrics width
     * 
     * @return
     */
    public static int getWidth() {
        return width;
    }

    /**
     * get The screen metrics height
     * 
     * @return
     */
    public static int getHeight() {
        return height;
    }

    /**
     * The density of get the screen metrics
     * 
     * @return
     */
    public static float getDensity() {
        return density;
    }

    /**
     * The density of get the screen metrics
     * 
     * @return
     */
    public static int getDensityDpi() {
        return densityDpi;
    }

    public static float getScaleDensity() {
        return scaleDensity;
    }

    /**
     * ratio of the screen's longer side to 1920 px
     * 
     * @return
     */
    public static float getScale() {
        return scale;
    }

    /**
     * dip 2px
     * 
     * @param dip
     * @return
     */
    public static float dip2Px(float dip) {
        return density * dip;
    }

    /**
     * px 2dip
     * 
     * @param Px
     * @return
     */
    public static float px2Dip(float Px) {
        // The +0.5 rounds only if the caller truncates; as a float it adds half a unit: 300 px at
        // density 2 gives 150.5.
        return Px / density + 0.5f;
    }

    /**
     * px 2sp
     * 
     * @param Px
     * @return
     */
    public static float px2sp(float Px) {
        return (Px / scaleDensity + 0.5f);
    }

    /**
     * sp 2px
     * 
     * @param sp
     * @return
     */
    public static float sp2px(float sp) {
        // 14 sp at scaledDensity 3 gives 42.5; truncating to int yields the rounded 42.
        return (sp * scaleDensity + 0.5f);
    }

}

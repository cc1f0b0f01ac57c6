/*
 * Sets up process-wide services when the app starts and gives subclasses three hooks. onCreate
 * stores the instance in a static field, installs LeakCanary and creates the framework singletons.
 * It then configures Universal Image Loader: defaults are built first, the subclass hooks may
 * change them, and the result initializes the shared loader. Two option sets derived from those
 * defaults are written into UltimateImageLoaderHelper fields by reflection, and the subclass
 * init() runs last, when every singleton is ready.
 */
package com.bellebex.ultimatefram.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Field;

public abstract class UltimateApplication extends Application {

    /**
     * Holds the running application for the static getters, which return null until onCreate has
     * run.
     */
    private static UltimateApplication mInstance;
    private static RefWatcher refWatcher;

    /**
     * Final so subclasses cannot skip this setup; they customize it only through the three
     * abstract hooks.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        mInstance = this;
        refWatcher = LeakCanary.install(this);

        RequestManager.getInstance(mInstance);
        ScreenInfo.getInstance(mInstance);
        InputHelper.getInstance(mInstance);

        // build image options
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY);
        // Runs after the defaults are set, so the subclass can override any of them before
        // build().
        buildImageOptions(builder);
        DisplayImageOptions imageBuild = builder.build();

        // build image config and init image loader
        ImageLoaderConfiguration.Builder imageConfigBuilder = new ImageLoaderConfiguration.Builder(mInstance);
        imageConfigBuilder
                .defaultDisplayImageOptions(imageBuild)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .threadPriority(2);
        // LIFO loads the most recently requested image first, and the pool uses two threads; the
        // subclass hook may still change both.
        buildImageConfig(imageConfigBuilder);
        ImageLoader imageLoader = UltimateImageLoaderHelper.getInstance();
        imageLoader.init(imageConfigBuilder.build());
        // 根据一些属性进行反射设置
        DisplayImageOptions.Builder normalBuilder = new DisplayImageOptions.Builder().cloneFrom(imageBuild);
        normalBuilder.showImageForEmptyUri(null);
        normalBuilder.showImageForEmptyUri(0);
        normalBuilder.showImageOnFail(null);
        normalBuilder.showImageOnFail(0);
        normalBuilder.showImageOnLoading(null);
        normalBuilder.showImageOnLoading(0);
        // If the field is missing or the write fails, the stack trace is printed and startup
        // continues with that field unchanged.
        try {
            Field mOptionsNormal = UltimateImageLoaderHelper.class.getDeclaredField("OPTIONS_NORMAL");
            mOptionsNormal.setAccessible(true);
            mOptionsNormal.set(imageLoader, normalBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field mOptionsLoad = UltimateImageLoaderHelper.class.getDeclaredField("mOptionsLoad");
            mOptionsLoad.setAccessible(true);
            mOptionsLoad.set(imageLoader, new DisplayImageOptions.Builder().cloneFrom(imageBuild).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageHandler.getInstance(mInstance);
        UltimatePreferenceHelper.getInstance(mInstance);

        init();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Installs MultiDex on the base context so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    protected abstract void init();

    protected abstract void buildImageConfig(ImageLoaderConfiguration.Builder imageBuilder);

    protected abstract void buildImageOptions(DisplayImageOptions.Builder imageBuilder);

    public static Context getAppContext() {
        return mInstance;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

}

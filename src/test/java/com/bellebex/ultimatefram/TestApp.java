/*
 * Minimal host application for tests: it extends the framework's application and gives its three
 * setup hooks empty bodies, leaving the image loader builders as given.
 */
package com.bellebex.ultimatefram;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** A host application as a library user writes it. */
public class TestApp extends UltimateApplication {
    @Override
    protected void init() {
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder imageBuilder) {
    }

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder imageBuilder) {
    }
}

/*
 * A rounded image view that takes an initial image from a custom display attribute. Every drawable
 * resource it is given is set through the image loader helper instead of the superclass setter.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * UltimateImageView extends RoundedImageView.
 */
public class UltimateImageView extends RoundedImageView {

    /**
     * Skips init, so no display attribute is read with this constructor.
     */
    public UltimateImageView(Context context) {
        super(context);
    }

    public UltimateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UltimateImageView);
        // A drawable already set through inherited attributes wins: display is then ignored and
        // only a warning is logged.
        if (getDrawable() != null) {
            UltimateLogger.w("Suggest use display attr!");
        } else {
            int display = a.getResourceId(R.styleable.UltimateImageView_display, 0);
            if (display != 0) {
                setImageResource(display);
            }
        }
        a.recycle();
    }

    /**
     * Never calls the superclass setter, so every resource image, including the one from display,
     * goes through the loader helper.
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {

        UltimateImageLoaderHelper.loadImageByNormalOption(
                resId,
                this,
                UltimateImageLoaderHelper.LoadType.DRAWABLE
        );
    }
}

/*
 * Shows an image loaded by the image loader helper, with a spinner and a percentage label centered
 * over it while the download runs. loadImage always attaches a loading listener that hides both
 * overlays when loading ends, fails or is cancelled. By default it also attaches a progress
 * listener that turns byte counts into a percentage for setTextProgress. Both overlays start
 * INVISIBLE and appear on the first progress update. The image wraps its content with adjusted
 * bounds, capped at 160 dp wide and 350 dp high.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 提供加载图片时展示进度的imageview.
 */
public class ProgressImageView extends RelativeLayout {
    private ProgressBar mPro;
    private TextView mTvPro;
    private ImageView mIv;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        Context context = getContext();
        mIv = new ImageView(context);
        mPro = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        mTvPro = new TextView(context);

        LayoutParams ivLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivLp.addRule(CENTER_IN_PARENT, TRUE);
        mIv.setLayoutParams(ivLp);
        mIv.setAdjustViewBounds(true);
        mIv.setMaxHeight((int) ScreenInfo.dip2Px(350));
        mIv.setMaxWidth((int) ScreenInfo.dip2Px(160));
        // 进度文字的布局
        LayoutParams tvProLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvProLp.addRule(CENTER_IN_PARENT, TRUE);
        mTvPro.setLayoutParams(tvProLp);
        mTvPro.setTextSize(Compatible.compatTextSize(13));
        mTvPro.setTextColor(0xffffffff);
        mTvPro.setText("0%");
        mTvPro.setVisibility(View.INVISIBLE);
        // 进度条的布局
        LayoutParams proLp = new LayoutParams((int) ScreenInfo.dip2Px(35),
                (int) ScreenInfo.dip2Px(35));
        proLp.addRule(CENTER_IN_PARENT, TRUE);
        mPro.setLayoutParams(proLp);
        mPro.setVisibility(View.INVISIBLE);

        // Added in this order so the spinner and the label draw above the image.
        addView(mIv);
        addView(mPro);
        addView(mTvPro);
    }

    /**
     * Shows any overlay that is still INVISIBLE, then writes the percentage; a value of 100 or
     * more hides both overlays instead. The checks match only INVISIBLE, so after loadComplete has
     * set them GONE, later calls below 100 change only the text and show nothing.
     */
    public void setTextProgress(int progress) {
        if (mPro.getVisibility() == View.INVISIBLE) {
            mPro.setVisibility(View.VISIBLE);
        }

        if (mTvPro.getVisibility() == View.INVISIBLE) {
            mTvPro.setVisibility(View.VISIBLE);
        }
        if (progress < 100) {
            mTvPro.setText(progress + "%");
        } else {
            mTvPro.setVisibility(View.INVISIBLE);
            mPro.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the HTTP load type and the default percentage progress listener.
     */
    public void loadImage(Object address) {
        loadImage(address, UltimateImageLoaderHelper.LoadType.HTTP,
                new DefImageLoadingProgressListener());
    }

    /**
     * A caller-supplied progress listener replaces the default, so the overlays stay hidden unless
     * that listener calls setTextProgress.
     */
    public void loadImage(Object address, ImageLoadingProgressListener progressListener) {
        loadImage(address, UltimateImageLoaderHelper.LoadType.HTTP, progressListener);
    }

    /**
     * Whatever progress listener is given, DefImageLoadingListener is always attached, so the
     * overlays are hidden whenever loading stops.
     */
    public void loadImage(Object address, UltimateImageLoaderHelper.LoadType type, ImageLoadingProgressListener progressListener) {
        UltimateImageLoaderHelper.loadImage(address, mIv, type, null,
                new DefImageLoadingListener(), progressListener);
    }

    public ImageView getImageView() {
        return mIv;
    }

    private class DefImageLoadingProgressListener implements ImageLoadingProgressListener {

        /**
         * The long multiply keeps current * 100 from overflowing int on large downloads; for
         * example, 512 of 2048 bytes gives 25, and a total of 0 or less gives 0.
         */
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // The current value is turned into a percentage of total.
            setTextProgress(total > 0 ? (int) (current * 100L / total) : 0);
        }
    }


    /**
     * Ends the progress display on failure, success or cancellation. Loading start needs no
     * action, because the overlays appear with the first progress update.
     */
    private class DefImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadComplete();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadComplete();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadComplete();
        }

    }

    /**
     * Sets both overlays GONE so they take no layout space. It is public, so it can also be called
     * from outside the class.
     */
    public void loadComplete() {
        mPro.setVisibility(View.GONE);
        mTvPro.setVisibility(View.GONE);
    }
}

/*
 * Stacks a rounded image view that fills the layout with a small delete icon pinned to its
 * top-right corner. The image view gets center-crop scaling and square corners by default, and the
 * image and shape setters pass straight through to it. The icon is loaded through the image loader
 * helper. Taps on the icon reach an OnDelClickListener only after setOnDelClickListener has been
 * called.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

/**
 * 带有删除button的imageView.
 */
public class DelImageView extends RelativeLayout {
    private UltimateImageView mIv;
    private ImageView mIvDel;
    private OnDelClickListener mDelClickListener;
    private final Context mContext;

    public DelImageView(Context context) {
        this(context, null);
    }

    public DelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {

        // Both children must exist before setBorderRadius below, because that call dereferences
        // mIv.
        mIv = new UltimateImageView(mContext);
        mIvDel = new ImageView(mContext);

        LayoutParams ivLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivLp.addRule(CENTER_IN_PARENT);
        mIv.setLayoutParams(ivLp);
        mIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBorderRadius(0);
        // 删除按钮
        LayoutParams delLP = new LayoutParams((int) (53 * ScreenInfo.getScale()),
                (int) (53 * ScreenInfo.getScale()));
        // The icon is a square of 53 times ScreenInfo.getScale() pixels; these rules and the 2 dp
        // margins keep it in the top-right corner over the image.
        delLP.addRule(ALIGN_PARENT_RIGHT);
        delLP.addRule(ALIGN_PARENT_TOP);
        delLP.topMargin = (int) ScreenInfo.dip2Px(2);
        delLP.rightMargin = (int) ScreenInfo.dip2Px(2);
        mIvDel .setLayoutParams(delLP);
        UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_x, mIvDel,
                UltimateImageLoaderHelper.LoadType.DRAWABLE);

        // Adding the icon after the image makes it draw on top.
        addView(mIv);
        addView(mIvDel);
    }

    public ImageView getImageView() {
        return mIv;
    }

    public ImageView getDelView() {
        return mIvDel;
    }

    public void setDelViewVisibility(int visibility) {
        mIvDel.setVisibility(visibility);
    }

    public void setImageResource(int resId) {
        mIv.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        mIv.setImageBitmap(bm);
    }

    public void setImageDrawable(Drawable drawable) {
        mIv.setImageDrawable(drawable);
    }

    public void setImageMatrix(Matrix m) {
        mIv.setImageMatrix(m);
    }

    public void setBorderRadius(float borderRadius) {
        mIv.setCornerRadius(borderRadius);
    }

    public void setBorderType(boolean isOval) {
        mIv.setOval(isOval);
    }

    /**
     * The click handler is installed only here, so the icon ignores taps until this is called.
     * Passing null later keeps the handler, but taps then do nothing.
     */
    public void setOnDelClickListener(OnDelClickListener listener) {
        mDelClickListener = listener;
        mIvDel.setOnClickListener(new OnDelClick());
    }

    public interface OnDelClickListener {
        void onDelClick(ImageView view);
    }

    private class OnDelClick implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (mDelClickListener != null) {
                // The listener receives the delete icon view, not the image view.
                mDelClickListener.onDelClick(mIvDel);
            }
        }
    }
}

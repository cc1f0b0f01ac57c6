package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;

import java.util.Arrays;

/**
 * decription: 闪烁炫光效果TextView
 */
public class ShimmerTextView extends CompatTextView {
    /**
     * View 宽度
     */
    private int mViewWidth = 0;
    /**
     * Colors of the gradient set from layout or {@link #setShimmerColorPosition(int, float[])}
     */
    private int mGradientColors[];
    /**
     * Default colors when {@link #mGradientColors} is null
     */
    private int mDefGradientColors[];
    /**
     * The position of the color
     */
    private float mShimmerPosition[];
    /**
     * Mode is {@link TileMode#CLAMP},{@link TileMode#MIRROR},{@link TileMode#REPEAT}
     */
    private TileMode mShimmerMode;
    /**
     * The interval for refresh shimmer <br>
     * default = 100
     */
    private int mShimmerInterval;
    /**
     * If ture,animate on backwards
     *
     * @link {@link #init(AttributeSet)}
     * @link {@link #onDraw(Canvas)}
     */
    private boolean mShimmerReverse;
    /**
     * Horizontal shift of the gradient in pixels, advanced once per frame.
     */
    private int mTranslate = 0;
    /**
     * If false, didn't shimmer
     */
    private boolean mShimmerEnable = true;

    private Matrix mGradientMatrix;
    private LinearGradient mLinearGradient;

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * @param attrs
     * @link {@link #mGradientColors}
     * @link {@link #mShimmerMode}
     * @link {@link #mShimmerPosition}
     */
    private void init(AttributeSet attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShimmerTextView);


            // 找到布局中的mShimmerColors
            int resourceId = typedArray.getResourceId(
                    R.styleable.ShimmerTextView_shimmerColors, 0);
            if (resourceId != 0) {
                mGradientColors = getResources().getIntArray(resourceId);
            } else {
                // The default colours are loaded only when the layout gives no shimmerColors;
                // buildShader falls back to them while mGradientColors is null.
                mDefGradientColors = getResources().getIntArray(R.array.c_array_light);
            }

            int shimmerMode = typedArray.getInt(R.styleable.ShimmerTextView_shimmerMode,
                    2);
            // The attribute values 0, 1 and 2 map to CLAMP, MIRROR and REPEAT; REPEAT is the
            // default, and any other value throws.
            switch (shimmerMode) {
                case 0:
                    mShimmerMode = TileMode.CLAMP;
                    break;
                case 1:
                    mShimmerMode = TileMode.MIRROR;
                    break;
                case 2:
                    mShimmerMode = TileMode.REPEAT;
                    break;
                default:
                    throw new IllegalArgumentException("Must is CLAMP,MIRROR or REPEAT");
            }

            mShimmerReverse = typedArray.getBoolean(
                    R.styleable.ShimmerTextView_shimmerReverse, false);
            CharSequence[] shimmerPositions = typedArray
                    .getTextArray(R.styleable.ShimmerTextView_shimmerPosition);
            if (shimmerPositions != null) {
                mShimmerPosition = new float[shimmerPositions.length];
                for (int i = 0; i < shimmerPositions.length; i++) {
                    // Each position entry is parsed as a float; text that is not a number throws
                    // NumberFormatException.
                    mShimmerPosition[i] = Float.valueOf(shimmerPositions[i].toString());
                }
            }

            mShimmerInterval = typedArray.getInt(R.styleable.ShimmerTextView_shimmerInterval,
                    100);
            typedArray.recycle();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is built only once, on the first size change with a positive width; later
        // resizes keep the first width.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                buildShader();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLinearGradient != null) {
            // first draw
            if (mGradientMatrix == null) {
                mGradientMatrix = new Matrix();
            }
            // With shimmer disabled, nothing is scheduled, so the animation stops after the
            // current frame until setShimmerEnable(true) invalidates the view.
            if (!mShimmerEnable) {
                return;
            }
            // Each frame moves the gradient a tenth of the width; after passing twice the width it
            // restarts at minus the width, so one sweep takes about 30 frames.
            mTranslate += mViewWidth / 10;

            if (mTranslate > 2 * mViewWidth) {
                mTranslate = -mViewWidth;
            }

            mGradientMatrix.setTranslate(mShimmerReverse ? -mTranslate : mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            // Redrawing after each interval is what keeps the animation running; the interval is
            // in milliseconds.
            postInvalidateDelayed(mShimmerInterval);
        }
    }

    /**
     * Call it if want to enable shimmer again or disable, default is enabled if
     * need is not turn of setting
     *
     * @param enable
     */
    public void setShimmerEnable(boolean enable) {
        this.mShimmerEnable = enable;
        invalidate();
    }

    /**
     * @param shimmerMode CLAMP,MIRROR or REPEAT
     * @see {link Shader.TileMode()}
     */
    public void setShimmerMode(TileMode shimmerMode) {
        // An unchanged mode skips the shader rebuild.
        if (mShimmerMode == shimmerMode) {
            return;
        } else {
            mShimmerMode = shimmerMode;
        }
        buildShader();
    }

    /**
     * @param shimmerColors   filled by ar.length color array.see
     *                        {@link #getResources()}
     * @param shimmerPosition the position array of colors
     */
    public void setShimmerColorPosition(int shimmerColors, float[] shimmerPosition) {
        int[] gradientColors = getResources().getIntArray(shimmerColors);
        // Arrays.equals treats two nulls as equal, so the shader is rebuilt only when the colours
        // or the positions really change.
        boolean isNewColor = !Arrays.equals(mGradientColors, gradientColors);
        if (isNewColor) {
            mGradientColors = gradientColors;
        }
        boolean isNewPosition = !Arrays.equals(mShimmerPosition, shimmerPosition);
        if (isNewPosition) {
            mShimmerPosition = shimmerPosition;
        }
        if (isNewColor || isNewPosition) {
            buildShader();
        }
    }

    public void setShimmerInterval(int shimmerInterval) {
        mShimmerInterval = shimmerInterval;
    }

    public void setShimmerReverse(boolean shimmerReverse) {
        mShimmerReverse = shimmerReverse;
    }

    private void buildShader() {
        mLinearGradient = null;
        // The gradient spans from minus the view width to 0, just left of the text, and the
        // translation slides it across.
        mLinearGradient = new LinearGradient(-mViewWidth, 0, 0, 0,
                mGradientColors == null ? mDefGradientColors : mGradientColors,
                mShimmerPosition, mShimmerMode);
        getPaint().setShader(mLinearGradient);
    }
}

/*
 * Draws a pill-shaped on/off switch whose track colour and thumb position follow a progress value
 * from 0 to 1. A tap goes through performClick, which flips the state with a 200 ms animation and
 * then calls the listener; setOn on its own changes the state without a callback. The by-user flag
 * is set on each tap and stays set until setSwitchByUser clears it.
 */
package com.bellebex.ultimatefram.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch. A tap toggles it, marks the change as made by the user and tells the
 * listener; setOn changes it from code without telling the listener.
 */
public class IOSSwitchView extends View {
    private static final int COLOR_ON = 0xFF4CD964, COLOR_OFF = 0xFFE5E5E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOn;
    private boolean mSwitchByUser;
    /**
     * Thumb position, 0 (off) to 1 (on).
     */
    private float mProgress;
    private ValueAnimator mAnimator;
    private OnSwitchStateChangeListener mListener;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        mSwitchByUser = true;
        // The listener runs after mOn has changed but while the animation is only starting, so it
        // sees the new state.
        setOn(!mOn, true);
        if (mListener != null) {
            mListener.onSwitchStateChange(mOn);
        }
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : .5f);
    }

    public boolean isOn() {
        return mOn;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    public void setOn(boolean on, boolean animate) {
        mOn = on;
        // Cancelling leaves mProgress wherever the old animation stopped, and the new animation
        // starts from there, so a quick second tap reverses smoothly from mid-way.
        if (mAnimator != null) mAnimator.cancel();
        float target = on ? 1 : 0;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mProgress, target).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    public boolean isSwitchByUser() {
        return mSwitchByUser;
    }

    public void setSwitchByUser(boolean switchByUser) {
        mSwitchByUser = switchByUser;
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51 by 31 dp, which the parent's spec can override through
        // resolveSize.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft(), top = getPaddingTop(), r = h / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // The thumb radius is the half height less a sixteenth of the height, which leaves a thin
        // ring of track around the thumb.
        float inset = h / 16;
        // The thumb centre travels w - h. At 51 by 31 it moves 20 units, from left + r at progress
        // 0 to left + w - r at progress 1.
        float cx = left + r + (w - h) * mProgress;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + r, r - inset, mPaint);
    }

    /**
     * Blends each channel linearly and truncates the result; blending red 200 towards 100 at f
     * 0.25 gives 175. Alpha is dropped, so the result is opaque.
     */
    private static int blend(int from, int to, float f) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }
}

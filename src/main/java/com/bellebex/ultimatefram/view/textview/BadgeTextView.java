/*
 * Extends a typeface-aware TextView with a red circular badge near its top-right corner,
 * optionally showing a white count. Setters store badge state and call refresh, which both redraws
 * and remeasures. onMeasure enlarges the view and the stored radius to fit the count's text, and
 * onDraw paints the badge before the normal text using the shared mBadgePaint.
 */
package com.bellebex.ultimatefram.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * decription: TextView
 */
public class BadgeTextView extends TypefaceTextView {
    private int mBadgeCount = 0;
    private float mRadius = ScreenInfo.dip2Px(4f);
    private float mBadgeTextSize = 0;

    private Paint mBadgePaint;
    private boolean mBadgeVisible = true;


    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public BadgeTextView(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mBadgePaint = new Paint();
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeVisible) {
            mBadgePaint.setColor(Color.RED);
            // With no explicit size the badge text is two fifths of the view's text size, e.g.
            // 40px text gives 16px badge text.
            mBadgePaint
                    .setTextSize(mBadgeTextSize != 0 ? Compatible.compatTextSize(mBadgeTextSize)
                            : 2f * getTextSize() / 5);
            float cx = getWidth() - getPaddingRight() - mRadius;
            // Baseline plus the negative ascent is the top of the text; the circle centre sits 3px
            // below it.
            float cy = getBaseline() + getPaint().getFontMetricsInt().ascent + 3;
            canvas.drawCircle(cx, cy, mRadius, mBadgePaint);
            if (mBadgeCount > 0) {
                mBadgePaint.setColor(Color.WHITE);
                FontMetricsInt fm = mBadgePaint.getFontMetricsInt();
                // Centres the digits vertically on cy: level = cy - (top + bottom) / 2, e.g. cy
                // 20, top -15 and bottom 4 give a baseline at 25.5.
                float level = (2 * cy - fm.bottom - fm.top) / 2;
                mBadgePaint.setTextAlign(Align.CENTER);
                canvas.drawText(String.valueOf(mBadgeCount), cx, level, mBadgePaint);
            }
        }
        // Drawn after the badge, so the view's own text paints over it where they overlap.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBadgeVisible) {
            float wid = GraphicsUtil.getPaintFontWidth(mBadgePaint, String.valueOf(mBadgeCount));
            float hig = GraphicsUtil.getPaintFontHeight(mBadgePaint);
            // The new radius is half the largest of the old diameter and the count text's width
            // and height, truncated, e.g. radius 6 with text 14 wide and 18 high becomes 9.
            float cha = Math.max(mRadius * 2, Math.max(wid, hig));
            mRadius = (int) (cha / 2);
            setMeasuredDimension((int) (getMeasuredWidth() + mRadius), (int) (getMeasuredHeight() + mRadius));
        }
    }

    public void setBadgeRadius(final int radius) {
        mRadius = Compatible.compatibleSize(radius);
        refresh();
    }

    /**
     * Counts of zero or less draw an empty circle; either branch ends in refresh.
     */
    public void setBadgeCount(final int cont) {
        this.mBadgeCount = cont;
        if (!isBadgeVisible()) {
            setBadgeVisible(true);
        } else {
            refresh();
        }
    }

    public int getBadgeCount() {
        return this.mBadgeCount;
    }

    public void setBadgeTextSize(final int size) {
        this.mBadgeTextSize = size;
        refresh();
    }

    private void setBadgeGravity(final int gravity) {

    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setBadgeVisible(final boolean b) {
        this.mBadgeVisible = b;
        refresh();
    }

    private void refresh() {
        // Both steps are needed: badge size feeds onMeasure and badge content feeds onDraw.
        invalidate();
        requestLayout();
    }

    public boolean isBadgeVisible() {
        return mBadgeVisible;
    }
}

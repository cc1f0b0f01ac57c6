/*
 * Draws a single horizontal row of text labels packed edge to edge, with rounded outer corners on
 * the first and last, an optional stroke, a highlighted selected label, and a small triangle
 * marker. onDraw lays out each label from the text width plus padding and records each label's
 * right edge in mSnakeXMap. dispatchTouchEvent later reads those edges to find the touched label,
 * select it and notify the listener. onMeasure sums the same label widths, plus the triangle
 * length, so the wrap-content size matches what onDraw paints.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蛇形标签控件
 */
public class SnakeView extends View {
    /**
     * Default triangle lengths in dp; init passes one of them to setTriangleLength, which converts
     * it to pixels.
     */
    private final int DEFAULT_HORIZONTAL_TRIANGLE_LEN = 3;
    private final int DEFAULT_VERTICAL_TRIANGLE_LEN = 5;
    private List<String> mSnakeData;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private Paint mTextIconPaint;
    /**
     * Label index to that label's right edge x, rebuilt on every draw. Touch hit-testing depends
     * on a draw having filled it.
     */
    private Map<Integer, Float> mSnakeXMap;
    /**
     * Index of the highlighted label. It starts at 0, so the first label draws as selected.
     */
    private int mSelectItem;
    private float mTriangleLen;
    private int mTriangleVisibility = View.VISIBLE;
    private int mTriangleGravity;
    private int mBackgroundColor = Color.BLACK;
    /**
     * Stays 0 (transparent ARGB) until setSnakeBackgroundColor is called, so by default a selected
     * label has no visible background.
     */
    private int mBackgroundSelectColor = 0;
    private int mStrokeColor;
    private int mTextColor = Color.WHITE;
    /**
     * Likewise 0 until setTextColor sets it, so selected text is transparent by default.
     */
    private int mTextSelectColor = 0;
    private int mXPadding;
    private int mYPadding;
    private int mTextHeight;
    /**
     * Stroke width in pixels; while it is 0, onDraw skips drawStroke entirely.
     */
    private float mStrokeWidth;
    private int mRadius;
    private OnSnakeItemClickListener mOnSnakeItemClickListener;

    public SnakeView(Context context) {
        this(context, null);
    }

    public SnakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before init because init reads mTriangleGravity to choose the default triangle
        // length. END leads to the horizontal length.
        mTriangleGravity = Gravity.END;
        mStrokeColor = Color.WHITE;
        mRadius = (int) ScreenInfo.dip2Px(4);
        mXPadding = (int) ScreenInfo.dip2Px(7);
        mYPadding = (int) ScreenInfo.dip2Px(4);
        init();
    }

    public void setTextColor(int textColor, int textSelectColor) {
        this.mTextColor = textColor;
        this.mTextSelectColor = textSelectColor;
    }

    public void setSnakeBackgroundColor(int snakeBgColor, int snakeBgSelectColor) {
        this.mBackgroundColor = snakeBgColor;
        this.mBackgroundSelectColor = snakeBgSelectColor;
    }

    private void init() {
        mSnakeData = new ArrayList<>();
        mSnakeXMap = new HashMap<>();

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        // The text and icon paints share the same compat text size of 50, and mTextHeight is
        // derived from it below.
        mTextPaint.setTextSize(Compatible.compatTextSize(50));
        mTextPaint.setTextAlign(Align.CENTER);

        mTextIconPaint = new Paint();
        mTextIconPaint.setColor(Color.WHITE);
        mTextIconPaint.setTextSize(Compatible.compatTextSize(50));
        mTextIconPaint.setTextAlign(Align.CENTER);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        // Computed once here, so label height and measured height both rest on this value.
        mTextHeight = (int) GraphicsUtil.getPaintFontHeight(mTextPaint);
        if (mTriangleGravity == Gravity.TOP || mTriangleGravity == Gravity.BOTTOM) {
            mTriangleLen = DEFAULT_VERTICAL_TRIANGLE_LEN;
        } else {
            mTriangleLen = DEFAULT_HORIZONTAL_TRIANGLE_LEN;
        }
        // Converts the dp default chosen above into pixels, overwriting mTriangleLen with the
        // pixel value.
        setTriangleLength(mTriangleLen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect;
        int cacheWidth = 0;
        int top = 0;
        // With no labels nothing is drawn, including the triangle.
        if (getSnakeSize() > 0) {
            // Cleared before re-filling so that entries for removed labels do not linger for
            // hit-testing.
            mSnakeXMap.clear();
            float snackLabelWidth;
            float snakeStrokeWidth = getSnakeStrokeWidth();
            for (int i = 0; i < getSnakeSize(); i++) {
                mBgPaint.setColor(Color.BLACK);
                String str = getSnakeItem(i);
                float len = GraphicsUtil.getPaintFontWidth(mTextPaint, str);
                // Label width is the text width plus horizontal padding on both sides; e.g. 40px
                // text with 14px padding gives 68px.
                float drawLen = mXPadding * 2 + len;
                float left = cacheWidth;
                // Labels are placed left to right, each starting at the previous right edge. The
                // running total is truncated to int, so widths 68.7 and 50 give rects [0,68] and
                // [68,118].
                cacheWidth = (int) (cacheWidth + drawLen);
                float right = cacheWidth;
                // top stays 0, so every label shares one row whose height is twice the vertical
                // padding plus the text height.
                float bottom = top + (mYPadding * 2 + mTextHeight);
                rect = new RectF(left, top, right, bottom);
                snackLabelWidth = rect.right;
                mSnakeXMap.put(i, snackLabelWidth);
                mBgPaint.setStyle(Style.FILL);
                mBgPaint.setColor(mBackgroundColor);
                drawBackground(canvas, i, rect, mBgPaint);
                if (snakeStrokeWidth > 0) {
                    drawStroke(canvas, i,  rect);
                }
                Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
                // Centers the text vertically: the midpoint of the rect minus half of the font's
                // top and bottom extent gives the baseline.
                float baseLine = (rect.bottom + rect.top - fm.bottom - fm.top) / 2;
                if (mSelectItem == i) {
                    mTextPaint.setColor(mTextSelectColor);
                } else {
                    mTextPaint.setColor(mTextColor);
                }
                canvas.drawText(str, rect.centerX(), baseLine, mTextPaint);
            }

            // The triangle is painted black, or transparent when INVISIBLE. Any other visibility
            // value returns before the path is drawn.
            mBgPaint.setColor(Color.BLACK);
            mBgPaint.setStyle(Style.FILL);

            Path p = new Path();
            switch (mTriangleVisibility) {
                case VISIBLE:
                    break;
                case INVISIBLE:
                    mBgPaint.setColor(Color.TRANSPARENT);
                    break;
                default:
                    return;
            }
            switch (mTriangleGravity) {
                case Gravity.START:
                    break;
                case Gravity.END:
                    // Points right from the last label's right edge, centered vertically. With
                    // cacheWidth=118, height 40 and length 6, the points are (118,14), (118,26),
                    // (124,20).
                    p.moveTo(cacheWidth, getHeight() / 2 - mTriangleLen);
                    p.lineTo(cacheWidth, getHeight() / 2 + mTriangleLen);
                    p.lineTo(cacheWidth + mTriangleLen, getHeight() / 2);
                    break;
                case Gravity.TOP:
                    // Base sits the label height plus the triangle length above the view bottom,
                    // and the apex touches y=0, centered on the view width.
                    p.moveTo(getWidth() / 2 - mTriangleLen, getHeight() - (mYPadding + mTextHeight + mTriangleLen));
                    p.lineTo(getWidth() / 2 + mTriangleLen, getHeight() - (mYPadding + mTextHeight + mTriangleLen));
                    p.lineTo(getWidth() / 2, 0);
                    break;
                case Gravity.BOTTOM:
                    // Base at the label's text bottom (top + yPadding + textHeight), with the apex
                    // mTriangleLen further down, centered on the view width.
                    p.moveTo(getWidth() / 2 - mTriangleLen, top + (mYPadding + mTextHeight));
                    p.lineTo(getWidth() / 2 + mTriangleLen, top + (mYPadding + mTextHeight));
                    p.lineTo(getWidth() / 2, top + (mYPadding + mTextHeight + mTriangleLen));
                    break;
            }
            p.close();
            canvas.drawPath(p, mBgPaint);
        }
    }

    /**
     * First label: the plain rect covers the right side, leaving only the left corners of the
     * round rect visible. Last label: the plain rect covers the left side, so only the right
     * corners stay rounded. Middle labels are square. A single label takes the first-label branch,
     * so it is rounded only on the left.
     */
    private void drawBackground(Canvas canvas, int currentPosition, RectF rect, Paint innerPaint) {
        // 设置选中色、关闭色
        if (mSelectItem == currentPosition) {
            innerPaint.setColor(mBackgroundSelectColor);
        } else {
            innerPaint.setColor(mBackgroundColor);
        }
        if (currentPosition == 0) {
            float rectL = rect.left + mRadius;
            canvas.drawRect(rectL + getSnakeStrokeWidth(), rect.top, rect.right, rect.bottom, innerPaint);
            canvas.drawRoundRect(rect, mRadius, mRadius, innerPaint);
        } else if (currentPosition == (getSnakeSize() - 1)) {
            canvas.drawRect(rect.left, rect.top, rect.right - mRadius - getSnakeStrokeWidth(), rect.bottom, innerPaint);
            canvas.drawRoundRect(rect, mRadius, mRadius, innerPaint);
        } else {
            canvas.drawRect(rect, innerPaint);
        }
    }

    /**
     * Creates a stroked outline per label. Corner radii follow GradientDrawable's order of
     * top-left, top-right, bottom-right and bottom-left, each an x,y pair.
     */
    private void drawStroke(Canvas canvas, int currentPosition, RectF rect) {
        GradientDrawable strokeDrawable;
        strokeDrawable = genDrawableIfNeed();
        strokeDrawable.setStroke((int) getSnakeStrokeWidth(), mStrokeColor);
        strokeDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        if (currentPosition == 0) {
            strokeDrawable.setCornerRadii(new float[]{mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius});
        } else if (currentPosition == (getSnakeSize() - 1)) {
            // Bounds for every label after the first are shifted left by the stroke width, so the
            // left stroke overlaps the previous label's right stroke.
            strokeDrawable.setBounds((int) (rect.left - getSnakeStrokeWidth()), (int) rect.top, (int) rect.right, (int) rect.bottom);
            strokeDrawable.setCornerRadii(new float[]{0, 0, mRadius, mRadius, mRadius, mRadius, 0, 0});
        } else {
            strokeDrawable.setBounds((int) (rect.left - getSnakeStrokeWidth()), (int) rect.top, (int) rect.right, (int) rect.bottom);
            strokeDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        strokeDrawable.draw(canvas);
    }

    @NonNull
    private GradientDrawable genDrawableIfNeed() {
        return new GradientDrawable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        // Only ACTION_UP selects an item. Label 0 is hit when x is left of its right edge. Each
        // later label is hit when x lies strictly between the previous right edge and its own. A
        // touch exactly on a boundary, or past the last label, selects nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < mSnakeXMap.size(); i++) {
                Float endItemX = mSnakeXMap.get(i);
                if (i == 0) {
                    if (touchX < endItemX) {
                        // The selection is stored before the listener runs, so
                        // getCurrentSelectItem already returns the new index inside the callback.
                        mSelectItem = i;
                        if (mOnSnakeItemClickListener != null) {
                            mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
                        }
                    }
                } else {
                    Float preItemX = mSnakeXMap.get(i - 1);
                    if (touchX < endItemX && touchX > preItemX) {
                        mSelectItem = i;
                        if (mOnSnakeItemClickListener != null) {
                            mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
                        }
                    }
                }
                invalidate();
            }
        }
        // Returns true for every event, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }

    public void setOnItemClickListener(OnSnakeItemClickListener listener) {
        mOnSnakeItemClickListener = listener;
    }

    public int getItemCount() {
        return getSnakeSize();
    }

    public void addSnakeText(String text) {
        mSnakeData.add(text);
        // requestLayout is needed because the measured width is the sum of the label widths.
        requestLayout();
        invalidate();
    }

    public void addSnakeText(List<String> text) {
        mSnakeData.addAll(text);
        requestLayout();
        invalidate();
    }

    public void cleanSnakeText() {
        mSnakeData.clear();
        mSnakeXMap.clear();
        invalidate();
    }

    /**
     * 设置三角形方向，默认在右方。三角只有visibility=0或visibility=4才会生效。
     *
     * @param triangleGravity 取值{@link Gravity}
     */
    public void setTriangleGravity(int triangleGravity) {
        mTriangleGravity = triangleGravity;
        invalidate();
    }

    /**
     * 设置三角形的可见性
     *
     * @param visibility 取值0或4
     * @see View#VISIBLE
     * @see View#INVISIBLE
     */
    public void setTriangleVisibility(int visibility) {
        mTriangleVisibility = visibility;
        requestLayout();
    }

    public void setTriangleLength(float triangleLength) {
        // Converts from dp to pixels; the drawing and measuring code work only with the pixel
        // value.
        mTriangleLen = ScreenInfo.dip2Px(triangleLength);
        requestLayout();
    }

    /**
     * 设置标签描边宽度
     * @param snakeStrokeWidth 描边宽度，单位dp
     */
    public void setSnakeStrokeWidth(float snakeStrokeWidth) {
        // Input is in dp. A value of 0 turns the stroke off, because onDraw draws it only when the
        // width is positive.
        this.mStrokeWidth = ScreenInfo.dip2Px(snakeStrokeWidth);
        requestLayout();
    }

    public float getSnakeStrokeWidth() {
        return mStrokeWidth;
    }

    public int getCurrentSelectItem() {
        return mSelectItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the given size. Otherwise the width is the horizontal padding plus every
        // label width, plus the triangle length when the triangle is VISIBLE or INVISIBLE and
        // points START or END.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text
            result = getPaddingLeft() + getPaddingRight();
            int itemCount = getSnakeSize();
            for (int i = 0; i < itemCount; i++) {
                String text = getSnakeItem(i);
                float textLen = GraphicsUtil.getPaintFontWidth(mTextPaint, text);
                float drawLen = mXPadding * 2 + textLen;
                result += drawLen;
            }
            if (mTriangleVisibility == VISIBLE || mTriangleVisibility == INVISIBLE) {
                if (mTriangleGravity == Gravity.START || mTriangleGravity == Gravity.END) {
                    result += mTriangleLen;
                }
            }
        }

        return result;
    }

    private String getSnakeItem(int i) {
        return mSnakeData.get(i);
    }

    private int getSnakeSize() {
        return mSnakeData.size();
    }

    private int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the given size. Otherwise the height is one label row plus vertical
        // padding, plus the triangle length for a visible or invisible TOP or BOTTOM triangle.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result += getPaddingTop() + getPaddingBottom();
            int mTextLineHeight = mYPadding * 2 + mTextHeight;
            result += mTextLineHeight;
            if (mTriangleVisibility == VISIBLE || mTriangleVisibility == INVISIBLE) {
                if (mTriangleGravity == Gravity.TOP || mTriangleGravity == Gravity.BOTTOM) {
                    result += mTriangleLen;
                }
            }
        }
        return result;
    }

    /**
     * 显示方位
     */
    public static final class Gravity {
        /**
         * 左或后
         */
        public static final int START = 1;
        /**
         * 上或前
         */
        public static final int TOP = 2;
        /**
         * 右或前
         */
        public static final int END = 3;
        /**
         * 下或后
         */
        public static final int BOTTOM = 4;
    }

    public void setHorizontalPadding(int padding) {
        // Input is in dp and applies to each side of every label.
        this.mXPadding = (int) ScreenInfo.dip2Px(padding);
        requestLayout();
    }

    /**
     * Called on ACTION_UP with the index and text of the touched label.
     */
    public interface OnSnakeItemClickListener {
        void onSnackItemClick(SnakeView snakeView, int position, String title);
    }
}

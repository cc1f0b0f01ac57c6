/*
 * Vertical index strip that draws each distinct letter one per row, in the order added, and
 * reports the letter under the finger. Measuring and drawing use the same paint font height and
 * gap mSpace, so the wrap_content height is n font heights plus n−1 gaps. A touch maps its y
 * position proportionally onto the letter list, and mCurrentChoose stops repeat callbacks until
 * the finger reaches a different letter or the touch ends.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧索引表控件
 */

public class SideBar extends View {

    private OnTouchingLetterChangedListener mTouchingLetterListener;
    private final List<Character> mLetterList = new ArrayList<>();
    private Paint mPaint;
    /**
     * Index of the letter last reported in the current touch; -1 means none, and it is reset to -1
     * on ACTION_UP or ACTION_CANCEL.
     */
    private int mCurrentChoose = -1;
    /**
     * Vertical gap in pixels between letters, 2dp by default.
     */
    private int mSpace = (int) ScreenInfo.dip2Px(2);

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.c_676767));
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(Compatible.compatTextSize(36));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int width = 0;

        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            // match_parent , accurate
            width = widthSize;
        } else {
            // wrap_content
            if (mLetterList.size() > 0) {
                for (Character c : mLetterList) {
                    // With wrap_content, the width is that of the widest single letter; it is 0
                    // when there are no letters.
                    width = (int) Math.max(GraphicsUtil.getPaintFontWidth(mPaint, String.valueOf(c)), width);
                }
            }
        }
        return width;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int height = 0;

        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            // match_parent , accurate
            height = heightSize;
        } else {
            // wrap_content
            if (mLetterList.size() > 0) {
                float fontHeight = GraphicsUtil.getPaintFontHeight(mPaint);
                // For example, 5 letters with font height 40 and a 6px gap give 5*40 + 4*6 =
                // 224px.
                height += mLetterList.size() * fontHeight;
                height += (mLetterList.size() - 1) * mSpace;
            }
        }

        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetterList.size() == 0) {
            return;
        }
        float fontHeight = GraphicsUtil.getPaintFontHeight(mPaint);
        for (int i = 0; i < mLetterList.size(); i++) {
            // The baseline of row i is (i+1)*fontHeight + i*mSpace, and i = 0 gives the same
            // fontHeight; for example, font height 40, gap 6 and i = 2 give 132, matching
            // measureHeight's spacing.
            canvas.drawText(
                    String.valueOf(mLetterList.get(i)),
                    0,
                    i == 0 ? fontHeight : (i + 1) * fontHeight + mSpace * i,
                    mPaint
            );
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        final int oldChoose = mCurrentChoose;
        // y is scaled to a letter index; for example, y 150 on a 300px view with 10 letters gives
        // 5. Indexes outside 0..size-1 are ignored below.
        final int c = (int) (y / getHeight() * mLetterList.size());
        boolean done;
        if (oldChoose != c) {
            if (c >= 0 && c < mLetterList.size()) {
                if (mTouchingLetterListener != null)
                    mTouchingLetterListener.onTouchingLetterChanged(String.valueOf(mLetterList.get(c)));
                mCurrentChoose = c;
                invalidate();
            }
            // Any change of index consumes the event, even an out-of-range one; only events on the
            // same index reach the default dispatch.
            done = true;
        } else {
            done = super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mCurrentChoose = -1;
        }
        return done;
    }

    /**
     * 添加单个索引项
     */
    public void addLetter(char letter) {
        // Duplicates are ignored, and a layout is requested only when the list grows.
        if (!mLetterList.contains(letter)) {
            mLetterList.add(letter);
            requestLayout();
        }
    }

    /**
     * 批量添加索引项
     */
    public void addLetter(List<Character> letters) {
        // Nothing is done when every letter is already present; otherwise only the new letters are
        // appended, in the given order.
        if (!mLetterList.containsAll(letters)) {
            for (Character c : letters) if (!mLetterList.contains(c)) mLetterList.add(c);
            requestLayout();
        }
    }

    /**
     * 索引项之间的间隔
     * @param space 单位像素，接收简易单位换算函数
     */
    public void setSpace(int space) {
        mSpace = space;
        requestLayout();
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.mTouchingLetterListener = onTouchingLetterChangedListener;
    }

    public void setLetterColor(int color) {
        // No invalidate is called, so the new color shows on the next draw.
        mPaint.setColor(color);
    }

    /**
     * 设置文字大小
     * @param size 单位像素，接收简易单位换算函数
     */

    public void setLetterSize(float size) {
        // Sizes pass through Compatible.compatTextSize as in init; no layout is requested, so the
        // measured size changes on the next layout pass.
        mPaint.setTextSize(Compatible.compatTextSize(size));
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String pS);
    }
}

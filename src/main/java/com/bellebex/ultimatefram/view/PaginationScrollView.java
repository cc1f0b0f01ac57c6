/*
 * Vertically scrolling page meant for a parent that pages by dragging: while its content sits at
 * the bottom end, an upward finger drag of more than 2px hands the gesture to the parent;
 * otherwise it keeps the parent from intercepting. The scroll range is measured lazily and cached.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PaginationScrollView extends ScrollView {
    private boolean mAllowDragBottom = true;
    private float mLastY;
    private boolean mInterceptTouch = true;
    /**
     * -1 means not yet measured; once it holds 0 or more it is not recomputed.
     */
    private int mScrollRange = -1;

    public PaginationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaginationScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PaginationScrollView(Context context) {
        this(context, null);
    }

    public PaginationScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mInterceptTouch = true;
                computerVerticalScrollRangeIfNeet();
                // Allowed when there is no range or the bottom edge is reached; e.g. range 2000,
                // height 800: scrollY 1200 gives 2000 and allows, 1100 gives 1900 and does not.
                mAllowDragBottom = !(mScrollRange <= 0 || getScrollY() + getMeasuredHeight() < mScrollRange);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mInterceptTouch) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (mAllowDragBottom) {
                    // Distance counts from the DOWN point, since mLastY is set only on DOWN; once
                    // released, every later MOVE of the gesture returns false as well.
                    if (mLastY - y > 2) {
                        mInterceptTouch = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(mInterceptTouch);
        return super.dispatchTouchEvent(ev);
    }

    private void computerVerticalScrollRangeIfNeet() {
        if (mScrollRange < 0) {
            mScrollRange = computeVerticalScrollRange();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        computerVerticalScrollRangeIfNeet();
        super.onScrollChanged(l, t, oldl, oldt);
    }
}

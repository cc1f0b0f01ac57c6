/*
 * Swipe layout that also passes every intercepted touch through a gesture detector whose scroll
 * callback reports whether the move is more horizontal than vertical. When swiping is disabled,
 * this layout intercepts such horizontal scrolls itself; otherwise interception is left to
 * SwipeLayout.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

public class CompatSwipeLayout extends SwipeLayout {

    private final GestureDetectorCompat mGestureDetector;

    public CompatSwipeLayout(Context context) {
        this(context, null);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mGestureDetector = new GestureDetectorCompat(context, new XScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector runs first on every event so it keeps its gesture state; a horizontal
        // scroll with swipe disabled is intercepted, and anything else falls back to SwipeLayout.
        return (mGestureDetector.onTouchEvent(ev) && !isSwipeEnabled()) || super.onInterceptTouchEvent(ev);
    }

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX -12 and distanceY 5 returns true.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }

    }
}

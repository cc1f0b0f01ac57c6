/*
 * Draws each adapter item as a detached view on the canvas, stacked around the current item.
 * mOffset holds the part of a scroll that has not yet become a whole item. Drags arrive through
 * the GestureDetector as pixel deltas. Flings and snap-back run through the Scroller, and
 * computeScroll feeds its frame-to-frame deltas into the same scrollItems. That method moves the
 * current item when an item crosses the middle and stops at both ends. When motion ends, justify
 * animates the offset back to zero. Every change of the current item goes through changeItem,
 * which notifies the listeners.
 */
package com.bellebex.ultimatefram.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bellebex.ultimatefram.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items around the current one, which sits between two
 * lines in the middle. Dragging or flinging moves the current item; each change is reported to
 * the {@link OnWheelChangedListener}s.
 */
public class WheelView extends View {
    /**
     * With a wrap_content height, the view is measured to show this many item rows plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /**
     * How far the items are drawn below their resting place, in px.
     */
    private float mOffset;
    /**
     * 0 means not yet measured; getItemHeight fills it in, and a new adapter resets it.
     */
    private int mItemHeight;
    /**
     * The Scroller y already applied; it is reset to 0 before each fling or snap, because both
     * start the Scroller at y 0.
     */
    private int mLastScrollerY;
    private final List<OnWheelChangedListener> mListeners = new ArrayList<>();
    /**
     * One reusable view per drawing slot, passed back to the adapter as convertView.
     */
    private final List<View> mItemViews = new ArrayList<>();
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xFFC9C9C9);
        // One dp wide, but never under 1px.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is required, or GestureDetector delivers no later scroll or
                // fling events for this touch.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so it is negated to move the
                // items with the finger.
                scrollItems(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollerY = 0;
                // The ±100000 bounds make the fling effectively unbounded; computeScroll ends it
                // early when scrollItems reports that an end was hit.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mItemViews.clear();
        mItemHeight = 0;
        mOffset = 0;
        mScroller.forceFinished(true);
        int count = getCount();
        if (mCurrentItem >= count) {
            // A current item past the new end moves to the last item and notifies listeners; for
            // example, item 7 with 5 new items becomes item 4. An empty adapter resets to 0
            // without notifying.
            if (count > 0) changeItem(count - 1);
            else mCurrentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mListeners.remove(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getCount()) return;
        // Stops any fling or snap, since a running Scroller would keep moving the wheel away from
        // the new item.
        mScroller.forceFinished(true);
        mOffset = 0;
        changeItem(index);
        invalidate();
    }

    private void changeItem(int index) {
        // Setting the same index notifies no one.
        if (index == mCurrentItem) return;
        int old = mCurrentItem;
        mCurrentItem = index;
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Moves the items by dy px; the current item follows whichever item passes the middle.
     * Returns false when an end of the items stopped the move.
     */
    private boolean scrollItems(float dy) {
        int count = getCount();
        // Called before the count check because getItemHeight copes with an empty adapter and
        // still returns at least its minimum height.
        int h = getItemHeight();
        if (count == 0) return false;
        mOffset += dy;
        // Each whole item height of offset moves the current item by one, rounded to the nearest
        // item. With h 40, current 5 and dy 50, the offset becomes 50, round(1.25) is 1 and the
        // target is 4.
        int target = mCurrentItem - Math.round(mOffset / h);
        int clamped = Math.max(0, Math.min(count - 1, target));
        // The offset keeps only what is left over after the item change; in the example above, 50
        // − 40 = 10, so item 4 is drawn 10px below the middle.
        mOffset -= (mCurrentItem - clamped) * h;
        boolean free = true;
        float limit = h / 2f;
        // At an end the offset is capped at half an item. With h 40 at item 0, a drag of 30 gives
        // target −1, which is clamped to 0; the offset of 30 is cut to 20 and false is returned.
        if (clamped == 0 && mOffset > limit) {
            mOffset = limit;
            free = false;
        } else if (clamped == count - 1 && mOffset < -limit) {
            mOffset = -limit;
            free = false;
        }
        changeItem(clamped);
        invalidate();
        return free;
    }

    /**
     * Settles the current item back into the middle.
     */
    private void justify() {
        // Less than a pixel left is set to zero directly, because a rounded Scroller distance of 0
        // could not move it.
        if (Math.abs(mOffset) < 1) {
            mOffset = 0;
            invalidate();
        } else {
            mLastScrollerY = 0;
            // Scrolls by the negated offset over 200ms; computeScroll applies it through
            // scrollItems. A fraction left by rounding is zeroed when justify runs again at the
            // end.
            mScroller.startScroll(0, 0, 0, -Math.round(mOffset), 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the change since the last frame is applied, because scrollItems adds to
            // mOffset.
            boolean free = scrollItems(y - mLastScrollerY);
            mLastScrollerY = y;
            if (!free) {
                // Stopping the Scroller at an end makes the check below call justify, which pulls
                // the overshoot of up to half an item back.
                mScroller.forceFinished(true);
            }
            if (mScroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the touch for other views.
        if (!isEnabled() || getCount() == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            // Keeps a scrolling parent from taking over the vertical drag.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGesture.onTouchEvent(event);
        int action = event.getActionMasked();
        // If this UP started a fling, the Scroller is running and computeScroll calls justify when
        // the fling ends; only a plain release snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    private View getItemView(int slot, int index) {
        while (mItemViews.size() <= slot) mItemViews.add(null);
        View v = mAdapter.getItem(index, mItemViews.get(slot), null);
        // Item views have no parent; a TextView needs params once laid out, or setText fails.
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mItemViews.set(slot, v);
        return v;
    }

    private int getItemHeight() {
        if (mItemHeight == 0) {
            int h = 0;
            if (getCount() > 0) {
                // Only the current item, clamped into range, is measured, in slot 0 and
                // unconstrained; its height is then cached for all items.
                View v = getItemView(0, Math.min(mCurrentItem, getCount() - 1));
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = v.getMeasuredHeight();
            }
            // Items are never shorter than 36dp.
            mItemHeight = Math.max(h, (int) (36 * getResources().getDisplayMetrics().density));
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize lets an exact height win and caps the height at an at-most limit;
        // wrap_content gets five rows plus padding.
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int count = getCount();
        // Enough rows are drawn on each side to cover the view even while shifted by the offset. A
        // height of 200 with rows of 40 gives ceil(5 / 2) + 1 = 4 rows each side.
        int half = (int) Math.ceil((getHeight() / (float) h) / 2f) + 1;
        // slot advances only for items actually drawn, so views are reused in order near the ends
        // of the list.
        for (int i = -half, slot = 0; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) continue;
            View v = getItemView(slot++, index);
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, width, h);
            canvas.save();
            // Row i is drawn i rows from the middle row, shifted by the offset; a positive offset
            // moves every item down.
            canvas.translate(getPaddingLeft(), center - h / 2f + i * h + mOffset);
            v.draw(canvas);
            canvas.restore();
        }
        // The two lines border the middle row and span the full width, padding included.
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, mLinePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, mLinePaint);
    }
}

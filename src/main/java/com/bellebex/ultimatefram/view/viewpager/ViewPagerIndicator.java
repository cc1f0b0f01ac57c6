/*
 * Builds a FrameLayout that stacks a ViewPager with a dot strip over its bottom edge and keeps the
 * highlighted dot in step with the selected page. The set and notify methods install an adapter
 * and then recount the dots; a cycling image adapter gets one dot per real image, not per pager
 * item. Auto-scrolling is a single Runnable on the main-thread Handler that reposts itself.
 * schedule keeps at most one post pending and posts only while autoScroll has been called and the
 * view counts as resumed. onPause, detaching from the window and the start of a user drag each
 * cancel the pending turn.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.List;

/**
 * decription: a ViewPager with dot indicators. Image pages go through
 * {@link UltimatePagerImageAdapter} (cycling), view pages through {@link UltimatePagerAdapter};
 * autoScroll turns the pages every few seconds while resumed.
 */
public class ViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between automatic page turns, as passed to Handler.postDelayed.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private final ViewPager mVp;
    private final DotView mDots;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPageItemClickListener mItemClickListener;
    /**
     * mResumed starts true, so autoScroll begins turning pages even if onResume is never called;
     * mOnlyIndicator starts true, so the dots overlay the pages.
     */
    private boolean mAutoScroll, mResumed = true, mOnlyIndicator = true;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mVp.getAdapter();
            // With one page or none there is nothing to turn to, but the task still reschedules
            // itself below.
            if (adapter != null && adapter.getCount() > 1) {
                int next = mVp.getCurrentItem() + 1;
                // Wraps from the last item back to item 0; for example, with 3 pages and current
                // item 2, next is 3, which is not below 3, so item 0 is shown.
                mVp.setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            // Reposting here is what makes the turn repeat every interval; schedule drops it once
            // auto-scroll is off or the view is paused.
            schedule();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before setIndicatorRadius below converts dp through ScreenInfo.
        ScreenInfo.getInstance(context);
        mVp = new ViewPager(context);
        mVp.addOnPageChangeListener(this);
        // The pager is added before the dots, so FrameLayout draws the dots on top of it.
        addView(mVp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new DotView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        addView(mDots, lp);
        // Must come after the pager is added, because applyOnlyIndicator casts the pager's layout
        // params to FrameLayout.LayoutParams. A 3dp radius gives a strip six radii tall, i.e.
        // 18dp.
        setIndicatorRadius(3);
    }

    /**
     * Turns auto-scrolling on; it runs between onResume and onPause.
     */
    public ViewPagerIndicator autoScroll() {
        mAutoScroll = true;
        schedule();
        return this;
    }

    public ViewPagerIndicator setOnItemClickListener(OnPageItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public void setImageAdapter(List<UltimatePagerImageAdapter.UltimatePagerImageBean> data) {
        UltimatePagerImageAdapter adapter = new UltimatePagerImageAdapter(data);
        // A cycling adapter reports more items than it has images; the check below relies on that
        // difference.
        adapter.setCanCycle(true);
        adapter.setOnItemClickListener(new OnPageItemClickListener() {
            @Override
            public void onPageItemClick(int position, View view, ViewGroup parent) {
                // The indicator stands as the parent, so callers read the tag they set on it.
                if (mItemClickListener != null) {
                    // The parent the adapter passed is replaced here.
                    mItemClickListener.onPageItemClick(position, view, ViewPagerIndicator.this);
                }
            }
        });
        mVp.setAdapter(adapter);
        if (adapter.getCount() > adapter.getRealCount()) {
            // Starts at a multiple of the real count, so the first image shows and both ways scroll.
            int real = adapter.getRealCount();
            // For example, 4 images start at item 4000.
            mVp.setCurrentItem(real * 1000, false);
        }
        updateDots();
    }

    public void notifyImageDataChange(List<UltimatePagerImageAdapter.UltimatePagerImageBean> data) {
        PagerAdapter adapter = mVp.getAdapter();
        if (adapter instanceof UltimatePagerImageAdapter) {
            UltimatePagerImageAdapter imageAdapter = (UltimatePagerImageAdapter) adapter;
            // This is a reference comparison: a different list object replaces the data, while the
            // same list mutated in place only notifies. Neither path moves the current item back
            // to a multiple of the real count.
            if (imageAdapter.getViews() != data) {
                imageAdapter.resetData(data);
            } else {
                imageAdapter.notifyDataSetChanged();
            }
            // Needed because the number of images may have changed and the dot count comes from
            // the adapter's real count.
            updateDots();
        } else {
            // With no adapter or a view adapter installed, a new cycling image adapter replaces it
            // and starts at its middle position.
            setImageAdapter(data);
        }
    }

    public void setViewAdapter(List<View> views) {
        mVp.setAdapter(new UltimatePagerAdapter(views));
        updateDots();
    }

    public void removeAdapter() {
        mVp.setAdapter(null);
        updateDots();
    }

    public PagerAdapter getAdapter() {
        return mVp.getAdapter();
    }

    public ViewPager getViewPager() {
        return mVp;
    }

    public void setIndicatorFillColor(int color) {
        mDots.mFillColor = color;
        mDots.invalidate();
    }

    public void setIndicatorPageColor(int color) {
        mDots.mPageColor = color;
        mDots.invalidate();
    }

    /**
     * @param radius dot radius in dp
     */
    public void setIndicatorRadius(int radius) {
        mDots.mRadius = ScreenInfo.dip2Px(radius);
        mDots.requestLayout();
        applyOnlyIndicator();
    }

    /**
     * true (default): the dots float over the pages; false: they get their own strip below them.
     */
    public void setOnlyIndicator(boolean onlyIndicator) {
        mOnlyIndicator = onlyIndicator;
        applyOnlyIndicator();
    }

    private void applyOnlyIndicator() {
        LayoutParams lp = (LayoutParams) mVp.getLayoutParams();
        // Without the overlay, the pager stops the dot strip's height above the bottom, so the
        // dots sit in their own strip.
        lp.bottomMargin = mOnlyIndicator ? 0 : mDots.desiredHeight();
        mVp.setLayoutParams(lp);
    }

    public void onResume() {
        mResumed = true;
        schedule();
    }

    public void onPause() {
        mResumed = false;
        // Cancels only the pending turn; mAutoScroll stays set, so the next onResume starts
        // turning again.
        mHandler.removeCallbacks(mScrollTask);
    }

    private void schedule() {
        // Clearing first keeps at most one scroll task queued, however often schedule is called.
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll && mResumed) {
            mHandler.postDelayed(mScrollTask, SCROLL_INTERVAL);
        }
    }

    private void updateDots() {
        PagerAdapter adapter = mVp.getAdapter();
        // No adapter gives 0 dots, and a cycling image adapter gives its image count; for any
        // other adapter the dots match the page count.
        int count = adapter == null ? 0 : adapter instanceof UltimatePagerImageAdapter
                ? ((UltimatePagerImageAdapter) adapter).getRealCount() : adapter.getCount();
        mDots.mCount = count;
        mDots.mCurrent = realPosition(mVp.getCurrentItem());
        mDots.invalidate();
    }

    private int realPosition(int position) {
        PagerAdapter adapter = mVp.getAdapter();
        // getRealPosition is consulted only when there is at least one image; otherwise the raw
        // pager position is used.
        if (adapter instanceof UltimatePagerImageAdapter && ((UltimatePagerImageAdapter) adapter).getRealCount() > 0) {
            return ((UltimatePagerImageAdapter) adapter).getRealPosition(position);
        }
        return position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions are mapped to image indices, so a cycling pager at item 4001 with 4
        // images highlights the dot that getRealPosition returns.
        mDots.mCurrent = realPosition(position);
        mDots.invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A user's drag restarts the wait before the next automatic turn.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mHandler.removeCallbacks(mScrollTask);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // SETTLING is ignored, so the full interval is counted again from the moment the page
            // comes to rest.
            schedule();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A task left posted would keep turning a pager that is no longer shown and would hold the
        // view through the Handler.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private static class DotView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mFillColor = Color.WHITE, mPageColor = 0x88FFFFFF;
        private float mRadius;
        private int mCount, mCurrent;

        DotView(Context context) {
            super(context);
        }

        int desiredHeight() {
            // The strip is six radii tall, so each dot has two radii of space above and below it.
            return (int) (mRadius * 6);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height ignores the parent's spec and always follows the radius; the width fills
            // whatever the spec allows.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), desiredHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only one page needs no dots.
            if (mCount < 2) return;
            // The gap is measured between dot centres, so neighbouring dots are one radius apart
            // at their edges.
            float gap = mRadius * 3;
            // This centres the row; for example, a width of 300, radius 6 and 4 dots give a gap of
            // 18 and a first centre at (300 − 54) / 2 = 123, so the dots sit at 123, 141, 159 and
            // 177 around the midpoint 150.
            float x = (getWidth() - gap * (mCount - 1)) / 2f;
            float y = getHeight() / 2f;
            for (int i = 0; i < mCount; i++, x += gap) {
                // Only the dot at mCurrent gets the fill colour; an mCurrent outside 0..mCount−1
                // leaves every dot in the page colour.
                mPaint.setColor(i == mCurrent ? mFillColor : mPageColor);
                canvas.drawCircle(x, y, mRadius, mPaint);
            }
        }
    }
}

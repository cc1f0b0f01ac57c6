/*
 * Stacks two ScrollView pages vertically and lets a drag past the end of one page pull the other
 * into view, then animates a snap to a whole page. The child touch listeners set canPullUp and
 * canPullDown, dispatchTouchEvent turns finger movement into the offset mMoveLen, clamped between
 * -mViewHeight (bottom page shown) and 0 (top page shown), and onLayout places both pages from
 * that offset. On release a Timer task posts scrollPagination to the UI thread every 2ms, moving
 * the offset 6.5px per tick until a page is reached and the listener is told. The first onMeasure
 * finds and wires the pages that layout and touch handling use.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.Timer;
import java.util.TimerTask;

public class PaginationView extends RelativeLayout {
    private ScrollView topScrollView,
            bottomScrollView;
    private float mLastY;
    /**
     * Gesture mode: 0 while a page drag is possible, reset on DOWN; a MOVE that is not a page drag
     * increments it and a second pointer sets it to -1, so the rest of that gesture cannot drag
     * pages.
     */
    private int mEvents;
    private boolean canPullUp,
            canPullDown;
    private VelocityTracker vt;
    private final float SPEED = 6.5f;
    /**
     * Vertical offset of the top page in pixels: 0 shows the top page, -mViewHeight the bottom
     * one.
     */
    private float mMoveLen;
    private boolean isMeasured = false;
    private ScrollState mState = ScrollState.SCROLL_DONE;
    /**
     * 0 while the top page is current, 1 for the bottom page; updated when a drag hits a limit or
     * an animation ends.
     */
    public int mCurrentViewIndex = 0;
    private int mViewWidth,
            mViewHeight;
    private View mFloatingMenuView;
    private Timer mTimer;
    private MyTask mTask;
    private RelativeLayout bottomViewGroup;
    private OnPaginationScrollListener mListener;

    public void setOnPaginationScrollListener(OnPaginationScrollListener listener) {
        mListener = listener;
    }

    public PaginationView(Context context) {
        this(context, null);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mTimer = new Timer();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PaginationView);
        int floatMenuResid = a.getResourceId(R.styleable.PaginationView_floatActionMenu, 0);
        if (floatMenuResid != 0) {
            mFloatingMenuView = LayoutInflater.from(getContext()).inflate(floatMenuResid, null);
            LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lps.addRule(ALIGN_PARENT_RIGHT, TRUE);
            lps.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            lps.bottomMargin = (int) ScreenInfo.dip2Px(30);
            lps.rightMargin = (int) ScreenInfo.dip2Px(15);
            mFloatingMenuView.setLayoutParams(lps);
        }
        a.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (vt == null) {
                    vt = VelocityTracker.obtain();
                } else {
                    vt.clear();
                }
                mLastY = ev.getY();
                vt.addMovement(ev);
                mEvents = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                vt.addMovement(ev);
                // Drags toward the bottom page only when the top page is scrolled to its end and
                // current, and the gesture is still a page drag; upward finger movement makes
                // mMoveLen more negative.
                if (canPullUp && mCurrentViewIndex == 0 && mEvents == 0) {
                    // canPullUp 并且 没有两个手指在活动
                    mMoveLen += (ev.getY() - mLastY);
                    if (mMoveLen > 0) {
                        mMoveLen = 0;
                        mCurrentViewIndex = 0;
                    } else if (mMoveLen < -mViewHeight) {
                        mMoveLen = -mViewHeight;
                        mCurrentViewIndex = 1;
                    }
                    // After 8px of page drag the event passed on to the children becomes CANCEL,
                    // so the inner ScrollView stops scrolling while the pages move.
                    if (mMoveLen < -8) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                } else if (canPullDown && mCurrentViewIndex == 1 && mEvents == 0) {
                    mMoveLen += (ev.getY() - mLastY);
                    if (mMoveLen < -mViewHeight) {
                        mMoveLen = -mViewHeight;
                        mCurrentViewIndex = 1;
                    } else if (mMoveLen > 0) {
                        mMoveLen = 0;
                        mCurrentViewIndex = 0;
                    }
                    // 8 - mViewHeight means more than 8px away from the bottom-page position, e.g.
                    // above -992 for a 1000px height.
                    if (mMoveLen > 8 - mViewHeight) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                } else {
                    mEvents++;
                }
                mLastY = ev.getY();
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getY();
                vt.addMovement(ev);
                vt.computeCurrentVelocity(700);
                float mYV = vt.getYVelocity();
                // Only a release between pages animates; ending exactly on a page leaves the
                // tracker for the next DOWN to clear. Velocity is in pixels per 700ms.
                if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
                    if (Math.abs(mYV) < 500) {
                        // A slow release snaps to the nearer page: with a 1000px height, -600
                        // picks SCROLL_STATE_TOP (go to the bottom page) and -400
                        // SCROLL_STATE_DOWN (back to the top page). A fast one follows its
                        // direction, negative velocity meaning an upward fling.
                        if (mMoveLen <= -mViewHeight / 2) {
                            mState = ScrollState.SCROLL_STATE_TOP;
                        } else if (mMoveLen > -mViewHeight / 2) {
                            mState = ScrollState.SCROLL_STATE_DOWN;
                        }
                    } else {
                        if (mYV < 0) {
                            mState = ScrollState.SCROLL_STATE_TOP;
                        } else {
                            mState = ScrollState.SCROLL_STATE_DOWN;
                        }
                    }
                    schedule(2);
                    releaseVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mEvents = -1;
                break;
        }
        // The possibly cancelled event still reaches the children, and returning true keeps the
        // rest of each gesture coming here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void releaseVelocityTracker() {
        if (null != vt) {
            vt.clear();
            vt.recycle();
            vt = null;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        topScrollView.layout(0, (int) mMoveLen, mViewWidth, topScrollView.getMeasuredHeight() + (int) mMoveLen);
        bottomScrollView.layout(0, topScrollView.getMeasuredHeight() + (int) mMoveLen, mViewWidth, topScrollView.getMeasuredHeight() + (int) mMoveLen + bottomScrollView.getMeasuredHeight());
        UltimateLogger.d(getHeight() + ">>>" + getMeasuredHeight() + ">>>>" + topScrollView.getMeasuredHeight() + ">>>>" + b + ">>>>" + bottomScrollView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once: checks for exactly two ScrollView children, wraps the bottom page content in
        // a RelativeLayout if it is not one, and attaches the touch listeners and the floating
        // menu.
        if (!isMeasured) {
            isMeasured = true;
            if (getChildCount() != 2) {
                throw new IllegalStateException("must have two child view");
            }
            if (!(getChildAt(0) instanceof ScrollView) || !(getChildAt(1) instanceof ScrollView)) {
                throw new ClassCastException("child view must be scrollview");
            }
            topScrollView = (ScrollView) getChildAt(0);
            bottomScrollView = (ScrollView) getChildAt(1);
            View mChildView = bottomScrollView.getChildAt(0);
            if (!(mChildView instanceof RelativeLayout)) {
                bottomScrollView.removeView(mChildView);
                bottomViewGroup = new RelativeLayout(getContext());
                bottomViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                bottomViewGroup.addView(mChildView);
                bottomScrollView.addView(bottomViewGroup);
            } else {
                bottomViewGroup = (RelativeLayout) mChildView;
            }
            boolean isSetBottomTouch = false;
            for (int i = 0, count = bottomViewGroup.getChildCount(); i < count; i++) {
                View v = bottomViewGroup.getChildAt(i);
                // Only WebViews that are direct children of the bottom RelativeLayout are hooked;
                // if there is none, the bottom ScrollView itself reports canPullDown.
                if (v instanceof WebView) {
                    isSetBottomTouch = true;
                    v.setOnTouchListener(bottomViewTouchListener);
                    ((WebView) v).setWebViewClient(new PaginationWebClient());
                }
            }
            if (!isSetBottomTouch) {
                bottomScrollView.setOnTouchListener(bottomViewTouchListener);
            }

            topScrollView.setOnTouchListener(topViewTouchListener);

            // The menu goes inside the bottom page's RelativeLayout, so its bottom-right rules
            // place it within that content.
            if (mFloatingMenuView != null)
                bottomViewGroup.addView(mFloatingMenuView);

            mViewHeight = getMeasuredHeight();
            mViewWidth = getMeasuredWidth();

        }
    }

    private final OnTouchListener topViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ScrollView sv = (ScrollView) v;
            // True when the top page is scrolled to its maximum, child height minus own height but
            // at least 0; e.g. 3000px content in a 1000px page needs scrollY 2000. Returning false
            // leaves the touch to the ScrollView.
            canPullUp = (sv.getScrollY() == Math.max(0, (sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight())) && mCurrentViewIndex == 0);
            return false;
        }
    };

    private class PaginationWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link in the same WebView and reports the URL as handled.
            view.loadUrl(url);
            return true;
        }
    }

    private final OnTouchListener bottomViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // v is the hooked WebView or the bottom ScrollView; dragging back is possible only at
            // its top while the bottom page is current.
            canPullDown = (v.getScrollY() == 0 && mCurrentViewIndex == 1);
            return false;
        }
    };

    /**
     * One animation tick. SCROLL_STATE_TOP moves toward the bottom page and, on arrival, reports
     * SCROLL_STATE_DOWN; SCROLL_STATE_DOWN moves back to the top page and reports
     * SCROLL_STATE_TOP. Arrival leaves SCROLL_DONE or a zero offset, so the following tick cancels
     * the task.
     */
    private void scrollPagination() {
        if (mMoveLen != 0) {
            if (mState == ScrollState.SCROLL_STATE_TOP) {
                mMoveLen -= SPEED;
                if (mMoveLen <= -mViewHeight) {
                    mMoveLen = -mViewHeight;
                    mState = ScrollState.SCROLL_DONE;
                    mCurrentViewIndex = 1;
                    onPaginationScroll(ScrollState.SCROLL_STATE_DOWN);
                }
            } else if (mState == ScrollState.SCROLL_STATE_DOWN) {
                mMoveLen += SPEED;
                if (mMoveLen >= 0) {
                    mMoveLen = 0;
                    mState = ScrollState.SCROLL_DONE;
                    mCurrentViewIndex = 0;
                    onPaginationScroll(ScrollState.SCROLL_STATE_TOP);
                }
            } else {
                cancel();
            }
        } else {
            // back at the top page: nothing left to animate
            cancel();
        }
        requestLayout();
    }

    private void onPaginationScroll(ScrollState state) {
        if (mListener != null) {
            mListener.onPaginationScroll(state);
        }
    }

    public void setCurrentPagination(ScrollState type) {
        // The requested page is mapped to the animation state that reaches it, and mMoveLen starts
        // at 20 so the first tick does not cancel on a zero offset; e.g. for SCROLL_STATE_TOP, 20
        // + 6.5 passes 0, clamps to 0 and reports SCROLL_STATE_TOP, while any other value animates
        // from 20 down to -mViewHeight.
        mState = type == ScrollState.SCROLL_STATE_TOP ? ScrollState.SCROLL_STATE_DOWN : ScrollState.SCROLL_STATE_TOP;
        mMoveLen = 20;
        schedule(2);
    }

    public View getFloatingActionView() {
        return mFloatingMenuView;
    }

    /**
     * Only one task runs at a time: the previous one is cancelled before a new one starts with no
     * delay.
     */
    private void schedule(long period) {
        cancel();
        buildTask();
        mTimer.schedule(mTask, 0, period);
    }

    private void cancel() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void buildTask() {
        mTask = new MyTask();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseVelocityTracker();
        cancel();
    }

    class MyTask extends TimerTask {

        @Override
        public void run() {
            // Timer threads must not touch views, so each tick is posted to the view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollPagination();
                }
            });
        }
    }

    public interface OnPaginationScrollListener {
        public void onPaginationScroll(ScrollState state);
    }

    /**
     * SCROLL_STATE_TOP and SCROLL_STATE_DOWN serve both as animation direction and as the page
     * reported to the listener, with the opposite meanings traced in scrollPagination.
     */
    public static enum ScrollState {
        SCROLL_STATE_TOP,
        SCROLL_STATE_DOWN,
        SCROLL_DONE
    }
}

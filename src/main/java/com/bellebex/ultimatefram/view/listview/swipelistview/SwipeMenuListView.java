/*
 * Wraps the given adapter so each row becomes a SwipeMenuLayout: the adapter's own view, plus a
 * strip of text buttons built from a SwipeMenu that the creator fills on every getView.
 * dispatchTouchEvent handles the gesture before the ListView does. On down it closes any open menu
 * and picks the touched row. On a move past the touch slop sideways it starts a swipe, cancels the
 * list's own handling and drags the row. On up it snaps the row open or shut at half the menu
 * width. mOpenRow tracks the one open row; adapter changes, recycling, closing and button clicks
 * clear it.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ListView whose rows slide left to reveal a menu built for each row by the
 * {@link SwipeMenuCreator}. Positions given to and reported by this class are adapter positions
 * (header views not counted). A touch outside the open menu closes it.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    /**
     * Adapter positions that setItemUnableSwipe excludes from swiping; canSwipe checks them.
     */
    private final Set<Integer> mUnableSwipe = new HashSet<>();
    /**
     * Distance in pixels a finger must move before the gesture counts as a scroll or a swipe.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * The row's offset at touch down, so a drag on an open row continues from where that row
     * already sits.
     */
    private int mStartOffset;
    /**
     * mTouchRow is the swipeable row under the current gesture, or null. mOpenRow is the row whose
     * menu is open or opening.
     */
    private SwipeMenuLayout mTouchRow, mOpenRow;
    /**
     * mSwiping is set once the gesture becomes a horizontal swipe. mBlocked swallows the rest of a
     * gesture whose down only closed a menu.
     */
    private boolean mSwiping, mBlocked;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Row views are rebuilt for the new adapter, so the reference to the old open row is
        // dropped before any later touch tries to close it.
        mOpenRow = null;
        // A null adapter is passed through unwrapped, which leaves the list empty.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Rows at these adapter positions cannot be swiped open; replaces the earlier positions.
     */
    public void setItemUnableSwipe(int... positions) {
        mUnableSwipe.clear();
        if (positions != null) {
            for (int position : positions) mUnableSwipe.add(position);
        }
    }

    /**
     * Works only for rows on screen, because findRow searches the visible children. Any other open
     * row is closed first, so at most one stays open.
     */
    public void smoothOpenMenu(int position) {
        SwipeMenuLayout row = findRow(position);
        if (row != null && row.canSwipe()) {
            if (mOpenRow != null && mOpenRow != row) mOpenRow.smoothTo(0);
            row.smoothTo(row.getMenuWidth());
            mOpenRow = row;
        }
    }

    public void smoothCloseMenu(int position) {
        SwipeMenuLayout row = findRow(position);
        if (row != null) {
            row.smoothTo(0);
            if (mOpenRow == row) mOpenRow = null;
        }
    }

    /**
     * Scans the visible children for the row bound to this adapter position and returns null when
     * it is off screen. Header views are not SwipeMenuLayout, so they never match.
     */
    private SwipeMenuLayout findRow(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).mPosition == position) {
                return (SwipeMenuLayout) child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mSwiping = false;
                mBlocked = false;
                int position = pointToPosition((int) x, (int) y);
                // pointToPosition gives a list position, and subtracting the first visible one
                // gives the child index. For example, a first visible position of 5 and a touch at
                // position 7 give child 2.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                SwipeMenuLayout row = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // Closes the open menu when the touch lands on another row, on no row, or on the
                // open row to the left of its menu. The menu covers x from width minus offset to
                // width. With a width of 1080 and an offset of 300, the menu spans x ≥ 780, so a
                // touch at x 500 closes it.
                if (mOpenRow != null && (row != mOpenRow || x < mOpenRow.getWidth() - mOpenRow.mOffset)) {
                    // The gesture that closes the open menu does nothing else.
                    mOpenRow.smoothTo(0);
                    mOpenRow = null;
                    mBlocked = true;
                    // The ListView never sees this down, so the gesture can neither click nor
                    // scroll the list.
                    return true;
                }
                // Rows without buttons, or with an excluded position, are not tracked, and their
                // gestures go to the ListView unchanged.
                mTouchRow = row != null && row.canSwipe() ? row : null;
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBlocked) return true;
                float dx = x - mDownX, dy = y - mDownY;
                if (!mSwiping && mTouchRow != null) {
                    // Vertical movement is tested first. If both axes pass the slop in the same
                    // event, the gesture is left to the list's scrolling.
                    if (Math.abs(dy) > mTouchSlop) {
                        mTouchRow = null;
                    } else if (Math.abs(dx) > mTouchSlop) {
                        mSwiping = true;
                        // Stops enclosing views from taking the gesture while the row is dragged.
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                        // The ListView receives a copy marked as a cancel, so it drops any press,
                        // pending click or scroll it began tracking from earlier events.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (mSwipeListener != null) mSwipeListener.onSwipeStart(mTouchRow.mPosition);
                    }
                }
                if (mSwiping) {
                    // Dragging left makes dx negative and so raises the offset. A start of 0 and
                    // dx of -120 give 120, and setOffset clamps the result to the menu width.
                    mTouchRow.setOffset((int) (mStartOffset - dx));
                    // Returning without calling super keeps the list from scrolling during the
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBlocked) {
                    mBlocked = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    SwipeMenuLayout swiped = mTouchRow;
                    // More than half the menu width opens the menu, otherwise it closes. With a
                    // 400 px menu, 201 opens and 200 closes.
                    if (swiped.mOffset > swiped.getMenuWidth() / 2) {
                        swiped.smoothTo(swiped.getMenuWidth());
                        mOpenRow = swiped;
                    } else {
                        swiped.smoothTo(0);
                        if (mOpenRow == swiped) mOpenRow = null;
                    }
                    if (mSwipeListener != null) mSwipeListener.onSwipeEnd(swiped.mPosition);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps each row of the given adapter in a {@link SwipeMenuLayout}.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a SwipeMenuLayout can be reused. Its previous content is handed to the inner
            // adapter as that adapter's own convertView. View types are forwarded, so the ListView
            // recycles rows within the same inner type.
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
                    : new SwipeMenuLayout(getContext());
            View content = mInner.getView(position, row.mContent, parent);
            // A fresh menu is made for every bind. Without a creator it stays empty, and canSwipe
            // then refuses the row.
            SwipeMenu menu = new SwipeMenu(getContext());
            if (mMenuCreator != null) mMenuCreator.create(menu, position);
            row.bind(position, content, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mInner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mInner.isEmpty();
        }
    }

    /**
     * A row: the adapter's view with the menu buttons laid out just right of it; both slide left
     * together by mOffset.
     */
    private class SwipeMenuLayout extends ViewGroup {
        /**
         * The inner adapter's view, which is inserted at index 0 so the menu strip is drawn after
         * it.
         */
        private View mContent;
        private final LinearLayout mMenuView;
        private SwipeMenu mMenu;
        /**
         * Adapter position of the bound item; it starts invalid until the first bind.
         */
        private int mPosition = INVALID_POSITION;
        /**
         * Pixels the content and menu are slid left, kept between 0 and the menu width by
         * setOffset.
         */
        private int mOffset;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            addView(mMenuView);
        }

        void bind(int position, View content, SwipeMenu menu) {
            // Rebinding the same position, as after a data change, keeps an open menu open. Only a
            // move to a new position resets the row.
            if (position != mPosition) {
                // A recycled row starts closed.
                if (mAnimator != null) mAnimator.cancel();
                setOffset(0);
                if (mOpenRow == this) mOpenRow = null;
            }
            mPosition = position;
            if (content != mContent) {
                if (mContent != null) removeView(mContent);
                // addView fails for a view that still has a parent, so the content is detached
                // from any previous one first.
                if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
                addView(content, 0);
                mContent = content;
            }
            mMenu = menu;
            // The buttons are rebuilt on every bind from the new menu's items.
            mMenuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView tv = new CompatTextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                tv.setTextColor(item.getTitleColor());
                tv.setTextSize(item.getTitleSize());
                Drawable bg = item.getBackground();
                if (bg != null) {
                    // Each button gets its own instance from the constant state rather than
                    // sharing one Drawable among several views. When there is no constant state,
                    // the object itself is used.
                    tv.setBackground(bg.getConstantState() != null ? bg.getConstantState().newDrawable() : bg);
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(index);
                    }
                });
                // The width is a design size converted to pixels, and the height fills the row
                // because the strip is measured to the content's height.
                mMenuView.addView(tv, new LinearLayout.LayoutParams(Compatible.compatibleSize(item.getWidth()),
                        LayoutParams.MATCH_PARENT));
            }
        }

        private void onMenuClick(int index) {
            // With no listener, or a listener returning false, the menu closes after the click.
            boolean keepOpen = mMenuItemClickListener != null
                    && mMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
            if (!keepOpen) {
                smoothTo(0);
                if (mOpenRow == this) mOpenRow = null;
            }
        }

        boolean canSwipe() {
            return mMenu != null && !mMenu.getMenuItems().isEmpty() && !mUnableSwipe.contains(mPosition);
        }

        int getMenuWidth() {
            // Zero until the row has been measured, so setOffset clamps any earlier offset to 0.
            return mMenuView.getMeasuredWidth();
        }

        void setOffset(int offset) {
            // With a 400 px menu, 520 becomes 400 and -30 becomes 0.
            mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
            if (mContent != null) mContent.setTranslationX(-mOffset);
            // Content and menu move by the same amount, so the menu slides in from the right edge
            // as the content leaves.
            mMenuView.setTranslationX(-mOffset);
        }

        void smoothTo(int target) {
            // A running animation is cancelled first, so two animators never set the offset at
            // once.
            if (mAnimator != null) mAnimator.cancel();
            mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the content's height. Content added without layout params gets the
            // match-parent width and wrap-content height from generateDefaultLayoutParams.
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            int height = mContent.getMeasuredHeight();
            // The strip takes any width it needs, which is the sum of its button widths, and
            // exactly the content's height.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(mContent.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            mContent.layout(0, 0, width, height);
            // The menu is placed just past the right edge, out of view until the offset translates
            // it in.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
            // Reapplies the offset after layout, so a changed menu width clamps it again.
            setOffset(mOffset);
        }
    }

    /**
     * Receives the adapter position of the row, its menu, and the index of the clicked button in
     * that menu's item list.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires once when a sideways drag passes the slop. onSwipeEnd fires when the
     * finger lifts or the gesture is cancelled; both receive the adapter position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}

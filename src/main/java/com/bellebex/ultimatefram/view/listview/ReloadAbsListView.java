/*
 * An abstract pull-to-refresh frame that hosts a list view built by the subclass and adds header,
 * footer, parallax-header and load-more support. On the first addOnScrollListener call the frame
 * registers itself as the list's scroll listener. It then tracks the last visible position and
 * passes every scroll event on to the other registered listeners. When load-more is set up and the
 * list comes to rest at its end, it shows a footer, calls OnLoadMoreListener and waits for
 * onLoadMoreComplete or onLoadMoreError. Load-more never starts while a refresh from
 * CompatPtrFrame is running.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.gridview.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拓展功能的 AbsListView.
 */
public abstract class ReloadAbsListView extends CompatPtrFrame implements AbsListView.OnScrollListener {
    private boolean mIsHeaderParallaxScroll;
    private AbsListView mALv;
    /**
     * Starts true, so the first load-more fires only after onLoadMoreComplete or onLoadMoreError
     * has cleared it.
     */
    private boolean mIsLoading = true;
    private boolean mLoadMoreEnable;
    private int mLastVisibleItem;
    private int mTotalItemCount;
    private View mLoadMoreView;
    private ProgressBar proBar;
    private TextView tvFooter;

    private View mALvFooterView;
    private View mALvHeaderView;
    private String loadMore, noMoreData;
    private OnLoadMoreListener mLoadListener;
    /**
     * Set by onLoadMoreError so the delayed footer removal leaves the no-more-data footer in
     * place; cleared when the next load starts.
     */
    private boolean isError;
    /** android:scrollbars flag values (View.SCROLLBARS_* are not public) */
    protected static final int SCROLLBARS_VERTICAL = 0x200, SCROLLBARS_HORIZONTAL = 0x100;
    private final List<AbsListView.OnScrollListener> mOnScrollListener = new ArrayList<AbsListView.OnScrollListener>();

    public ReloadAbsListView(Context context) {
        this(context, null);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs, int defStyle) {
        // The superclass constructor runs first, then init builds the list. buildAbsListView
        // therefore runs before any subclass field initializer and before initReloadAbsListView.
        super(context, attrs, defStyle);
        init();
        initReloadAbsListView(attrs, defStyle);
    }

    private void init() {

        mALv = buildAbsListView();
        mALv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAbsListViewBackgroundColor(0xffffffff);
        addView(mALv);
    }

    protected abstract AbsListView buildAbsListView();

    protected abstract void initReloadAbsListView(AttributeSet attrs, int defStyle);

    public void setAdapter(ListAdapter adapter) {
        mALv.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mALv.getAdapter();
    }

    public void setEmptyView(int emptyResId) {
        View emptyView = LayoutInflater.from(getContext()).inflate(emptyResId, this, false);
        setEmptyView(emptyView);
    }

    /**
     * This frame must already be attached to a ViewGroup parent. The empty view takes the frame's
     * layout params and is added to that parent as a sibling, and the list switches it on and off.
     */
    public void setEmptyView(View emptyView) {
        ViewGroup viewParent = (ViewGroup) getParent();
        emptyView.setLayoutParams(getLayoutParams());
        viewParent.addView(emptyView);
        mALv.setEmptyView(emptyView);
    }

    public View getEmptyView() {
        return mALv.getEmptyView();
    }

    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mALv.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    public void setScrollBarStyle(int style) {
        mALv.setScrollBarStyle(style);
    }

    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // The frame becomes the list's scroll listener only while the list is empty, and it never
        // adds itself, so it does not call itself back. The argument must be non-null because
        // equals is called on it.
        if (UltimateUtils.isListEmpty(mOnScrollListener)) {
            mALv.setOnScrollListener(this);
        }
        if (!onScrollListener.equals(this)) {
            mOnScrollListener.add(onScrollListener);
        }
    }

    public void setAbsListViewBackgroundColor(int color) {
        mALv.setBackgroundColor(color);
    }

    @SuppressWarnings("unchecked")
    public <ALV extends AbsListView> ALV getAbsListView() {
        return (ALV) mALv;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mALv.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mALv.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Only ListView and HeaderGridView accept headers. mALvHeaderView keeps the most recent one,
     * which is the view that parallax scrolling moves.
     */
    public void addHeaderView(View view) {
        if (mALv instanceof ListView) {
            ListView mLv = (ListView) mALv;
            mALvHeaderView = view;
            mLv.addHeaderView(view);
        } else if (mALv instanceof HeaderGridView) {
            HeaderGridView mGv = (HeaderGridView) mALv;
            mALvHeaderView = view;
            mGv.addHeaderView(view);
        } else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add header.");
        }
    }

    /**
     *  add parallax view
     */
    public void addParallaxView(View view) {
        // Registering this frame as a scroll listener turns on the onScroll callbacks that drive
        // the parallax.
        addHeaderView(view);
        addOnScrollListener(this);
        mIsHeaderParallaxScroll = true;
    }

    public void addFooterView(View view) {
        if (mALv instanceof ListView) {
            ListView mLv = (ListView) mALv;
            mALvFooterView = view;
            mLv.addFooterView(view);
        } else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add footer.");
        }
    }

    public void removeHeaderView(View view) {
        if (mALv instanceof ListView) {
            ((ListView) mALv).removeHeaderView(view);
        }

    }

    public void removeFooterView(View view) {
        if (mALv instanceof ListView) {
            ((ListView) mALv).removeFooterView(view);
        }
    }

    public View getAbsFooterView() {
        return mALvFooterView;
    }

    public View getAbsHeaderView() {
        return mALvHeaderView;
    }

    /**
     * Load-more fires only when it is enabled, a listener exists, the last visible position equals
     * the item count, scrolling has stopped, no load is pending and no refresh is running. For
     * example, a first visible position of 15 plus 5 visible rows gives 20, which matches a total
     * of 20. The footer is shown before the listener is called, and its removal is scheduled for
     * 10 seconds later.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // add load more listener
        if (mLoadMoreEnable && mTotalItemCount == mLastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !mIsLoading && !isRefresh() && mLoadListener != null) {
            // addLoadMoreView removes the footer before adding it, so repeated loads never stack
            // copies.
            addLoadMoreView();
            proBar.setVisibility(View.VISIBLE);
            tvFooter.setText(loadMore != null ? loadMore : (loadMore = getContext().getString(R.string.text_load_more)));
            mIsLoading = true;
            isError = false;
            mLoadListener.onLoadMore();
            postRemoveLoadMoreView();
        }

        for (OnScrollListener onScrollListener : mOnScrollListener) {
            onScrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Saved for the end-of-list test in onScrollStateChanged.
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
        // The header moves only while the first row is visible, because getScrollY measures only
        // the first child's offset.
        if (mALvHeaderView != null && mIsHeaderParallaxScroll) {
            //listview 顶部
            if (firstVisibleItem == 0) {
                scrollHeader(getScrollY(absListView));
            }
        }
        for (OnScrollListener onScrollListener : mOnScrollListener) {
            onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    /**
     * Returns how far the first visible child has scrolled above the list top, or 0 when the list
     * has no children.
     */
    private int getScrollY(AbsListView absListView) {
        View c = absListView.getChildAt(0);
        if (c == null) {
            return 0;
        } else {
            return -c.getTop();
        }
    }

    /**
     * parallax a view
     */
    private void scrollHeader(int scrollY) {
        // The header ends up shifted down by a third of the scroll, capped at its own height.
        // Scrolling 90 px with a 200 px header gives 30 px; 300 px is capped at 200 and gives
        // about 66.7 px.
        float factor = -scrollY;
        factor = Math.max(factor, -mALvHeaderView.getHeight());
        mALvHeaderView.setTranslationY(factor);
        mALvHeaderView.setTranslationY(-factor / 3);
    }


    /**
     * Does nothing unless load-more is enabled. Clearing mIsLoading lets the next scroll to the
     * end retry. isError keeps the footer, which now shows the no-more-data text without the
     * progress bar. proBar and tvFooter exist only after setOnLoadMoreListener.
     */
    public void onLoadMoreError() {// 加载更多失败
        if (mLoadMoreEnable) {
            isError = true;
            mIsLoading = false;
            dispatchLoadError();
        }

    }

    private void addLoadMoreView() {
        if (mALv instanceof ListView) {
            ((ListView) mALv).removeFooterView(mLoadMoreView);
            ((ListView) mALv).addFooterView(mLoadMoreView);
        } else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add loadMore view.");
        }

    }

    /**
     * The removal runs after 10 seconds even if the load is still going. removeLoadMore skips it
     * only when an error was reported.
     */
    private void postRemoveLoadMoreView() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeLoadMore();
            }
        }, 10000);
    }

    private void removeLoadMore() {
        if (!isError) {
            if (mALv instanceof ListView) {
                ((ListView) mALv).removeFooterView(mLoadMoreView);
            }
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.mLoadMoreEnable = loadMoreEnable;
    }


    /**
     * Must be called before load-more can work: it creates the footer with its progress bar and
     * text, and registers this frame as a scroll listener. The footer is inflated against the list
     * for layout params, but it is added only when a load starts.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        setLoadMoreEnable(true);
        addOnScrollListener(this);
        mLoadListener = onLoadMoreListener;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mLoadMoreView = inflater.inflate(R.layout.lay_load_more, mALv, false);
        tvFooter = (TextView) mLoadMoreView.findViewById(R.id.tv_footer);
        proBar = (ProgressBar) mLoadMoreView.findViewById(R.id.pro_bar);
    }

    private void dispatchLoadError() {
        proBar.setVisibility(View.GONE);
        tvFooter.setText((noMoreData != null ? noMoreData : (noMoreData = getContext().getString(R.string.text_no_more))));
    }

    /**
     * Clearing mIsLoading allows the next load, and the footer is removed at once unless an error
     * is showing.
     */
    public void onLoadMoreComplete() {
        mIsLoading = false;
        removeLoadMore();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}

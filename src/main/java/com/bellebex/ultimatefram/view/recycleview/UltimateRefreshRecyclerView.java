/*
 * Extends the library recycler view into a refreshable list: it records every item decoration it
 * adds, installs a progress-and-text footer when a load-more listener is set, and wraps the
 * refresh and load-more callbacks. Refresh state lives in mIsRefresh, shared with the inner swipe
 * listener and with subclasses, while mRefreshEnable and mHasRefreshListener together decide
 * whether the swipe layout is enabled. Library fields without accessors, showLoadMoreItemNum and
 * isLoadingMore, are read or written by reflection. setOnLoadMoreListener must run before
 * onLoadMore or onLoadMoreError, because only it assigns the footer views.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以刷新的UltimateRecycleView，使用方式和UltimateRecycleView一样
 */
public class UltimateRefreshRecyclerView extends UltimateRecyclerView {

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chains through the two-argument constructor with null attrs, so all three end in the library
     * constructor, with defStyleAttr 0 when none is given.
     */
    public UltimateRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ProgressBar mFooterProBar;

    private TextView mFooterText;

    /**
     * True from the start of a refresh until it is cleared; read by isRefresh and by the 10-second
     * timeout in MySwipeRefreshListener.
     */
    protected boolean mIsRefresh;

    /**
     * Copy of the decorations added through this class, ordered by the index they were given; null
     * until the first add.
     */
    private List<RecyclerView.ItemDecoration> mItemDecorations;

    private RecyclerView.ItemDecoration mCurrentItemDecoration;
    /**
     * 默认可以刷新
     */
    protected boolean mRefreshEnable = true;
    /**
     * Set once a swipe listener is installed; setRefreshEnable enables the swipe layout only when
     * this and mRefreshEnable are both true.
     */
    private boolean mHasRefreshListener;

    @Override
    protected void initViews() {
        // The base setup runs first, then one vertical divider is added and recorded.
        super.initViews();
        addItemDividerDecoration(getContext());
    }

    /**
     * 默认添加一个Devider
     *
     * @param context
     */
    @Override
    public void addItemDividerDecoration(Context context) {
        addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Index -1 means append, both for the widget and for the tracked list.
        addItemDecoration(itemDecoration, -1);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration, int index) {
        super.addItemDecoration(itemDecoration, index);
        if (mItemDecorations == null)
            mItemDecorations = new ArrayList<>();
        // Example: adding A then B with -1 gives [A, B]; adding C at 0 gives [C, A, B], and C
        // becomes the current decoration because it was added last.
        if (index < 0)
            mItemDecorations.add(itemDecoration);
        else
            mItemDecorations.add(index, itemDecoration);
        mCurrentItemDecoration = itemDecoration;
    }

    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return mCurrentItemDecoration;
    }

    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return mItemDecorations;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setSelection(int position) {
        // Delegates to the layout manager, so one must be set beforehand.
        getLayoutManager().scrollToPosition(position);
    }

    /**
     * 设置LoadMoreListener时默认添加一个加载更多的footer
     *
     * @param onLoadMoreListener
     */
    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Inflated without a parent; reenableLoadmore hands it to the base view as the load-more
        // item.
        View loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, null);
        mFooterProBar = (ProgressBar) loadingMoreView.findViewById(R.id.pro_bar);
        mFooterText = (TextView) loadingMoreView.findViewById(R.id.tv_footer);
        reenableLoadmore(loadingMoreView);
        // The caller's listener is wrapped so the item count is adjusted before it is called.
        super.setOnLoadMoreListener(new LoadMoreListenerInner(onLoadMoreListener));
    }

    public View getLoadMoreView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            return ((UltimateViewAdapter) adapter).getCustomLoadMoreView();
        }
        return null;
    }

    public void addFooterView(View v) {
        RecyclerView.Adapter adapter = getAdapter();
        // Does nothing unless the adapter is an UltimateViewAdapter; otherwise it sets the view as
        // the load-more view and zeroes the library's private showLoadMoreItemNum, printing and
        // ignoring any reflection error.
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            ((UltimateViewAdapter) adapter).setCustomLoadMoreView(v);
            try {
                Field field = UltimateRecyclerView.class.getDeclaredField("showLoadMoreItemNum");
                field.setAccessible(true);
                field.setInt(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View getFooterView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            return ((UltimateViewAdapter) getAdapter()).getCustomLoadMoreView();
        }
        return null;
    }

    public View getHeaderView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            // Returns the first child of the adapter's custom header container, not the container
            // itself.
            return ((UltimateViewAdapter) getAdapter()).getCustomHeaderView().getChildAt(0);
        }
        return null;
    }

    public void onLoadMore() {
        // Restores the loading look after onLoadMoreError has hidden the progress bar.
        mFooterProBar.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.text_load_more);
    }

    /**
     * 当加载错误时调用，显示最后一个条目错误的信息
     *
     * @param error:错误信息
     */
    public void onLoadMoreError(String error) {
        // 重置isLoadingMore
        try {
            // Only while the library's private isLoadingMore flag is true is it reset to false and
            // the footer switched to the given error, or to the no-more text when error is empty;
            // otherwise nothing changes.
            Field field = UltimateRecyclerView.class.getDeclaredField("isLoadingMore");
            field.setAccessible(true);
            boolean isLoadingMore = field.getBoolean(this);

            if (isLoadingMore) {
                field.setBoolean(this, false);
                mFooterProBar.setVisibility(View.GONE);
                mFooterText.setText(UltimateUtils.isEmpty(error) ?
                        getResources().getString(R.string.text_no_more) : error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener) {
        if (getAdapter() instanceof UltimateRecycleAdapter)
            ((UltimateRecycleAdapter) getAdapter()).setOnItemClickListener(listener);
    }

    @Override
    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Passing null as the first argument selects the plain-listener branch below.
        setDefaultOnRefreshListener(null, listener);
    }

    public void setDefaultOnRefreshListener(OnRefreshListener onSwipeRefreshListener, SwipeRefreshLayout.OnRefreshListener... listener) {
        // Nothing happens while refresh is disabled or there is no swipe layout, and
        // mHasRefreshListener then stays false.
        if (mRefreshEnable && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
            // Custom colours take priority; otherwise the colour array from resources is applied.
            if (defaultSwipeToDismissColors != null && defaultSwipeToDismissColors.length > 0)
                mSwipeRefreshLayout.setColorSchemeColors(defaultSwipeToDismissColors);
            else
                setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.c_array_light));
            // A non-null OnRefreshListener is wrapped to gain the timeout; otherwise the first
            // plain listener is used, or null when none was passed.
            mSwipeRefreshLayout.setOnRefreshListener(onSwipeRefreshListener == null ? (listener.length > 0 ? listener[0] : null) : new MySwipeRefreshListener(onSwipeRefreshListener));
            mHasRefreshListener = true;
        }
    }

    public void setFloatingButtonRes(int res) {
        mFloatingButtonId = res;
        // The stub's resource is replaced before it is shown.
        mFloatingButtonViewStub.setLayoutResource(res);
        showFloatingButtonView();
    }

    @Override
    @Deprecated
    public final void setRefreshing(boolean refreshing) {
        // Final, so subclasses cannot change how the base indicator is toggled; the timeout in
        // MySwipeRefreshListener calls this.
        super.setRefreshing(refreshing);
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        autoRefresh(true);
    }

    public void autoRefresh(boolean refresh) {
        // The flag changes even when there is no swipe layout to show it.
        mIsRefresh = refresh;
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refresh);
    }

    // is ListView Refresh enable
    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    /**
     * ListView Refresh enable
     *
     * @param refreshEnable
     */
    public void setRefreshEnable(boolean refreshEnable) {
        mRefreshEnable = refreshEnable;
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(refreshEnable && mHasRefreshListener);
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * Adapts an OnRefreshListener for the swipe layout: marks refreshing, arms a timeout, then
     * notifies the wrapped listener.
     */
    private class MySwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final OnRefreshListener mListener;

        public MySwipeRefreshListener(OnRefreshListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onRefresh() {
            mIsRefresh = true;
            // The Handler uses the looper of the thread running onRefresh; after 10000 ms the
            // indicator is hidden only if mIsRefresh is still true at that moment.
            new Handler().postDelayed(new Runnable() {  //设置了10s自动关闭刷新
                @Override
                public void run() {
                    if (mIsRefresh)
                        setRefreshing(false);
                }
            }, 10000);
            if (mListener != null)
                mListener.onRefresh();
        }
    }

    private class LoadMoreListenerInner implements OnLoadMoreListener {
        private final OnLoadMoreListener mLoadMoreListener;

        public LoadMoreListenerInner(OnLoadMoreListener onLoadMoreListener) {
            this.mLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // Example: itemsCount 21 with a custom header gives pos 19, without one 20; when pos
            // ends at 0 or below, as with itemsCount 1, the wrapped listener is not called.
            int pos = itemsCount - 1;
            RecyclerView.Adapter adapter = UltimateRefreshRecyclerView.this.getAdapter();
            if (adapter instanceof UltimateViewAdapter) {
                if (((UltimateViewAdapter) adapter).getCustomHeaderView() != null)
                    pos--;
            }
            if (pos > 0) {
                mLoadMoreListener.loadMore(pos, maxLastVisiblePosition);
            }
        }
    }
}

/*
 * Builds a fragment base class that shows a pull-to-refresh recycler list and forwards list work
 * to the refresh recycler view kept in mRv and to the adapter kept in mAdapter. initView must run
 * before initEvent, because almost every method reaches the view through getUltimateRecycler,
 * which returns the mRv found in initView. initEvent then installs the layout manager, the adapter
 * (a subclass's buildAdapter result or a SimpleRecyclerAdapter) and the item animator, and only
 * then runs the parent's initEvent. Subclasses bind rows in convertItem and may pick view types
 * and holders through getViewType and onCreateHolder. Network callbacks end a running refresh; on
 * error they clear the list or report a load-more failure.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上拉刷新的队列基类。
 */
public abstract class UltimateRecyclerFrag extends UltimateNetFrag implements RecyclerFragImp {
    /**
     * Adapter that sends view type, holder creation and row binding back to the enclosing
     * fragment, so a subclass changes the list by overriding fragment methods instead of writing
     * its own adapter.
     */
    protected class SimpleRecyclerAdapter extends UltimateRecycleAdapter {

        public SimpleRecyclerAdapter(Context context, List datum, int resItemID) {
            // Header data null and header layout 0 give a plain list with no section headers.
            this(context, datum, resItemID, null, 0);
        }

        public SimpleRecyclerAdapter(Context context, List datum, int resItemID, Map headerDatum, int resHeaderItemId) {
            super(context, datum, resItemID, headerDatum, resHeaderItemId);
        }

        @Override
        protected int getViewType(int position) {
            // The fragment gets both the position and the item at it, so a type can be chosen from
            // the data; the fragment's default returns 0, giving a single view type.
            return UltimateRecyclerFrag.this.getViewType(position, getItem(position));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            // The subclass gets the first chance; a null result, which is what the fragment's
            // default returns, falls back to the adapter's own holder built from resItemID.
            RecyclerView.ViewHolder viewHolder = UltimateRecyclerFrag.this.onCreateHolder(parent, viewType, this);
            if (null == viewHolder) {
                viewHolder = super.onCreateUltimateHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        protected void convert(Object data, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerFrag.this.convertItem(data, holder, position);
        }
    }

    /**
     * Same adapter that setAdapter hands to the view; the data, click-listener and span-size code
     * all read this field, so they need setAdapter to have run first, otherwise the call throws a
     * NullPointerException.
     */
    private UltimateRecycleAdapter mAdapter;
    private UltimateRefreshRecyclerView mRv;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_ultimate_refresh_recycle_view;
    }

    @CallSuper
    @Override
    public void initView() {
        // The cast and id must match the layout returned by setContentView; a subclass that
        // changes the layout has to keep a view of this type under this id.
        mRv = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
    }

    /**
     * 在子类复写initEvent后，如有adapter等初始化操作，必须调用super.{@link #initEvent(Bundle)}方法
     */
    @CallSuper
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Flexible bar and empty view are set up before the adapter, so the empty view is in place
        // when the first adapter is attached.
        initFlexibleBar();
        buildEmptyView();
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        setHasFixedSize(false);

        // genLayoutManager can be overridden; passing the result through setLayoutManager is what
        // adds full-width headers and footers when it is a GridLayoutManager.
        RecyclerView.LayoutManager mLayoutManager = genLayoutManager();
        setLayoutManager(mLayoutManager);

        // specify an adapter
        UltimateRecycleAdapter adapter = buildAdapter();
        // buildAdapter returns null unless overridden, so the default is a SimpleRecyclerAdapter
        // over an empty list with the row layout from getItemViewRes.
        setAdapter(adapter == null ? new SimpleRecyclerAdapter(getActivity(), new ArrayList(), getItemViewRes()) : adapter);

        // The animator must be set before the two duration calls, since they change whatever
        // getItemAnimator returns; a null animator here would make them throw.
        setItemAnimator(new DefaultItemAnimator());

        setAnimAddDuration(300);
        setAnimRemoveDuration(300);
        // The parent's initEvent runs last, so it already finds the layout manager and adapter in
        // place.
        super.initEvent(savedInstanceState);
    }

    @NonNull
    @Override
    public RecyclerView.LayoutManager genLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public final void showEmptyView() {
        getUltimateRecycler().showEmptyView();
    }

    @Override
    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        getUltimateRecycler().setItemAnimator(itemAnimator);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        return getUltimateRecycler().getItemAnimator();
    }

    @Override
    public void setAnimAddDuration(long duration) {
        getItemAnimator().setAddDuration(duration);
    }

    @Override
    public void setAnimRemoveDuration(long duration) {
        getItemAnimator().setRemoveDuration(duration);
    }

    @Override
    public void setHasFixedSize(boolean b) {
        getUltimateRecycler().setHasFixedSize(b);
    }

    @Override
    public void setAdapter(UltimateRecycleAdapter adapter) {
        UltimateRefreshRecyclerView ultimateRecycler = getUltimateRecycler();
        // The field is set before the view gets the adapter, so code run during attachment, such
        // as the span-size lookup, already sees it.
        mAdapter = adapter;
        ultimateRecycler.setAdapter(adapter);
    }

    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter(){
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <RA extends UltimateRecycleAdapter> RA getAdapter() {
        return (RA) mAdapter;
    }

    @Override
    public void addParallaxHeaderView(View v) {
        getUltimateRecycler().setParallaxHeader(v);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        // In a grid, header and footer rows take the whole width and other items one span each;
        // with spanCount 3, a header at position 0 fills its row alone and the following items sit
        // three per row.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The span count is read once here, so the lookup keeps using this value even if the
            // manager's span count is changed later.
            final int spanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // mAdapter is read each time the lookup runs, not when it is installed, so it
                    // follows whichever adapter was set last.
                    return mAdapter.isHeaderOfFooter(position) ? spanCount : 1;
                }
            });
        }
        getUltimateRecycler().setLayoutManager(manager);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return getUltimateRecycler().getLayoutManager();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return getUltimateRecycler().mRecyclerView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler() {
        return (UR) mRv;
    }

    @Override
    public void removeCurrentItemDecoration() {
        // Removes whichever decoration the view currently reports as its current one.
        getUltimateRecycler().removeItemDecoration(getUltimateRecycler().getCurrentItemDecoration());
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getUltimateRecycler().addItemDecoration(decoration);
    }

    @Override
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return getUltimateRecycler().getCurrentItemDecoration();
    }

    @Override
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return getUltimateRecycler().getItemDecorations();
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        getUltimateRecycler().removeItemDecoration(decoration);
    }

    @Override
    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener listener) {
        mAdapter.setOnItemLongClickListener(listener);
    }

    @Override
    public void showOnLoadMore() {
        // Puts the view into its load-more state.
        getUltimateRecycler().onLoadMore();
    }

    @Override
    public void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener listener) {
        getUltimateRecycler().setOnLoadMoreListener(listener);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        getUltimateRecycler().setScrollViewCallbacks(callbacks);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        getUltimateRecycler().addOnScrollListener(listener);
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public final void setEmptyView(int id) {
        getUltimateRecycler().setEmptyView(id);
    }

    /**
     * 请使用{@link #setEmptyView(int)}
     */
    @Deprecated
    @Override
    public final void setEmptyView(View view) {
        UltimateLogger.e("Use setEmptyView(int) method!");
    }

    @Override
    public View getEmptyView() {
        return getUltimateRecycler().getEmptyView();
    }

    @Override
    public void addHeaderView(View v) {
        // A null view is ignored, so no header is set.
        if (v != null) {
            getUltimateRecycler().setNormalHeader(v);
        }
    }

    @Override
    public void addFooterView(View v) {
        if (v != null) {
            getUltimateRecycler().addFooterView(v);
        }
    }

    @Override
    public void removeHeaderView(View v) {
        // Clears the adapter's custom header; the view passed in is not used.
        getAdapter().setCustomHeaderView(null);
    }

    @Override
    public void removeFooterView(View v) {
    }

    @Override
    public View getHeaderView() {
        return getUltimateRecycler().getHeaderView();
    }

    @Override
    public View getFooterView() {
        return getUltimateRecycler().getFooterView();
    }

    @Override
    public void setBackgroundColor(int color) {
        getUltimateRecycler().setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getUltimateRecycler().setRecylerViewBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return getUltimateRecycler().isRefresh();
    }

    @Override
    public void autoRefresh() {
        getUltimateRecycler().autoRefresh(true);
    }

    @Override
    public boolean isRefreshEnable() {
        return getUltimateRecycler().isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        getUltimateRecycler().setRefreshEnable(enable);
    }

    @Override
    public void onRefreshComplete() {
        // Stops the refresh indicator; called from the network callbacks while a refresh is
        // running.
        getUltimateRecycler().setRefreshing(false);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        getUltimateRecycler().setDefaultOnRefreshListener(listener);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Object data) {
        mAdapter.insert(data);
    }

    @Override
    public void insertAllData(List data) {
        mAdapter.insertAll(data);
    }

    @Override
    public void insertAllData(List data, boolean isClean) {
        mAdapter.insertAll(data, isClean);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Object data) {
        mAdapter.itemChange(position, data);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Only a refresh that is enabled and running is ended; any other completion leaves the
        // view as it is.
        if (isRefreshEnable() && isRefresh())
            onRefreshComplete();
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        // An error during a refresh stops the indicator and empties the list; in every other case,
        // including refresh being disabled, it is reported to the view as a load-more error.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            getUltimateRecycler().onLoadMoreError(null);
        }
    }

    /**
     * Default gives every row type 0; override together with onCreateHolder to show different row
     * kinds.
     */
    protected int getViewType(int position, Object data) {
        return 0;
    }

    /**
     * Returning null keeps the adapter's default holder for this view type.
     */
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        return null;
    }

    /**
     * Fills one row: data is the item at position and holder wraps the row view.
     */
    protected abstract void convertItem(Object data, UltimateRecycleHolder holder, int position);

}

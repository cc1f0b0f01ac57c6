/*
 * Provides an abstract fragment base that shows a pull-to-refresh list with sticky section
 * headers, passing list, header/footer, refresh and data calls to one ReloadStickyHeaderListView
 * and one adapter. initView looks up the list view, then initEvent sets up the bar, lets the
 * subclass supply an empty view and an adapter, and falls back to an inner adapter that calls back
 * into the four abstract methods for header ids and for binding rows and headers. Most methods
 * read the list field directly, so they need initView to have run, and the data methods need an
 * adapter to have been set. A finished network call ends a running refresh, and a network error
 * during a refresh also empties the data.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressWarnings("unused")
public abstract class UltimateStickyHeaderListFrag extends UltimateNetFrag implements
                                                                           AbsStickyHeaderListViewFragImp {

    /**
     * Set only in initView; methods that read it before then fail with a NullPointerException.
     */
    private ReloadStickyHeaderListView mLv;
    /**
     * Set only through setAdapter, so clearData, insertData and the other data methods depend on
     * initEvent or a direct setAdapter call having run first.
     */
    private StickyHeaderListAdapter   mAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheaderlistview;
    }

    @Override
    public void initView() {
        mLv = (ReloadStickyHeaderListView)findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();
        buildEmptyView();
        // The base buildAdapter returns null, which selects the built-in adapter below; it starts
        // with an empty list and uses the row and header layouts from getItemViewRes and
        // getHeaderItemViewRes.
        StickyHeaderListAdapter adapter = buildAdapter();
        if (adapter == null) {
            adapter = new SimpleListAdapter(getActivity(), new ArrayList(), getItemViewRes(), getHeaderItemViewRes());
        }

        // The adapter is attached before the parent's initEvent runs.
        setAdapter(adapter);
        super.initEvent(savedInstanceState);
    }

    @Override
    public <SHA extends StickyHeaderListAdapter> SHA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(StickyHeaderListAdapter adapter) {
        // Assigning the field inside the call keeps mAdapter and the list's adapter the same
        // object, so later data calls change what is on screen.
        getReloadStickyHeaderListView().setAdapter(mAdapter = adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <SHA extends StickyHeaderListAdapter> SHA getAdapter() {
        // The cast is unchecked; asking for a subclass other than the one that was set fails with
        // ClassCastException where the result is used.
        return (SHA)mAdapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <HLV extends StickyListHeadersListView> HLV getStickyHeaderListView() {
        return (HLV)getReloadStickyHeaderListView().getStickyHeaderListView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView() {
        return (RHLV)mLv;
    }

    /**
     * Empty hook that initEvent calls before the adapter is set; overriding it is the place to
     * call setEmptyView.
     */
    @Override
    public void buildEmptyView() {

    }

    @Override
    public void setEmptyView(int id) {
        mLv.setEmptyView(id);
    }

    @Override
    public void setEmptyView(View view) {
        mLv.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return mLv.getEmptyView();
    }

    @Override
    public void addHeaderView(View v) {
        mLv.addHeaderView(v);
    }

    @Override
    public void addParallaxHeaderView(View v) {

    }

    @Override
    public void addFooterView(View v) {
        mLv.addFooterView(v);
    }

    @Override
    public void removeHeaderView(View v) {
        mLv.removeHeaderView(v);
    }

    @Override
    public void removeFooterView(View v) {
        mLv.removeFooterView(v);
    }

    @Override
    public View getHeaderView() {
        return mLv.getListHeaderView();
    }

    @Override
    public View getFooterView() {
        return mLv.getListFooterView();
    }

    @Override
    public void setBackgroundColor(int color) {
        mLv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        // Colours the inner sticky list, whereas setBackgroundColor colours the outer refresh
        // wrapper.
        getStickyHeaderListView().setBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return mLv.isRefresh();
    }

    @Override
    public void autoRefresh() {
        mLv.autoRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return mLv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        mLv.setRefreshEnable(enable);
    }

    @Override
    public void onRefreshComplete() {
        mLv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mLv.addOnRefreshListener(listener);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Object obj) {
        mAdapter.addDatum(obj);
    }

    @Override
    public void insertAllData(List dataArray) {
        // Appends to the existing rows, the same as passing false for isClean.
        insertAllData(dataArray, false);
    }

    @Override
    public void insertAllData(List dataArray, boolean isClean) {
        mAdapter.addAllDatum(dataArray, isClean);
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
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mLv.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLv.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
        mLv.setOnHeaderClickListener(listener);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // The result string is not read here; the only effect is stopping the refresh indicator
        // when a refresh is running.
        if (mLv.isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String error, int flag, Object... tag) {
        // An error during a refresh stops the indicator and removes all rows, while an error
        // outside a refresh leaves the current rows in place.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }

    /**
     * Binds a section header view; only the built-in adapter calls it, so it goes unused when
     * buildAdapter supplies another adapter.
     */
    protected abstract void convertHeaderItem(Object data, Holder holder, int position);

    protected abstract void convertItem(Object data, Holder holder, int position);

    protected abstract int getHeaderItemViewRes();

    /**
     * The built-in adapter returns this value as the header id of the row at that position, so
     * rows that give equal ids can share a sticky header.
     */
    protected abstract long genHeaderId(Object data, int position);

    /**
     * Non-static so that it can call the enclosing fragment's abstract methods; each override
     * below only forwards to the matching fragment method.
     */
    protected class SimpleListAdapter extends StickyHeaderListAdapter {
        public SimpleListAdapter(Context ctx, List datum, int childResId, int headerResId) {
            super(ctx, datum, childResId, headerResId);
        }

        @Override
        protected long convertHeaderId(Object data, int position) {
            return genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder holder, int position) {
            UltimateStickyHeaderListFrag.this.convertHeaderItem(data, holder, position);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            UltimateStickyHeaderListFrag.this.convertItem(data, holder, position);
        }
    }
}

/*
 * Builds a fragment base class that shows a pull-to-refresh grid with sticky section headers,
 * forwarding work to the ReloadStickyHeaderGridView found in initView and to the adapter kept in
 * mAdapter. initView must come before initEvent, since nearly every method calls straight into
 * mGv. initEvent installs the adapter, either from buildAdapter or a SimpleGridAdapter, before
 * running the parent's initEvent. Subclasses supply header ids, header binding and item binding.
 * Network callbacks end a running refresh, and an error during a refresh also clears the data.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimateStickyHeaderGridFrag extends UltimateNetFrag implements AbsStickyHeaderGridViewFragImp {
    /**
     * Set by setAdapter; the data methods use this field, while getAdapter reads the adapter back
     * from the grid view.
     */
    private StickyHeaderGridAdapter mAdapter;
    /**
     * Set in initView; calls made before that throw a NullPointerException.
     */
    private ReloadStickyHeaderGridView mGv;

    /**
     * Sends header ids, header binding and item binding back to the fragment's abstract methods.
     */
    protected class SimpleGridAdapter extends StickyHeaderGridAdapter {
        public SimpleGridAdapter(Context context, List datum, int childResId, int headerResId) {
            super(context, datum, childResId, headerResId);
        }

        @Override
        protected long convertHeaderId(Object data, int position) {
            // Items that get the same id are placed under the same header.
            return UltimateStickyHeaderGridFrag.this.genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertHeaderItem(data, holder, position);
        }


        @Override
        public void convert(Object o, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertItem(o, holder, position);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheadergridview;
    }

    @Override
    public void initView() {
        // The cast and id must match the layout returned by setContentView.
        mGv = (ReloadStickyHeaderGridView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Flexible bar and empty view are prepared before the adapter is attached.
        initFlexibleBar();
        buildEmptyView();
        StickyHeaderGridAdapter adapter = buildAdapter();
        // buildAdapter returns null unless overridden, so the default adapter starts with an empty
        // list and the item and header layouts the subclass provides.
        setAdapter(adapter == null ? new SimpleGridAdapter(getActivity(), new ArrayList(), getItemViewRes(), getHeaderItemViewRes()) : adapter);
        // The parent's initEvent runs after the adapter is in place.
        super.initEvent(savedInstanceState);
    }

    public void setNumColumns(int num) {
        mGv.setNumColumns(num);
    }

    public void setHorizontalSpacing(int space) {
        mGv.setHorizontalSpacing(space);
    }

    public void setVerticalSpacing(int space) {
        mGv.setVerticalSpacing(space);
    }

    @Override
    public <SHA extends StickyHeaderGridAdapter> SHA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(StickyHeaderGridAdapter adapter) {
        mAdapter = adapter;
        mGv.setAdapter(adapter);
    }

    @Override
    public <SHA extends StickyHeaderGridAdapter> SHA getAdapter() {
        // Read from the grid view rather than from mAdapter.
        return (SHA) mGv.getAdapter();
    }

    @Override
    public <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView() {
        // The inner grid inside the reload wrapper; setListBackgroundColor colors this one while
        // setBackgroundColor colors the wrapper.
        return (HLV) mGv.getAbsListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) mGv;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void setEmptyView(int id) {
        mGv.setEmptyView(id);
    }

    @Override
    public void setEmptyView(View view) {
        mGv.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return mGv.getEmptyView();
    }

    @Override
    public void addHeaderView(View v) {
        mGv.addHeaderView(v);
    }

    @Override
    public void addParallaxHeaderView(View v) {

    }

    @Override
    public void addFooterView(View v) {
        mGv.addFooterView(v);
    }

    @Override
    public void removeHeaderView(View v) {
        mGv.removeHeaderView(v);
    }

    @Override
    public void removeFooterView(View v) {
        mGv.removeFooterView(v);
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void setBackgroundColor(int color) {
        mGv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getStickyHeaderGridView().setBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return mGv.isRefresh();
    }

    @Override
    public void autoRefresh() {
        mGv.autoRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return mGv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        mGv.setRefreshEnable(enable);
    }

    @Override
    public void onRefreshComplete() {
        mGv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mGv.addOnRefreshListener(listener);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Object data) {
        mAdapter.addDatum(data);
    }

    @Override
    public void insertAllData(List data) {
        // Adds the items with isClean false.
        insertAllData(data, false);
    }

    @Override
    public void insertAllData(List data, boolean isClean) {
        // isClean is passed on to the adapter's addAllDatum.
        mAdapter.addAllDatum(data, isClean);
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
        mGv.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mGv.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
        mGv.setOnHeaderItemClickListener(listener);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // A completion only acts when a refresh is running.
        if (mGv.isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        // Only an error during a refresh changes anything: the indicator stops and the grid is
        // emptied; at any other time the error is ignored here.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }

    /**
     * Returns the header id of an item; the default adapter uses it to group items under headers.
     */
    protected abstract long genHeaderId(Object data, int position);

    protected abstract int getHeaderItemViewRes();

    protected abstract void convertHeaderItem(Object data, Holder holder, int position);

    /**
     * Fills one grid cell for data at position through holder.
     */
    protected abstract void convertItem(Object data, Holder holder, int position);
}

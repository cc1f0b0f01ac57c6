/*
 * Base fragment that binds a ReloadAbsListView, found by id, to a CommonAdapter and forwards most
 * list, header, footer, refresh and data calls to those two objects. initEvent sets up the
 * flexible bar, the empty view and the adapter before the parent's initEvent runs. If no adapter
 * is built, an inner adapter is used whose convert calls the subclass's convertItem. The parent's
 * network callbacks end a pending pull-to-refresh. A connection error during a refresh also clears
 * the data; any other error is reported to the list as a load-more failure.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimateAbsListViewFrag extends UltimateNetFrag
        implements AbsListViewFragImp {

    /**
     * Assigned in initView; every delegating method below needs initView to have run first.
     */
    private ReloadAbsListView mLv;
    /**
     * Assigned only through setAdapter; clearData and the insert, remove and change methods all
     * act on it.
     */
    private CommonAdapter mAdapter;

    @Override
    @CallSuper
    public void initView() {
        mLv = (ReloadAbsListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    @CallSuper
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();

        buildEmptyView();
        CommonAdapter adapter = buildAdapter();
        // buildAdapter returns null unless overridden. The fallback adapter then starts with an
        // empty list and inflates getItemViewRes for each row.
        if (adapter == null) {
            adapter = new SimpleListAdapter(getActivity(), new ArrayList(), getItemViewRes());
        }
        setAdapter(adapter);

        // Runs last, so the list already has its adapter when the parent's setup starts.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void buildEmptyView() {
        //你可以重写这个方法，写自己的空布局，然后调用setEmptyView
    }

    /**
     * Called by SimpleListAdapter for every bound row; a subclass that builds its own adapter
     * never reaches it through this path.
     */
    protected abstract void convertItem(Object data, Holder holder, int position);

    //abstractListView
    @Override
    public void setEmptyView(int reLayoutID) {
        mLv.setEmptyView(reLayoutID);
    }

    @Override
    public void setEmptyView(View resView) {
        mLv.setEmptyView(resView);
    }

    @Override
    public View getEmptyView() {
        return mLv.getEmptyView();
    }

    @Override
    public void addHeaderView(View headerView) {
        mLv.addHeaderView(headerView);
    }

    @Override
    public void addParallaxHeaderView(View headerView) {
        mLv.addParallaxView(headerView);
    }

    @Override
    public void addFooterView(View footView) {
        mLv.addFooterView(footView);
    }

    @Override
    public void removeHeaderView(View headView) {
        mLv.removeHeaderView(headView);
    }

    @Override
    public void removeFooterView(View footView) {
        mLv.removeFooterView(footView);
    }

    @Override
    public View getFooterView() {
        return mLv.getAbsFooterView();
    }

    @Override
    public View getHeaderView() {
        return mLv.getAbsHeaderView();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the ReloadAbsListView wrapper; setListBackgroundColor colours the inner
        // AbsListView instead.
        mLv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getAbsListView().setBackgroundColor(color);
    }

    @Override
    public <BA extends CommonAdapter> BA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(CommonAdapter commonAdapter) {
        mAdapter = commonAdapter;
        mLv.setAdapter(commonAdapter);
    }

    @Override
    public <BA extends CommonAdapter> BA getAdapter() {
        // Unchecked cast: a wrong type argument shows up as a ClassCastException where the caller
        // assigns the result.
        return (BA) mAdapter;
    }

    @Override
    public <ALV extends AbsListView> ALV getAbsListView() {
        return mLv.getAbsListView();
    }

    @Override
    public <RALV extends ReloadAbsListView> RALV getReloadAbsListView() {
        return (RALV) mLv;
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
    public  boolean isRefreshEnable() {
        return mLv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        mLv.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefreshComplete() {
        mLv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        // Goes through addOnRefreshListener rather than a setter, so each call registers another
        // listener.
        mLv.addOnRefreshListener(onRefreshListener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mLv.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mLv.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mLv.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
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
    public void insertAllData(List datas) {
        mAdapter.addAllDatum(datas);
    }

    @Override
    public void insertAllData(List datas, boolean updateAll) {
        mAdapter.addAllDatum(datas, updateAll);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Object data) {
        mAdapter.itemChange(position, data);
    }

    //UltimateNetFrag 网络请求事件--S
    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        //can be override
        if (isRefresh()) {
            // Only ends a refresh that is in progress; a completed load-more leaves the refresh
            // state alone.
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        //can be override
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
            //由于Empty view不是item，所以如果出现连接异常就需要判断是否需要回收所有数据
        } else {
            // When no refresh is in progress, the error is treated as a failed load-more.
            mLv.onLoadMoreError();
        }
    }

    /**
     * Non-static so that convert can call back into the owning fragment's convertItem.
     */
    protected class SimpleListAdapter extends CommonAdapter {

        public SimpleListAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            UltimateAbsListViewFrag.this.convertItem(data, holder, position);
        }
    }

}

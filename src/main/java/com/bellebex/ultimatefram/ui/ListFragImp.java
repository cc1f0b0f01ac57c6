/*
 * Contract for a list-based fragment. It covers clearing data and inserting single items or
 * batches, with an optional refresh flag. It also covers starting and ending a refresh and
 * toggling refresh, its listener, the empty view, headers, parallax headers and footers.
 * Background colours, a flexible bar, and changing or removing one item by position complete it.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;

import com.bellebex.ultimatefram.view.listview.OnRefreshListener;

import java.util.List;

public interface ListFragImp {
    int getItemViewRes();

    void clearData();

    void insertData(Object data);

    void insertAllData(List datum);

    void insertAllData(List datum, boolean isRefresh);

    void onRefreshComplete();

    void autoRefresh();

    void setEmptyView(int id);

    void setEmptyView(View view);

    void buildEmptyView();

    void addHeaderView(View headerView);

    void addParallaxHeaderView(View headerView);

    void addFooterView(View footerView);

    void removeHeaderView(View headerView);

    void removeFooterView(View footerView);

    View getHeaderView();

    View getFooterView();

    View getEmptyView();

    boolean isRefresh();

    void setBackgroundColor(int color);

    void setListBackgroundColor(int color);

    void setOnRefreshListener(OnRefreshListener listener);

    void setRefreshEnable(boolean refresh);

    boolean isRefreshEnable();

    void initFlexibleBar();

    void itemRemove(int position);

    void itemChange(int position, Object info);
}

/*
 * Declares what a fragment showing a CommonAdapter in an AbsListView offers on top of ListFragImp:
 * access to its adapter and list views, item click hooks, a scrollbar switch and a buildAdapter
 * factory. The generic getters return whatever adapter or view subtype the caller expects,
 * inferred at the call site, with no cast.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * 使用list的fragment接口
 * 此接口可选择性的实现复用,只是减轻了一些代码编写
 */
public interface AbsListViewFragImp extends ListFragImp {
    <BA extends CommonAdapter> BA getAdapter();

    void setAdapter(CommonAdapter adapter);

    <ALV extends AbsListView> ALV getAbsListView();

    <RALV extends ReloadAbsListView> RALV getReloadAbsListView();

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener);

    void setVerticalScrollBarEnabled(boolean enable);

    <BA extends CommonAdapter> BA buildAdapter();
}

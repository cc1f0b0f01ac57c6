/*
 * Declares what a fragment showing a StickyHeaderListAdapter in a StickyListHeadersListView offers
 * beyond ListFragImp: the list, its reloading wrapper, the adapter, click hooks for rows and
 * section headers, and a buildAdapter factory. The generic getters return the subtype the caller
 * expects, inferred at the call site, with no cast.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 使用SticyHeaderList的fragment接口
 * @see StickyHeaderListAdapter
 */
public interface AbsStickyHeaderListViewFragImp extends ListFragImp{
    <HLV extends StickyListHeadersListView> HLV getStickyHeaderListView();
    <SHA extends StickyHeaderListAdapter> SHA getAdapter();
    void setAdapter(StickyHeaderListAdapter adapter);
    <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView();
    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    /**
     * Header clicks use the stickylistheaders library's own listener type, while row clicks use
     * AdapterView's listeners.
     */
    void setOnHeaderItemClickListener(StickyListHeadersListView.OnHeaderClickListener onHeaderItemClickListener);
    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener);
    <SHA extends StickyHeaderListAdapter> SHA buildAdapter();
}

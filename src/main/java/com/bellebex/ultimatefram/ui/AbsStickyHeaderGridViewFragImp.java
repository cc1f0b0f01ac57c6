/*
 * Declares what a fragment showing a StickyHeaderGridAdapter in a StickyHeaderGridView offers
 * beyond ListFragImp: the grid, its reloading wrapper, the adapter, click hooks for items and
 * section headers, and a buildAdapter factory. The generic getters hand back the subtype the
 * caller asks for, inferred at the call site, so no cast is written.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;

/**
 * 使用SticyHeaderGridView的fragment接口
 * @see StickyHeaderGridAdapter
 */
public interface AbsStickyHeaderGridViewFragImp extends ListFragImp {
    <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView();

    <SHA extends StickyHeaderGridAdapter> SHA getAdapter();

    void setAdapter(StickyHeaderGridAdapter adapter);

    <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView();

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    /**
     * Header clicks use the grid's own OnHeaderClickListener type, while item clicks use
     * AdapterView's listeners.
     */
    void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener onHeaderItemClickListener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener);

    <SHA extends StickyHeaderGridAdapter> SHA buildAdapter();
}

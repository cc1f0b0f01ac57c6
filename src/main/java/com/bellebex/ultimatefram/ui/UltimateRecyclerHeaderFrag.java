/*
 * Adds section headers to the recycler list fragment: buildAdapter supplies an adapter that
 * carries a header map and a header row layout, and initEvent puts a sticky-header decoration on
 * that adapter after the parent has installed it. Subclasses give the header id of each item, the
 * header layout and the header binding, and can attach header click listeners once initEvent has
 * run.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UltimateRecyclerHeaderFrag extends UltimateRecyclerFrag implements HeaderListFragImp {
    /**
     * Sends header binding and header ids back to the fragment, like its parent class does for
     * rows.
     */
    protected class SimpleHeaderListAdapter extends SimpleRecyclerAdapter {

        public SimpleHeaderListAdapter(Context context, List datum, int resItemID, Map headerDatum, int resHeaderItemId) {
            super(context, datum, resItemID, headerDatum, resHeaderItemId);
        }

        @Override
        public void convertHeader(Object item, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerHeaderFrag.this.convertHeaderItem(item, holder, position);
        }

        @Override
        public long convertHeaderId(int position, Object o) {
            // The returned id ties the item at position to its header, so items sharing an id are
            // shown under one header.
            return UltimateRecyclerHeaderFrag.this.convertHeaderItemId(position, o);
        }
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The parent call must come first: it installs the adapter that the decoration is built
        // on, and before that getAdapter returns null.
        super.initEvent(savedInstanceState);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(getAdapter());
        addItemDecoration(headersDecor);
    }

    public void setOnHeaderClickListener(UltimateRecycleAdapter.OnHeaderClickListener listener) {
        getAdapter().setOnHeaderClickListener(listener);
    }

    public void setOnHeaderLongClickListener(UltimateRecycleAdapter.OnHeaderLongClickListener listener) {
        getAdapter().setOnHeaderLongClickListener(listener);
    }

    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter() {
        // Replaces the parent's null default, so this fragment always shows a header-aware
        // adapter, starting with an empty item list and an empty header map.
        return (RA) new SimpleHeaderListAdapter(getActivity(), new ArrayList(), getItemViewRes(), new HashMap(), getHeaderItemViewRes());
    }

    @Override
    public void insertAllData(List data, Map headData, boolean isClean) {
        // Hands the item list and the header map to the adapter together, along with isClean.
        getAdapter().insertAll(data, headData, isClean);
    }

    protected abstract long convertHeaderItemId(int position, Object o);

    protected abstract int getHeaderItemViewRes();

    protected abstract void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position);

}

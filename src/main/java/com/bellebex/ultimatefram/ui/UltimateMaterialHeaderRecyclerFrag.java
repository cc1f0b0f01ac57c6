/*
 * Material version of the header recycler fragment. It swaps in the material recycler layout and
 * sends refresh completion and the refresh listener straight to that view, which
 * getUltimateRecycler returns with the narrower type.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;

@SuppressWarnings("unused")
public abstract class UltimateMaterialHeaderRecyclerFrag
        extends UltimateRecyclerHeaderFrag  {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_material_ultimate_recycle_view;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The scroll bar style is set before the parent's initEvent runs.
        getRecyclerView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        getUltimateRecycler().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public UltimateMaterialRecyclerView getUltimateRecycler() {
        // The cast relies on the layout from setContentView holding an
        // UltimateMaterialRecyclerView.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}

/*
 * Material recycler fragment. It uses the material recycler layout and routes refresh completion
 * and the refresh listener to the material view, which the narrowed getter returns.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;

/**
 * UltimateRecycleView 基类;
 */

public abstract class UltimateMaterialRecyclerFrag extends UltimateRecyclerFrag {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_material_ultimate_recycle_view;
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
        // The cast depends on the layout returned above.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}

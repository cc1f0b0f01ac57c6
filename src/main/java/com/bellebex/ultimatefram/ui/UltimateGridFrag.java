/*
 * Grid variant of the abs-list fragment. It supplies a reload grid layout, keeps the parent's list
 * view as a ReloadGridView once initView runs, and exposes column and spacing setters on it.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadGridView;

/**
 * Gridview 基类;
 */

public abstract class UltimateGridFrag extends UltimateAbsListViewFrag {

    private ReloadGridView mGv;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_gridview;
    }

    @Override
    public void initView() {
        super.initView();
        // The cast holds because setContentView returns a grid layout. The three setters below use
        // mGv, so they only work after this line has run.
        mGv = (ReloadGridView)getReloadAbsListView();
    }

    public void setNumColumns(int column){
        mGv.setNumColumns(column);
    }

    public void setHorizontalSpacing(int h) {
        mGv.setHorizontalSpacing(h);
    }

    public void setVerticalSpacing(int v) {
        mGv.setVerticalSpacing(v);
    }

}

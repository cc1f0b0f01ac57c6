/*
 * Supplies the reload list layout to the abs-list parent and narrows getReloadAbsListView to
 * ReloadListView, so subclasses need no cast.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadListView;

/**
 * ListView 基类;
 */

public abstract class UltimateListFrag extends UltimateAbsListViewFrag {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_listview;
    }

    @Override
    public ReloadListView getReloadAbsListView() {
        return (ReloadListView) super.getReloadAbsListView();
    }

}

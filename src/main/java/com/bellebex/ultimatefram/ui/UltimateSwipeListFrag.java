/*
 * Builds a list fragment on a layout that holds a swipe-menu list and exposes swipe-menu features
 * by passing each call to the view from getReloadAbsListView. Every call here needs the list in
 * that layout to be a ReloadSwipeListView, because the getter casts it.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadSwipeListView;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

public abstract class UltimateSwipeListFrag extends UltimateListFrag {
    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_swipelistview;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ReloadSwipeListView getReloadAbsListView() {
        // Narrowing the return type lets callers use the swipe methods without a cast of their
        // own; if the parent returns another list type, this throws ClassCastException.
        return (ReloadSwipeListView)super.getReloadAbsListView();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        getReloadAbsListView().setMenuCreator(menuCreator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getReloadAbsListView().setOnMenuItemClickListener(listener);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener listener) {
        getReloadAbsListView().setOnSwipeListener(listener);
    }

    public void smoothOpenMenu(int position) {
        getReloadAbsListView().smoothOpenMenu(position);
    }

    public void smoothCloseMenu(int position) {
        getReloadAbsListView().smoothCloseMenu(position);
    }

    /**
     * The varargs positions reach the view as a single int array; zero arguments pass an empty
     * array.
     */
    public void setItemUnableSwipe(int... position) {
        getReloadAbsListView().setItemUnableSwipe(position);
    }
}

/*
 * Declares what a RecyclerView-based list fragment offers on top of ListFragImp. It covers
 * building, swapping and fetching the adapter, item click and long-click listeners, and the layout
 * manager and animator. It also covers item decorations, scroll and load-more callbacks, and
 * showing load-more or empty states. The generic getters return whatever subtype the caller
 * assigns to, an unchecked cast that fails at the call site if the type is wrong.
 */
package com.bellebex.ultimatefram.ui;

import android.support.v7.widget.RecyclerView;

import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

public interface RecyclerFragImp extends ListFragImp {

    <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler();

    <RA extends UltimateRecycleAdapter> RA buildAdapter();

    void setAdapter(UltimateRecycleAdapter adapter);

    <RA extends UltimateRecycleAdapter> RA getAdapter();

    /**
     * ImagePickFrag passes itself here to receive onRecycleItemClickListener calls with each
     * item's data, view and position.
     */
    void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener);

    void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener listener);

    void setHasFixedSize(boolean hasFixedSize);

    RecyclerView getRecyclerView();

    //recycleView config
    RecyclerView.LayoutManager genLayoutManager();

    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    RecyclerView.LayoutManager getLayoutManager();

    RecyclerView.ItemAnimator getItemAnimator();

    void setItemAnimator(RecyclerView.ItemAnimator animator);

    //dividerItem 的私有属性
    void addItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    /**
     * ImagePickFrag calls this right after installing its staggered grid manager to drop the
     * default decoration.
     */
    void removeCurrentItemDecoration();

    RecyclerView.ItemDecoration getCurrentItemDecoration();

    //recycleAdapter OnScrollListener
    void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener);

    List<RecyclerView.ItemDecoration> getItemDecorations();

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void setAnimAddDuration(long duration);

    void setAnimRemoveDuration(long duration);

    void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener onLoadMoreListener);

    void showOnLoadMore();

    void showEmptyView();
}

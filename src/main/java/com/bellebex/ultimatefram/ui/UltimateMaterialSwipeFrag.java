/*
 * Recycler fragment whose rows can be swiped open. buildAdapter creates a private adapter that
 * passes every swipe-state call to one SwipeItemManagerImpl. Each new holder's SwipeLayout is
 * configured through buildSwipe, and each bind first updates the item manager. setMode reaches the
 * manager through the stored adapter.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerImpl;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Material / UltimateRecycler / Swipe 设计使用此 Frag 基类; <br><br/>
 *
 * 如果需设置 {@link SwipeItemManagerInterface} mode 模式, 可以调用 {@link #setMode(SwipeItemManagerInterface.Mode)}
 */

public abstract class UltimateMaterialSwipeFrag extends UltimateMaterialRecyclerFrag {

    /**
     * Assigned only in buildAdapter, so setMode before buildAdapter finds this null.
     */
    private SwipeRecycleAdapter swipeRecycleAdapter;

    /**
     * 构建可关联 {@link SwipeLayout}的 {@link RecyclerView.Adapter};
     */
    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter() {
        // Starts with an empty list and the item layout from getItemViewRes. The unchecked cast
        // assumes callers accept this adapter type.
        swipeRecycleAdapter = new SwipeRecycleAdapter(getActivity(), new ArrayList(), getItemViewRes());
        return (RA) swipeRecycleAdapter;
    }

    public void setMode(SwipeItemManagerInterface.Mode mode) {
        swipeRecycleAdapter.setMode(mode);
    }

    /**
     * Default setup drags from the right edge with the lay-down show mode. Override it to change
     * this per holder.
     */
    protected void buildSwipe(SwipeLayout swipeLayout) {
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }

    /**
     * Every swipe-interface method passes to mItemManger, which keeps the open positions and
     * layouts.
     */
    private class SwipeRecycleAdapter extends SimpleRecyclerAdapter implements SwipeItemManagerInterface {

        private final SwipeItemManagerImpl mItemManger = new SwipeItemManagerImpl(this);

        public SwipeRecycleAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        public SwipeRecycleAdapter(Context context, List datum, int resItemID, Map headerDatum,
                                   int resHeaderItemId) {
            super(context, datum, resItemID, headerDatum, resHeaderItemId);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            // The fragment's onCreateHolder gets the first chance to make a holder. A null result
            // falls back to the parent adapter.
            UltimateRecycleHolder holder = (UltimateRecycleHolder)UltimateMaterialSwipeFrag.this.onCreateHolder(parent,
                viewType, this);
            if(null == holder) {
                holder = (UltimateRecycleHolder)super.onCreateUltimateHolder(parent, viewType);
            }
            // Runs only when a holder is created, not when it is rebound.
            SwipeLayout swipeLayout = holder.swipeLayout;
            buildSwipe(swipeLayout);
            return holder;
        }

        @Override
        protected void convert(Object object, UltimateRecycleHolder holder, int position) {
            // The item manager is updated for this holder and position before the parent binds the
            // data.
            mItemManger.updateConvertView(holder, position);
            super.convert(object, holder, position);
        }

        public void openItem(int position) {
            mItemManger.openItem(position);
        }

        public void closeItem(int position) {
            mItemManger.closeItem(position);
        }

        public void closeAllExcept(SwipeLayout layout) {
            mItemManger.closeAllExcept(layout);
        }

        public List<Integer> getOpenItems() {
            return mItemManger.getOpenItems();
        }

        public List<SwipeLayout> getOpenLayouts() {
            return mItemManger.getOpenLayouts();
        }

        public void removeShownLayouts(SwipeLayout layout) {
            mItemManger.removeShownLayouts(layout);
        }

        public boolean isOpen(int position) {
            return mItemManger.isOpen(position);
        }

        public Mode getMode() {
            return mItemManger.getMode();
        }

        public void setMode(Mode mode) {
            mItemManger.setMode(mode);
        }
    }

}

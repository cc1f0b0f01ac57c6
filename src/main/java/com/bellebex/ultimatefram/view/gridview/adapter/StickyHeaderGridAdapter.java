package com.bellebex.ultimatefram.view.gridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.List;

/**
 * Headers are built from data items; items that give the same header id are expected to share a
 * header.
 */
public abstract class StickyHeaderGridAdapter<T> extends CommonAdapter implements
        StickyHeaderGridSimpleAdapter {

    private final int mHeaderResId;

    public StickyHeaderGridAdapter(Context context, List<T> datum, int childResId, int headerResId) {
        super(context, datum, childResId);
        mHeaderResId = headerResId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views reuse the holder mechanism, but with the header layout instead of the child
        // layout.
        Holder viewHolder = getViewHolder(convertView, parent, mHeaderResId);
        convertHeaderItem(getItem(position), viewHolder, position);
        return viewHolder.getContentView();
    }

    @Override
    public long getHeaderId(int position) {
        // The id is left entirely to the subclass; equal ids group items under one header.
        return convertHeaderId((T) getItem(position), position);
    }

    /**
     * Called when initial header item
     *
     * @param headerItem header item
     * @param headHolder header view holder
     * @param position   header item position
     */
    protected abstract void convertHeaderItem(Object headerItem, Holder headHolder, int position);

    /**
     * Get header id
     *
     * @param headerItem header item
     * @param position   header item position
     * @return id of any kind
     */
    protected abstract long convertHeaderId(T headerItem, int position);
}

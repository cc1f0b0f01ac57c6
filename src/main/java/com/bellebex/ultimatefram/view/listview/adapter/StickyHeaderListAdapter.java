/*
 * Turns CommonAdapter into a StickyListHeadersAdapter. Rows use the child layout, while each
 * header is inflated from a separate layout and bound from the item at the given position.
 * Subclasses supply both the header binding and a header id for each item.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 带有sticky的ListView Adapter
 */
public abstract class StickyHeaderListAdapter<T> extends CommonAdapter implements StickyListHeadersAdapter {

	/** headerResId */
	private final int mHeaderResId;

	public StickyHeaderListAdapter(Context context, List<T> datum, int childResId, int headerResId) {
		super(context, datum, childResId);
		mHeaderResId = headerResId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = getViewHolder(convertView, parent, mHeaderResId);
		convertHeaderItem(getItem(position), viewHolder, position);
		return viewHolder.getContentView();
	}

	protected abstract void convertHeaderItem(Object data, Holder holder, int position);

	@Override
	public long getHeaderId(int position) {
		// The item is cast to T without a check. Adjacent rows for which convertHeaderId returns
		// the same id share one header.
		return convertHeaderId((T) getItem(position), position);
	}

	/** 不同的header需要返回不同的id */
	protected abstract long convertHeaderId(T data, int position);

}

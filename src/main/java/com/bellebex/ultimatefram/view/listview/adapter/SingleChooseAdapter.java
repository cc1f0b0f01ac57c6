/*
 * Adds single-select to CommonAdapter: one chosen position is stored, and each row's convert is
 * told whether it is that position.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.List;

/**
 * This adapter supports a single select mode
 */
public abstract class SingleChooseAdapter extends CommonAdapter {

	/** 选中的item位置 */
	private int mChooseItem;

	public SingleChooseAdapter(Context context, List datum, int resItemID) {
		super(context, datum, resItemID);
	}

	@Override
	public final void convert(Object data, Holder holder, int position) {
		// The field starts at 0, so row 0 counts as chosen until chooseItem is called.
		if (mChooseItem == position) {
			convert(data, holder, position, true);
		} else {
			convert(data, holder, position, false);
		}
	}

	/** 在convert中根据isChoose判断选中与否 */
	protected abstract void convert(Object data, Holder holder, int position, boolean isChoose);

	/** 选中一个item */
	public void chooseItem(int position) {
		mChooseItem = position;
		notifyDataSetChanged();
	}

	/** 得到选中item的Position */
	public int getCurrentChooseItemPosition() {
		return mChooseItem;
	}

	/** 得到选中的item */
	public Object getChooseItem() {
		// This goes through getItem, so an index beyond the list wraps by modulo and an empty list
		// returns null.
		return getItem(mChooseItem);
	}
}

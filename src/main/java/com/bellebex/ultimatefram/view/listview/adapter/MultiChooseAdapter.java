/*
 * Adds multi-select to CommonAdapter by recording chosen row positions in a map and passing each
 * row's chosen state to a four-argument convert. Every change to the selection calls
 * notifyDataSetChanged so visible rows are rebound. Positions are stored exactly as given and are
 * not shifted when rows are inserted or removed.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter supports a multiple select mode
 */
public abstract class MultiChooseAdapter extends CommonAdapter {

	/** 选中的item位置 */
	private final Map<Integer, Boolean> mChooseItem = new LinkedHashMap<>();

	public MultiChooseAdapter(Context context, List datum, int resItemID) {
		super(context, datum, resItemID);
	}

	@Override
	public final void convert(Object data, Holder holder, int position) {
		// Values are only ever true; a missing key means the row is not chosen.
		Boolean isChoose = mChooseItem.get(position);
		if (isChoose != null && isChoose) {
			convert(data, holder, position, true);
		} else {
			convert(data, holder, position, false);
		}
	}

	/** 在convert中根据isChoose判断选中与否 */
	public abstract void convert(Object data, Holder holder, int position, boolean isChoose);

	public List<Integer> getChooseItemPosition() {
		List<Integer> chooseList = new ArrayList<>();
		// The LinkedHashMap keeps first-insertion order. For example, chooseItem(3),
		// chooseItem(1), chooseItem(3) returns [3, 1].
		for (Map.Entry<Integer, Boolean> entry : mChooseItem.entrySet()) {
			chooseList.add(entry.getKey());
		}
		return chooseList;
	}

	/** 选中一个item */
	public void chooseItem(int position) {
		mChooseItem.put(position, true);
		notifyDataSetChanged();
	}

	/** 选中一个集合的item */
	public void chooseItem(List<Integer> positionList) {
		for (int position : positionList) {
			mChooseItem.put(position, true);
		}
		notifyDataSetChanged();
	}

	/** 去除选中item */
	public void removeChoose(int position) {
		mChooseItem.remove(position);
		notifyDataSetChanged();
	}
}

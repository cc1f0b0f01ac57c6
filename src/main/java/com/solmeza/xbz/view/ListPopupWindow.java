/*
 * Popup wrapping the ListView with id ultimate_lv. setDatum installs an adapter whose convert
 * hands each row to the registered ListPopupDataSetObserver, and item clicks are forwarded with
 * the popup and a caller-chosen which value. Rows stay unbound unless an observer is registered
 * before the adapter binds them, since convert does nothing when mDataObserver is null.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.xbz.R;

import java.util.List;
import java.util.Map;

public class ListPopupWindow extends UltimatePopupWindow implements AdapterView.OnItemClickListener {
	private ListView		lv;
	private Context			mContext;
	private ListPopupDataSetObserver			mDataObserver;
	private ListPopupClickListener				mItemClick;

	public ListPopupWindow(Context context, int resId, int width, int height) {
		super(context, resId, width, height, true);

		mContext = context;
	}

	public ListPopupWindow() {
		super(null, 0, 0, 0);
	}

	@Override
	public void initView() {
		lv = (ListView) findViewById(R.id.ultimate_lv);
	}

	@Override
	public void initEvent() {
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mItemClick != null) {
			// Passing which lets one OnItemClickListener serve several popups and tell them apart;
			// clicks are dropped while no ListPopupClickListener is set.
			mItemClick.listener.onPopupListItemClick(this, parent, view, position, id, mItemClick.which);
		}
	}

	public void setOnItemClickListener(ListPopupClickListener listener) {
		mItemClick = listener;
	}
	
	/**
	 * 设置列表项的数据绑定监听器
	 * @param listener
	 */
	public void registerListDataSetObserver(ListPopupDataSetObserver listener) {
		mDataObserver = listener;
	}

	private class ListPopupAdapter extends CommonAdapter {
		public ListPopupAdapter(Context context, List datum, int resItemId) {
			super(context, datum, resItemId);
		}

		@Override
		public void convert(Object map, Holder holder, int position) {
			if (mDataObserver != null) {
				mDataObserver.onDataChange(map, holder, position);
			}
		}
	}

	public void setDatum(List<Map<String, Object>> datum, int itemId) {
		// A null list leaves any existing adapter in place; a non-null list always replaces it
		// with a new adapter.
		if (datum != null) {
			lv.setAdapter(new ListPopupAdapter(mContext, datum, itemId));
		}
	}

	public ListView getListView() {
		return lv;
	}
	
	public static interface ListPopupDataSetObserver {
		void onDataChange(Object map, Holder holder, int position);
	}
	
	public static interface OnItemClickListener {
		void onPopupListItemClick(ListPopupWindow popup, AdapterView<?> parent, View view, int position, long id, int which);
	}
	
	/**
	 * Non-static inner class, so constructing one needs an enclosing ListPopupWindow instance.
	 */
	public class ListPopupClickListener {
		OnItemClickListener		listener;
		int						which;

		public ListPopupClickListener(OnItemClickListener listener, int which) {
			this.listener = listener;
			this.which = which;
		}
	}
}

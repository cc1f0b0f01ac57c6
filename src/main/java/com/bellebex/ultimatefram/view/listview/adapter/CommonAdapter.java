/*
 * Base ListView adapter that keeps its rows in the caller's list and turns each row into a view
 * through a Holder from UltimateHolder, leaving the binding to convert in subclasses. Every
 * mutator edits that same list and then calls notifyDataSetChanged. The list must therefore be
 * mutable, and changes also show through the caller's own reference.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick and easy use ListView Adapter
 *
 *
 * @param <T>
 *            Data Type
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	/** data source */
	private final List<T> mDatum;

	/** res ID */
	private final int mResItemID;

	/** layout inflater */
	private final LayoutInflater mInflater;

	/** construction */
	public CommonAdapter(Context context, List<T> datum, final int resItemID) {
		mDatum = datum;
		mResItemID = resItemID;
		WeakReference<Context> wr = new WeakReference<Context>(context);
		mInflater = LayoutInflater.from(wr.get());
	}

	@Override
	public int getCount() {
		return UltimateUtils.isListEmpty(mDatum) ? 0 : mDatum.size();
	}

	@Override
	public T getItem(int position) {
		// Positions wrap with modulo: with 5 items, position 7 returns item 2. When the list is
		// empty, this returns null instead of throwing.
		return UltimateUtils.isListEmpty(mDatum) ? null : mDatum.get(position % mDatum.size());
	}

	/**
	 * reset data
	 *
	 * @param data
	 *            the new data
	 */
	public void resetData(List<T> data) {
		// Copying first keeps resetData(getDatum()) working; without the copy, clear would empty
		// the very list about to be added back. A null argument only clears the data.
		List<T> copy = data == null ? null : new ArrayList<T>(data);
		// clear already notifies once; the notify below follows the refill.
		clear();
		if (copy != null) {
			mDatum.addAll(copy);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mDatum.clear();
		notifyDataSetChanged();
	}

	public void addDatum(T data) {
		mDatum.add(data);
		notifyDataSetChanged();
	}

	/**
	 * 添加数据到数据集
	 *
	 * @param location
	 *            添加到数据集的位置
	 * @param data
	 *            添加的数据
	 */
	public void addDatum(int location, T data) {
		mDatum.add(location, data);
		notifyDataSetChanged();
	}

	public void addAllDatum(List<T> data) {
		addAllDatum(data, false);
	}

	/**
	 * 添加数据集合到数据源中
	 *
	 * @param location
	 *            插入的位置
	 * @param data
	 *            数据集合
	 */
	public void addAllDatum(int location, List<T> data) {
		mDatum.addAll(location, data);
		notifyDataSetChanged();
	}

	public void addAllDatum(List<T> data, boolean isClean) {
		// A null list changes nothing, even when isClean asks for a clear.
		if (data != null) {
			if (isClean) {
				clear();
			}
			mDatum.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * 移除一个item
	 *
	 * @param position
	 *            注意会越界
	 */
	public void itemRemove(int position) {
		mDatum.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 替换一个item
	 *
	 * @param position
	 *            需要替换的位置
	 * @param data
	 *            新的数据
	 */
	public void itemChange(int position, T data) {
		// Removing then inserting at the same index keeps the row in its place. An out-of-range
		// index throws from remove before anything is inserted.
		itemRemove(position);
		addDatum(position, data);
	}

	public List<T> getDatum() {
		return mDatum;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes when rows are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// UltimateHolder supplies the holder from convertView and the item layout. Since ListView
		// reuses row views, convert must set every field it uses.
		Holder viewHolder = getViewHolder(convertView, parent, mResItemID);
		convert(getItem(position), viewHolder, position);
		return viewHolder.getContentView();
	}

	protected abstract void convert(Object data, Holder holder, int position);

	protected int getItemResId() {
		return mResItemID;
	}

	protected Holder getViewHolder(View convertView, ViewGroup parent, int resItemID) {
		return UltimateHolder.getHolder(mInflater, convertView, parent, resItemID, this);
	}

	/**
	 * 得到已存在的holder
	 *
	 * @param convertView
	 * @return
	 */
	protected Holder getViewHolder(View convertView) {
		return UltimateHolder.getHolder(convertView, this);
	}
}

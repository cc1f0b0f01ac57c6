/*
 * Base adapter for an ExpandableListView whose groups are a list and whose children are lists
 * stored in a map keyed by group position. Group and child rows are bound through UltimateHolder
 * with separate layouts, and convertGroup and convertChild are left to subclasses. The adapter
 * edits the caller's list and map directly, so both must be mutable, and each group's children
 * must sit under that group's index.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quick and easy use Expand ListView Adapter
 *
 *
 * @param <T>
 *            Data Type
 */
public abstract class CommonExpandAdapter<T> extends BaseExpandableListAdapter {

	/** data source root */
	private final List<T> mGroupDatum;
	/** data source child */
	private final Map<Integer, List<T>> mChildDatum;

	/** groupItemResId */
	private final int mGroupResId;

	/** childItemResId */
	private final int mChildResId;

	/** layout inflater */
	protected final LayoutInflater mInflater;

	/** context */
	protected final Context mContext;

	public CommonExpandAdapter(Context context, List<T> groupDatum, Map<Integer, List<T>> childDatum,
			final int groupResId, final int childResId) {
		mContext = context;
		mGroupDatum = groupDatum;
		mChildDatum = childDatum;
		mGroupResId = groupResId;
		mChildResId = childResId;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return mGroupDatum.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no map entry counts 0 children. Groups added through addGroupDatum without
		// a child list therefore show nothing under them.
		return mChildDatum.get(groupPosition) == null ? 0 : mChildDatum.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupDatum.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Requires an entry for groupPosition; a missing key gives a NullPointerException here.
		return mChildDatum.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the child's index, so children at the same index in different
		// groups share an id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		UltimateHolder holder = getViewHolder(convertView, parent, mGroupResId);
		convertGroup(getGroup(groupPosition), holder, groupPosition, isExpanded);
		return holder.getContentView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		UltimateHolder holder = getViewHolder(convertView, parent, mChildResId);
		convertChild(getChild(groupPosition, childPosition), holder, groupPosition, childPosition, isLastChild);
		return holder.getContentView();
	}

	/**
	 * reset data
	 *
	 * @param groupDatum
	 *            the new group data
	 * @param childDatum
	 *            the new child data
	 */
	public void resetData(List<T> groupDatum, Map<Integer, List<T>> childDatum) {
		// Both inputs are copied before clearing, so passing the adapter's own list or map back in
		// still works. A null argument leaves that side empty.
		List<T> groups = groupDatum == null ? null : new ArrayList<T>(groupDatum);
		Map<Integer, List<T>> children = childDatum == null ? null : new HashMap<Integer, List<T>>(childDatum);
		mGroupDatum.clear();
		mChildDatum.clear();
		if (groups != null) {
			mGroupDatum.addAll(groups);
		}
		if (children != null) {
			mChildDatum.putAll(children);
		}
		notifyDataSetChanged();
	}

	public void addChildDatum(List<T> data) {
		// The key is size() of the child map, so this adds a list after keys 0..n-1;
		// on an empty map the key is 0.
		mChildDatum.put(mChildDatum.size(), data);
		notifyDataSetChanged();
	}

	public void addGroupDatum(T data) {
		// This adds a group only; its children must be added separately under the matching index.
		mGroupDatum.add(data);
		notifyDataSetChanged();
	}

	private UltimateHolder getViewHolder(View convertView, ViewGroup parent, int resId) {
		// No adapter is passed to UltimateHolder, whereas CommonAdapter passes itself.
		return UltimateHolder.getHolder(mInflater, convertView, parent, resId, null);
	}

	protected abstract void convertGroup(Object data, UltimateHolder holder, int groupPosition, boolean isExpanded);

	protected abstract void convertChild(Object data, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild);
}

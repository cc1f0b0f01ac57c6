/*
 * Hosts a StickyListHeadersListView inside the frame and forwards list operations to it: adapter,
 * header and footer views, empty view and click listeners. The list is created in the constructor
 * through the overridable buildStickyHeaderListView, sized to fill the frame and added as a child,
 * and every other method relies on that having run. Only the most recently added header and footer
 * are remembered for the getters.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReloadStickyHeaderListView extends CompatPtrFrame {

	private StickyListHeadersListView mLv;
	private View mCurrentHeaderView;
	private View mCurrentFooterView;

	public ReloadStickyHeaderListView(Context context) {
		this(context, null);
	}

	public ReloadStickyHeaderListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// This runs from the constructor, so an override executes before the subclass constructor
		// body and must not depend on fields that the subclass initialises there.
		mLv = buildStickyHeaderListView();
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mLv);
	}

	protected StickyListHeadersListView buildStickyHeaderListView() {
		return new StickyListHeadersListView(getContext());
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mLv.setAdapter(adapter);
	}

	public StickyListHeadersListView getStickyHeaderListView() {
		return mLv;
	}

	public void addHeaderView(View view) {
		// Only the last added header is kept. removeHeaderView does not touch this field, so
		// getListHeaderView keeps returning the view even after it is removed.
		mCurrentHeaderView = view;
		mLv.addHeaderView(mCurrentHeaderView);
	}

	public void addFooterView(View view) {
		mCurrentFooterView = view;
		mLv.addFooterView(mCurrentFooterView);
	}

	public void removeHeaderView(View view) {
		mLv.removeHeaderView(view);
	}

	public void removeFooterView(View view) {
		mLv.removeFooterView(view);
	}

	public View getEmptyView() {
		return mLv.getEmptyView();
	}

	public void setEmptyView(int emptyViewRes) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Inflating with this frame as root, but not attached, gives the view parsed layout
		// params; the next call overwrites those params with the frame's own.
		View emptyView = mInflater.inflate(emptyViewRes, this, false);
		setEmptyView(emptyView);
	}

	public void setEmptyView(View emptyView) {
		// This frame must already be attached to a ViewGroup parent. The empty view is added there
		// as a sibling with the frame's own layout params, so it occupies the same place as the
		// list.
		ViewGroup parent = (ViewGroup) getParent();
		emptyView.setLayoutParams(getLayoutParams());
		parent.addView(emptyView);
		mLv.setEmptyView(emptyView);
	}

	public View getListHeaderView() {
		return mCurrentHeaderView;
	}

	public View getListFooterView() {
		return mCurrentFooterView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mLv.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mLv.setOnItemLongClickListener(listener);
	}

	public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
		mLv.setOnHeaderClickListener(listener);
	}
}

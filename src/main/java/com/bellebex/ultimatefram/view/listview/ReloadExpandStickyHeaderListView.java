/*
 * Swaps the sticky-header list that the parent frame builds for an expandable one, and exposes it
 * with that narrower type. The parent constructor calls buildStickyHeaderListView, so mLv is
 * filled in before this class's constructor body runs. Because the field has no initializer, Java
 * does not reset that value afterwards.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReloadExpandStickyHeaderListView extends ReloadStickyHeaderListView {

	private ExpandableStickyListHeadersListView mLv;

	public ReloadExpandStickyHeaderListView(Context context) {
		this(context, null);
	}

	public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected StickyListHeadersListView buildStickyHeaderListView() {
		mLv = new ExpandableStickyListHeadersListView(getContext());
		return mLv;
	}

	@Override
	public ExpandableStickyListHeadersListView getStickyHeaderListView() {
		return mLv;
	}

	public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor animExecutor) {
		mLv.setAnimExecutor(animExecutor);
	}

}

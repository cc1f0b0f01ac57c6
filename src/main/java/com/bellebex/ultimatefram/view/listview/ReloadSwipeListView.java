/*
 * Replaces the inner list of ReloadListView with a SwipeMenuListView. Each added method forwards a
 * swipe-menu call to that list: the listeners, the menu creator, opening or closing a row's menu,
 * and turning swipe off for given rows.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

public class ReloadSwipeListView extends ReloadListView {

	private SwipeMenuListView mLv;

	public ReloadSwipeListView(Context context) {
		this(context, null);
	}

	public ReloadSwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		// mLv is set only here, so every forwarding method below needs the base class to have
		// built the list first. The field has no initializer, so a value set while a superclass
		// constructor runs is kept.
		mLv = new SwipeMenuListView(getContext());
		return mLv;
	}

	@Override
	public SwipeMenuListView getAbsListView() {
		return (SwipeMenuListView) super.getAbsListView();
	}

	public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
		mLv.setOnMenuItemClickListener(listener);
	}

	public void setMenuCreator(SwipeMenuCreator swipeMenuCreator) {
		mLv.setMenuCreator(swipeMenuCreator);
	}

	public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener listener) {
		mLv.setOnSwipeListener(listener);
	}

	public void smoothOpenMenu(int position) {
		mLv.smoothOpenMenu(position);
	}

	public void smoothCloseMenu(int position) {
		mLv.smoothCloseMenu(position);
	}

	/**
	 * The varargs positions reach SwipeMenuListView as a single int array.
	 */
	public void setItemUnableSwipe(int... position) {
		mLv.setItemUnableSwipe(position);
	}

}

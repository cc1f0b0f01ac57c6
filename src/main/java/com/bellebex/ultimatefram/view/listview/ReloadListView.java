/*
 * Builds a plain ListView as the inner list and applies ListView-specific XML attributes to it:
 * padding, divider, divider height and scrollbars. The base class drives building and initialising
 * through buildAbsListView and initReloadAbsListView. The divider setters forward straight to the
 * built list.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;

public class ReloadListView extends ReloadAbsListView {

	private ListView mLv;

	public ReloadListView(Context context) {
		this(context, null);
	}

	public ReloadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new ListView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
		Context context = getContext();

		mLv = getAbsListView();
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReloadListView);
		// Each side falls back to android:padding, which itself defaults to 0. For example,
		// padding=8px with paddingLeft=16px gives left 16, top 8, right 8, bottom 8.
		int padding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_padding, 0);
		final int leftPadding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingLeft,
				padding);
		final int topPadding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingTop, padding);
		final int rightPadding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingRight,
				padding);
		final int bottomPadding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingBottom,
				padding);

		if (a.hasValue(R.styleable.ReloadListView_android_divider)) {
			Drawable divider = a.getDrawable(R.styleable.ReloadListView_android_divider);
			mLv.setDivider(divider);
		}

		// This branch runs only when the attribute is present, so an absent divider height leaves
		// the list's own value untouched.
		if (a.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
			int dividerHeight = a.getDimensionPixelSize(R.styleable.ReloadListView_android_dividerHeight, 1);
			mLv.setDividerHeight(dividerHeight);
		}

		// Padding goes on the inner list, not on this frame. It is applied even when no padding
		// attribute exists, which gives zero on all sides.
		mLv.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

		// The value is a flag set, so each direction is tested by its own bit. When the attribute
		// is absent, both scrollbar settings keep the list's defaults.
		if (a.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
			int scrollbar = a.getInt(R.styleable.ReloadListView_android_scrollbars,
					SCROLLBARS_VERTICAL);

			mLv.setVerticalScrollBarEnabled((scrollbar & SCROLLBARS_VERTICAL) != 0);
			mLv.setHorizontalScrollBarEnabled((scrollbar & SCROLLBARS_HORIZONTAL) != 0);
		}

		// The TypedArray must be recycled after the last read; no attribute may be read from it
		// past this point.
		a.recycle();
	}

	public void setDividerHeight(int dividerHeight) {
		mLv.setDividerHeight(dividerHeight);
	}

	public void setDivider(Drawable divider) {
		mLv.setDivider(divider);
	}

	@Override
	public ListView getAbsListView() {
		return (ListView) super.getAbsListView();
	}
}

package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Custom StickyHeaderGridView, Support for the refresh, the load function
 */
public class ReloadStickyHeaderGridView extends ReloadGridView {

    public ReloadStickyHeaderGridView(Context context) {
        this(context, null);
    }

    public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadStickyHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        // Builds a StickyHeaderGridView instead, so the cast in setOnHeaderItemClickListener
        // holds.
        mGv = new StickyHeaderGridView(getContext());
        return mGv;
    }

    /**
     * Set the listener called when an item at the header was clicked
     *
     * @param l The HeaderClickListener will be invoked.
     */
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener l) {
        ((StickyHeaderGridView) mGv).setOnHeaderClickListener(l);
    }
}

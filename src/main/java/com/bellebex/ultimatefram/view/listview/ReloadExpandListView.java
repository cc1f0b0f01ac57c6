/*
 * Supplies an ExpandableListView as the hosted list and exposes its group indicator, child divider
 * and expandable adapter.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * 扩展ExpandListView
 */
public class ReloadExpandListView extends ReloadListView {
    /**
     * Has no initializer, so the value set in buildAbsListView during the superclass constructor
     * survives; an initializer would reset it to null afterwards.
     */
    private ExpandableListView mLv;

    public ReloadExpandListView(Context context) {
        this(context, null);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        mLv = new ExpandableListView(getContext());
        return mLv;
    }

    public void setGroupIndicator(Drawable groupIndicator) {
        mLv.setGroupIndicator(groupIndicator);
    }

    public void setChildDivider(Drawable childDivider) {
        mLv.setChildDivider(childDivider);
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        mLv.setAdapter(adapter);
    }

    /**
     * Plain list adapters are rejected; use the ExpandableListAdapter overload.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        throw new UnsupportedOperationException("please set ExpandableListAdapter");
    }

    /**
     * Narrows the return type, so callers get the ExpandableListView without a cast.
     */
    @Override
    public ExpandableListView getAbsListView() {
        return mLv;
    }
}

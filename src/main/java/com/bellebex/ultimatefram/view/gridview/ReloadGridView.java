/*
 * Grid version of ReloadAbsListView: it supplies a HeaderGridView as the inner list and applies
 * the padding, scrollbar and column attributes from XML to that inner grid. The spacing setters
 * take dp values.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

/**
 * Custom Grid View, Support for the refresh, the load function
 */
public class ReloadGridView extends ReloadAbsListView {
    /**
     * Set in buildAbsListView; initReloadAbsListView and the setters all act on it.
     */
    protected GridView mGv;

    public ReloadGridView(Context context) {
        this(context, null);
    }

    public ReloadGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        mGv = new HeaderGridView(getContext());
        return mGv;
    }

    @Override
    protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
        // Padding goes to the inner grid. Each side falls back to android:padding, then to 0. For
        // example, padding 8px and paddingTop 2px give left 8, top 2, right 8, bottom 8.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReloadGridView);
        int padding = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_padding, 0);
        int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingLeft, padding);
        int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingTop, padding);
        int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingRight, padding);
        int paddingBottom = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingBottom, padding);
        mGv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Scrollbars change only when the attribute is present; its flags are tested as a bitmask.
        if (a.hasValue(R.styleable.ReloadGridView_android_scrollbars)) {
            int sb = a.getInt(R.styleable.ReloadGridView_android_scrollbars, SCROLLBARS_VERTICAL);
            mGv.setVerticalScrollBarEnabled((sb & SCROLLBARS_VERTICAL) != 0);
            mGv.setHorizontalScrollBarEnabled((sb & SCROLLBARS_HORIZONTAL) != 0);
        }
        // With no numColumns attribute, the grid shows one column.
        setNumColumns(a.getInt(R.styleable.ReloadGridView_android_numColumns, 1));
        a.recycle();
    }



    /**
     * Set the number of columns
     *
     * @param numColumns
     */
    public void setNumColumns(int numColumns) {
        mGv.setNumColumns(numColumns);
    }

    /**
     * Set the vertical spacing
     *
     * @param verticalSpacing
     */
    public void setVerticalSpacing(int verticalSpacing) {
        // The dp value is converted to pixels and truncated to an int.
        mGv.setVerticalSpacing((int) ScreenInfo.dip2Px(verticalSpacing));
    }

    /**
     * Set the horizontal spacing
     *
     * @param horizontalSpacing
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mGv.setHorizontalSpacing((int) ScreenInfo.dip2Px(horizontalSpacing));
    }
}

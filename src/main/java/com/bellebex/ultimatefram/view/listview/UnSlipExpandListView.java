package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures all its groups and children, so it never scrolls itself; for
 * use inside scrolling parents or list rows.
 */
public class UnSlipExpandListView extends ExpandableListView {

    public UnSlipExpandListView(Context context) {
        super(context);
    }

    public UnSlipExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the list measure every visible group and child. The >> 2
        // keeps the size clear of the two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

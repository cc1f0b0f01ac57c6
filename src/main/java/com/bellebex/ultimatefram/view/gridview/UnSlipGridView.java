package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it never scrolls itself; for use inside scrolling
 * parents or as a pager page.
 */
public class UnSlipGridView extends GridView {

    public UnSlipGridView(Context context) {
        super(context);
    }

    public UnSlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes GridView measure every row to find its height. The >> 2
        // keeps the size clear of the two mode bits in a measure spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all its rows, so it never scrolls itself; for use inside scrolling
 * parents such as a list header.
 */
public class UnSlipListView extends ListView {

    public UnSlipListView(Context context) {
        super(context);
    }

    public UnSlipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can carry; AT_MOST with it lets every row be measured at full height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * PaginationView that can be sent back to the start of its top page.
 */
public class PaginationView1 extends PaginationView {

    public PaginationView1(Context context) {
        super(context);
    }

    public PaginationView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls the top page to its start and, if the bottom page is shown, slides back to the top
     * page.
     */
    public void goTop() {
        View top = getChildAt(0);
        // Only a ScrollView first page is reset; any other view keeps its scroll.
        if (top instanceof ScrollView) {
            top.scrollTo(0, 0);
        }
        // The page changes only when the top page is not already current.
        if (mCurrentViewIndex != 0) {
            setCurrentPagination(ScrollState.SCROLL_STATE_TOP);
        }
    }
}

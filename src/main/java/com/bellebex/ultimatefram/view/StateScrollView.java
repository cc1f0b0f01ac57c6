/*
 * Forwards each scroll position change of a ScrollView to one optional listener, passing the new
 * and old offsets.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position change.
 */
public class StateScrollView extends ScrollView {
    private OnScrollListener mListener;

    public StateScrollView(Context context) {
        super(context);
    }

    public StateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener is called after the view has handled the
        // change; with no listener, the change is handled as usual.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}

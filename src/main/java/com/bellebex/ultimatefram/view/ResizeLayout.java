package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports each change of its bounds, so callers can tell when the soft keyboard
 * shows (the bottom moves up) or hides (it moves down).
 */
public class ResizeLayout extends LinearLayout {
    private OnResizeListener mListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass runs first, so children are laid out before the listener sees the new
        // bounds.
        super.onLayout(changed, l, t, r, b);
        // Only the new bounds are passed. To detect the keyboard, callers must keep the previous
        // bottom and compare against it.
        if (changed && mListener != null) {
            mListener.OnResize(l, t, r, b);
        }
    }

    public interface OnResizeListener {
        void OnResize(int l, int t, int r, int b);
    }
}

/*
 * A TextView whose constructors all pass straight to TextView. Only setTextSize(float) is changed:
 * the value is treated as a design size and converted to pixels through Compatible.
 */
package com.bellebex.ultimatefram.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;

/**
 * decription: TextView whose setTextSize(float) takes a design size (1920 design height) and
 * converts it through {@link Compatible#compatTextSize(float)}.
 */
public class CompatTextView extends TextView {

    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public CompatTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void setTextSize(float size) {
        // Instead of the usual sp value, the size is converted by compatTextSize and applied as
        // raw pixels. This is how a SwipeMenuItem title size of 50 reaches the screen.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
    }
}

// Stand-in for the BQMM emoji SDK's inline sticker span: shows the given drawable.
package com.melink.bqmmsdk.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class AnimatedImageSpan extends DynamicDrawableSpan {
    private final Drawable drawable;

    public AnimatedImageSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}

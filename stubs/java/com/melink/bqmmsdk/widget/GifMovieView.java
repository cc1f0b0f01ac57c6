// Stand-in for the BQMM emoji SDK's GIF sticker view: a plain view (no stickers are served).
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifMovieView extends View {
    public GifMovieView(Context context) {
        super(context);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResourceByUri(String uri) {
    }

    public void setResource(String resource) {
    }
}

// Stand-in for the BQMM emoji SDK's input field: a plain EditText.
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BQMMEditView extends EditText {
    public BQMMEditView(Context context) {
        super(context);
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BQMMEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sticker size in the text; no stickers are shown here. */
    public void setBQMMEditViewEmojiSize(int unit, int size) {
    }
}

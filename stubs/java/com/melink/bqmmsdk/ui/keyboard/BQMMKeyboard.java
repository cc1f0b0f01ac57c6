// Stand-in for the BQMM emoji SDK's sticker keyboard: an empty panel.
package com.melink.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BQMMKeyboard extends LinearLayout {
    public BQMMKeyboard(Context context) {
        super(context);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

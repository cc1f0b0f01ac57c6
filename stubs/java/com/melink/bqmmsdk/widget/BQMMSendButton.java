// Stand-in for the BQMM emoji SDK's send button: a plain TextView that BQMM.setSendButton wires up.
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BQMMSendButton extends TextView {
    public BQMMSendButton(Context context) {
        super(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

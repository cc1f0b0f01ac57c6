/*
 * Chat input box built on the emoticon SDK's edit view; its one constructor takes attributes, as
 * layout inflation needs.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melink.bqmmsdk.widget.BQMMEditView;

/**
 * 聊天输入框（表情输入由表情SDK的输入框提供）
 */
public class PasteEditText extends BQMMEditView {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

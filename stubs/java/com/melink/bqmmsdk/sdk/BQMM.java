// Stand-in for the BQMM emoji SDK: no sticker packages (the keyboard offers plain emoji); the send button sends the edit view's plain text.
package com.melink.bqmmsdk.sdk;

import android.content.Context;
import android.view.View;

import com.melink.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.melink.bqmmsdk.widget.BQMMEditView;
import com.melink.bqmmsdk.widget.BQMMSendButton;

import java.util.ArrayList;
import java.util.List;

public class BQMM {
    private static final BQMM INSTANCE = new BQMM();

    private BQMMEditView editView;
    private IBqmmSendMessageListener sendMsgListener;

    public static BQMM getInstance() {
        return INSTANCE;
    }

    public void setEditView(BQMMEditView editView) {
        this.editView = editView;
    }

    /** The keyboard holds plain emoji only; they go into the edit view set before. */
    public void setKeyboard(BQMMKeyboard keyboard) {
        keyboard.setEditView(editView);
    }

    public void setSendButton(BQMMSendButton sendButton) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editView == null || sendMsgListener == null || editView.getText().length() == 0) {
                    return;
                }
                List<Object> message = new ArrayList<>();
                message.add(editView.getText().toString());
                sendMsgListener.onSendMixedMessage(message, false);
            }
        });
    }

    /** No sticker packages to load. */
    public void load() {
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        sendMsgListener = listener;
    }

    /** No sticker is known, so the answer is an empty list. */
    public void fetchBigEmojiByCodeList(Context context, List<String> codes, IFetchEmojisByCodeListCallback callback) {
        callback.onSuccess(new ArrayList<>());
    }

    public void fetchSmallEmojiByCodeList(Context context, List<String> codes, IFetchEmojisByCodeListCallback callback) {
        callback.onSuccess(new ArrayList<>());
    }
}

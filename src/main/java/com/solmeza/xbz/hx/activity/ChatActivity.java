/*
 * Reads the title, chat type, receiver and receiver photo extras, keeps the receiver for
 * getReceiverName, and starts a ChatFrag that gets all four values under the same keys.
 */
package com.solmeza.xbz.hx.activity;

import android.os.Bundle;

import com.solmeza.xbz.common.BaseActivity;
import com.solmeza.xbz.neighbor.friends.ChatFrag;

import java.util.Map;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity{

    public    static final String TITLE = "s_title";
    public    static final String CHAT_TYPE = "i_chatType";
    public    static final String RECEIVER = "s_receiver";
    public    static final String RECEIVER_PHOTO = "s_receiver_photo";
    private   String mReceiver;
    public    static final int CHATTYPE_SINGLE = 1;
    public    static final int CHATTYPE_GROUP = 2;
    public    static final int CHATTYPE_CHATROOM = 3;

    public ChatActivity() {

    }

    public String getReceiverName() {
        return mReceiver;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> datas = getExtras(TITLE, CHAT_TYPE, RECEIVER, RECEIVER_PHOTO);
        // The receiver extra must be present, because toString is called on it directly.
        // getReceiverName returns null until this line has run.
        mReceiver = datas.get(RECEIVER).toString();
        startFragment(new ChatFrag().setArgument(new String[]{TITLE, CHAT_TYPE, RECEIVER, RECEIVER_PHOTO},
                new Object[]{datas.get(TITLE), datas.get(CHAT_TYPE), datas.get(RECEIVER), datas.get(RECEIVER_PHOTO)}));
    }
}

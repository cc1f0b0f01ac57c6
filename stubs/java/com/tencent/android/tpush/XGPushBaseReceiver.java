// Stand-in for the Tencent XG push SDK's receiver: a broadcast with ACTION_PUSH_MESSAGE becomes onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    /** Extras: "title", "content", "custom_content". */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only pass-through messages reach a callback here, while the XG SDK's receiver also
        // delivers registration, tag and notification results to the methods below.
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}

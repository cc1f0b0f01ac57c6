// Stand-in for the Tencent XG push SDK's registration: answers with a generated device token.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        synchronized (XGPushConfig.class) {
            if (XGPushConfig.token == null) {
                XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
            }
        }
        callback.onSuccess(XGPushConfig.token, 0);
    }
}

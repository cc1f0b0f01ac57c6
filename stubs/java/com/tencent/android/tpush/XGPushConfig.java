// Stand-in for the Tencent XG push SDK's settings: holds the token registerPush handed out.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static String token;

    /** The token of this device, null before registerPush. */
    public static String getToken(Context context) {
        return token;
    }
}

// Stand-in for the Tencent XG push SDK's registration result.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }
}

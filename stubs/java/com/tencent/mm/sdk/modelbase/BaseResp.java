// Stand-in for the old WeChat SDK's base response.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}

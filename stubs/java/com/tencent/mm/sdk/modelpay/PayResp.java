// Stand-in for the old WeChat SDK's pay response.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    static final int TYPE_PAY = 5;

    public String prepayId;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}

// Stand-in for the Baidu map SDK's BaiduMapNavigation: answers that no Baidu Map app is installed.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed");
    }
}

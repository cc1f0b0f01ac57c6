// Stand-in for the Baidu navigation SDK's BaiduNaviManager.
package com.baidu.navisdk.adapter;

public class BaiduNaviManager {

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void uninit() {
    }
}

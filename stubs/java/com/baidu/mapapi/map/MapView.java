// Stand-in for the Baidu map SDK's MapView: a plain empty view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

// Stand-in for the Baidu map SDK's BaiduMap: takes markers and status, draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Every method ignores its argument, so nothing is drawn and clicks never reach the listener.
 */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    BaiduMap() {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(MarkerOptions options) {
    }

    public void clear() {
    }
}

// Stand-in for the Baidu map SDK's MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Each setter ignores its value and returns the same instance.
 */
public class MarkerOptions {

    public enum MarkerAnimateType {
        grow
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }
}

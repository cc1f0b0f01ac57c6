// Stand-in for the Baidu map SDK's CoordinateConverter: the stand-in map uses the coordinates as given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        COMMON
    }

    private LatLng mCoord;

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        return mCoord;
    }
}

// Stand-in for the Baidu map SDK's MapPoi.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds the point and name as given.
 */
public class MapPoi {

    private final LatLng mPosition;
    private final String mName;

    MapPoi(LatLng position, String name) {
        mPosition = position;
        mName = name;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getName() {
        return mName;
    }
}

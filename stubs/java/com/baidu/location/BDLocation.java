// Stand-in for the Baidu location SDK's BDLocation: a fixed place.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Only the coordinates and address vary; the time is when the object was made, and radius, speed,
 * satellites and type are fixed.
 */
public class BDLocation {

    /** Location type of a network fix. */
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;
    private final String mTime;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
        mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return TYPE_NETWORK_LOCATION;
    }

    public float getRadius() {
        return 30f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }
}

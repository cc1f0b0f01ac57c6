/*
 * Wraps the Baidu location SDK. The constructor initialises the SDK and posts a toast if
 * coarse-location permission is missing, and registerLocationListener builds high-accuracy
 * options, creates the client, registers this object and starts locating. Each fix from the SDK
 * arrives in onReceiveLocation, which stores it and passes it to the single listener only when the
 * coordinates change. The getters read that stored fix, and stopping, starting and span changes
 * act on the client made at registration.
 */
package com.bellebex.ultimatefram.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.bellebex.ultimatefram.app.UltimateService;

@SuppressWarnings("unused")
public class BaiduLocationHelper implements BDLocationListener {

    /**
     * Interval for continuous location requests in milliseconds: 30 * 1000 = 30000, which is 30
     * seconds.
     */
    public static final int DEFAULT_SCAN_SPAN = 30 * 1000;

    /**
     * Null until registerLocationListener runs; locationStart and locationStop do nothing while it
     * is null, but unregisterLocationListener and setLocationScanSpan use it and mOption directly,
     * so they need registration first.
     */
    private LocationClient            mClient;
    private LocationClientOption      mOption;

    /**
     * Latest fix passed to the listener; every getter below reads it, so they throw
     * NullPointerException until the first fix has been passed on.
     */
    private BDLocation               mLastLocation;

    private OnReceiveLocationListener mReceiveListener;

    private final Context mContext;


    @SuppressWarnings("MissingPermission")
    public BaiduLocationHelper(Context context) {
        mContext = context;
        SDKInitializer.initialize(context);

        // 没有定位权限时提示用户开启
        if (!UltimateService.checkSelfHasPermissionIfNeed(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "请开启定位权限!", null), MessageHandler.WHAT_TOAST);
        }
    }

    @SuppressWarnings("MissingPermission")
    public BaiduLocationHelper registerLocationListener(OnReceiveLocationListener listener) {
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回的定位结果坐标系
        mOption.setCoorType("gcj02");
        // 设置发起连续定位请求的间隔
        mOption.setScanSpan(DEFAULT_SCAN_SPAN);
        // 设置需要地址信息
        mOption.setIsNeedAddress(true);
        mOption.setNeedDeviceDirect(true);

        mClient = new LocationClient(mContext, mOption);
        mReceiveListener = listener;
        mClient.registerLocationListener(this);
        // Locating starts at once, so fixes may arrive any time after this returns; locationStart
        // skips start when the client is already running.
        locationStart();
        return this;
    }

    public void unregisterLocationListener() {
        mClient.unRegisterLocationListener(this);
    }

    public void locationStart() {
        if (mClient != null && !mClient.isStarted()) {
            mClient.start();
        }
    }

    public void locationStop() {
        if (mClient != null) {
            mClient.stop();
        }
    }

    /**
     * The receiver is registered on ctx for these two action strings, so it must later be
     * unregistered through that same context.
     */
    public void registerReceiver(Context ctx, BroadcastReceiver receiver) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        ctx.registerReceiver(receiver, iFilter);
    }

    /**
     * @see BDLocation#getTime()
     */
    public String getTime() {
        return mLastLocation.getTime();
    }

    /**
     * @see BDLocation#getLocType()
     */
    public int getLocType() {
        return mLastLocation.getLocType();
    }

    /**
     * @see BDLocation#getLatitude()
     */
    public double getLatitude() {
        return mLastLocation.getLatitude();
    }

    /**
     * @see BDLocation#getLongitude()
     */
    public double getLongitude() {
        return mLastLocation.getLongitude();
    }

    /**
     * @see BDLocation#getRadius()
     */
    public float getRadius() {
        return mLastLocation.getRadius();
    }

    /**
     * @see BDLocation#getSpeed()
     */
    public float getSpeed() {
        return mLastLocation.getSpeed();
    }

    /**
     * @see BDLocation#getSatelliteNumber()
     */
    public float getSatelliteNumber() {
        return mLastLocation.getSatelliteNumber();
    }

    /**
     * @see BDLocation#getAddrStr()
     */
    public String getAddrStr() {
        return mLastLocation.getAddrStr();
    }

    public interface OnReceiveLocationListener {
        void onReceiveLocation(BDLocation location);
    }

    /**
     * The span is in milliseconds, the same unit as DEFAULT_SCAN_SPAN.
     */
    public void setLocationScanSpan(int span) {
        // Changes the stored option object and passes it to the client again.
        mOption.setScanSpan(span);
        mClient.setLocOption(mOption);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Null fixes are dropped, and so is every fix while no listener is set; mLastLocation
        // stays unchanged in both cases.
        if (mReceiveListener == null || bdLocation == null) return;

        // Only an exact change in latitude or longitude counts, so a fix at the same coordinates
        // with a newer time or address is neither stored nor passed on, and getTime keeps
        // returning the older fix's time.
        if (mLastLocation == null ||
                mLastLocation.getLatitude() != bdLocation.getLatitude() ||
                mLastLocation.getLongitude() != bdLocation.getLongitude()) {
            mLastLocation = bdLocation;
            mReceiveListener.onReceiveLocation(bdLocation);
        }
    }
}

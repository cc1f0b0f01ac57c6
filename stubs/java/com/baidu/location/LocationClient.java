// Stand-in for the Baidu location SDK's LocationClient: reports one fixed place, set by the system properties baidu.location.lat, baidu.location.lng and baidu.location.addr.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores its options; each start posts one report to the main looper, which is skipped if stop
 * comes first, unlike the SDK, which can keep reporting at the scan span.
 */
public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    public LocationClient(Context context, LocationClientOption option) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Reports the place once, on the main thread.
     */
    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) return;
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("baidu.location.lat", "39.9087")),
                        Double.parseDouble(System.getProperty("baidu.location.lng", "116.3975")),
                        System.getProperty("baidu.location.addr", "北京市东城区东长安街"));
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}

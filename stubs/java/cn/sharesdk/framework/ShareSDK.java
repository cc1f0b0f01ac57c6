// Stand-in for ShareSDK's entry point.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes one Platform per name on first request, then reuses it; initSDK does nothing.
 */
public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /** Nothing to set up. */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            PLATFORMS.put(name, platform = new Platform(name));
        }
        return platform;
    }
}

/*
 * Alerts the user to a new chat message. It posts a notification only when no activity is
 * registered as foreground with DemoHXSDKHelper, and it vibrates in both cases. Vibration is
 * throttled by the time of the last alert.
 */
package com.solmeza.xbz.hx;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.util.CommonUtils;

/**
 * 新消息提醒：通知栏消息与振动
 */
public class HXNotifier {

    /**
     * A fixed id, so each new notification replaces the one already shown.
     */
    private static final int NOTIFY_ID = 341;
    private final Context appContext;
    /**
     * Starts at 0, so the first message always vibrates.
     */
    private long lastNotifiyTime;

    HXNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 应用在后台时在通知栏提示，否则只振动
     */
    public synchronized void onNewMsg(EMMessage message) {
        // The cast assumes the helper singleton is a DemoHXSDKHelper; any other subclass would
        // throw a ClassCastException here.
        if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).hasForegroundActivies()) {
            viberateAndPlayTone(message);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(message.getFrom())
                .setContentText(CommonUtils.getMessageDigest(message, appContext))
                .setAutoCancel(true);
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
        viberateAndPlayTone(message);
    }

    /**
     * 一秒内只提醒一次
     */
    public void viberateAndPlayTone(EMMessage message) {
        // A message within a second of the last alert is dropped; the time is updated only when
        // the phone actually vibrates.
        if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
            return;
        }
        lastNotifiyTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern alternates off and on times in milliseconds, starting with no delay, and
            // −1 plays it once without repeating.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
    }
}

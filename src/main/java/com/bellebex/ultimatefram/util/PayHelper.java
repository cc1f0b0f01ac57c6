/*
 * Starts Alipay and WeChat payments. aliPay runs the SDK's PayTask on a new thread and reads
 * resultStatus from the result text. It toasts on failure or cancel, then reports success to the
 * listener on the UI thread. wxPay reads the app id, partner id and key from string resources,
 * builds a PayReq with a fresh nonce and timestamp, and signs it with an upper-case MD5 hash. It
 * sends the request through a registered IWXAPI, and the answer arrives in a separate activity
 * that reads the static tag.
 */
package com.bellebex.ultimatefram.util;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Alipay and WeChat pay. The WeChat result reaches the app's wxapi.WXPayEntryActivity, which reads
 * {@link #tag}.
 */
@SuppressWarnings("unused")
public class PayHelper {

    /**
     * Extra info for the WeChat result screen, e.g. "integral/orderType[/orderId]", or null.
     */
    public static Object tag;

    /**
     * The parsed resultStatus is compared with these codes; any other value, including null,
     * counts as failure.
     */
    private static final String ALIPAY_SUCCESS = "9000";
    private static final String ALIPAY_CANCEL = "6001";

    public interface OnPayListener {
        void onPayFinish(boolean success);
    }

    /**
     * 0 Alipay, 1 WeChat, 2 cash on delivery.
     */
    public static String getPayType(int payType) {
        // Any value other than 1 or 2, negatives included, maps to ALIPAY.
        switch (payType) {
            case 1:
                return "WXPAY";
            case 2:
                return "OUTLINEPAY";
            default:
                return "ALIPAY";
        }
    }

    /**
     * Pays on a worker thread; the listener is called on the UI thread.
     *
     * @param isShowPayLoading whether Alipay shows its loading view
     */
    public static void aliPay(final Activity activity, final String payInfo, final boolean isShowPayLoading,
                              final OnPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow finishes, which is why this runs on a
                // new thread and not the caller's.
                String status = getAliResultStatus(new PayTask(activity).pay(payInfo, isShowPayLoading));
                final boolean success = ALIPAY_SUCCESS.equals(status);
                if (!success) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            ALIPAY_CANCEL.equals(status) ? "用户中途取消支付操作" : "支付失败", null),
                            MessageHandler.WHAT_TOAST);
                }
                // The listener runs on the UI thread so it can update views; for a failure, the
                // toast has already been queued at this point.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPayFinish(success);
                    }
                });
            }
        }).start();
    }

    /**
     * Result looks like "resultStatus={9000};memo={..};result={..}".
     */
    private static String getAliResultStatus(String result) {
        if (result == null) return null;
        String key = "resultStatus={";
        // Example: "resultStatus={6001};memo={..}" starts just after the key and ends at the first
        // '}', which gives "6001". A missing key or a missing closing brace gives null.
        int start = result.indexOf(key);
        if (start < 0) return null;
        start += key.length();
        int end = result.indexOf('}', start);
        return end < 0 ? null : result.substring(start, end);
    }

    /**
     * Builds and signs the pay request from the server's "prepayId"; WeChat answers through the
     * app's WXPayEntryActivity.
     */
    public static void wxPay(Context context, Map<String, Object> payInfo) {
        Map<String, Object> params = WXPayConstants.getWXPayParams();
        String appId = (String) params.get("wx_appID");
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = (String) params.get("wx_partnerID");
        req.prepayId = UltimateUtils.getString(payInfo.get("prepayId"));
        req.packageValue = "Sign=WXPay";
        // Gives 32 hex characters with the UUID dashes removed; each request gets a new nonce and
        // a timestamp in seconds.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Keys in ASCII order, then the API key.
        req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + params.get("wx_apiKey"));
        // The result is not returned here; it is delivered later to the entry activity.
        createWXAPI(context, appId).sendReq(req);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // Registration runs on every call, so each returned api is ready for sendReq.
        api.registerApp(appId);
        return api;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits (0x0a gives "0A"), so the 16-byte
                // digest yields a 32-character signature.
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            UltimateLogger.e("md5", e);
            // On failure, the error is logged and an empty signature is returned.
            return "";
        }
    }

    /**
     * WeChat pay settings, from the app's string resources wx_app_id, wx_partner_id and
     * wx_api_key ("" when absent).
     */
    public static class WXPayConstants {

        public static Map<String, Object> getWXPayParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("wx_appID", getSetting("wx_app_id"));
            params.put("wx_partnerID", getSetting("wx_partner_id"));
            params.put("wx_apiKey", getSetting("wx_api_key"));
            return params;
        }

        private static String getSetting(String name) {
            Context context = UltimateApplication.getAppContext();
            // With no application context yet, every setting reads as "".
            if (context == null) return "";
            // getIdentifier looks the string resource up by name at run time and returns 0 when
            // none exists, which this maps to "".
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? "" : context.getString(id);
        }
    }
}

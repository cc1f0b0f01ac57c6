// Stand-in for the old WeChat SDK's WXAPIFactory: a billing stand-in whose payments are cancelled unless a test sets them paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_PAY_RESULT = "wx_standin_pay_err_code";
    private static final String EXTRA_ERR_STR = "wx_standin_err_str";
    private static final String EXTRA_PREPAY_ID = "wx_standin_prepay_id";

    private static volatile boolean sPaid;

    /**
     * For tests only: makes the following payments succeed (true) or be cancelled (false).
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    /**
     * Answers a pay request the way WeChat does: it starts the app's wxapi.WXPayEntryActivity
     * with the result, which hands it to handleIntent.
     */
    private static class StandInApi implements IWXAPI {

        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) return false;
            boolean paid = sPaid;
            Intent intent = new Intent();
            intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
            // -2 is the WeChat SDK's user-cancel code, so every pay request here ends cancelled
            // unless setPaid(true) was called first.
            intent.putExtra(EXTRA_PAY_RESULT, paid ? 0 : -2);
            intent.putExtra(EXTRA_ERR_STR, paid ? "" : "用户取消");
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_PAY_RESULT)) return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_PAY_RESULT, -2);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}

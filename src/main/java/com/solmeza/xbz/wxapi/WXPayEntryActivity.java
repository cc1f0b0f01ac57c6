/*
 * Receives WeChat SDK callbacks and turns a payment result into a toast or a purchase-success
 * screen. initEvent creates the API with the app ID from PayHelper and passes it the launching
 * intent. onNewIntent does the same for later intents, so their responses also reach onResp.
 */
package com.solmeza.xbz.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.BaseActivity;
import com.solmeza.xbz.shopping.BuySuccessFrag;

public class WXPayEntryActivity extends BaseActivity
		implements
			IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {// 微信支付的回调
			if (resp.errCode == -2) {// 用户中途取消支付操作
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
						"用户中途取消支付操作", null), MessageHandler.WHAT_TOAST);
				finish();
			} else if (resp.errCode == 0) {// 支付成功
				// PayHelper.tag is shared static state. When it is null, only a generic success
				// toast is shown and the activity closes.
				if (PayHelper.tag == null) {
					MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
							getString(R.string.text_buy_success), null), MessageHandler.WHAT_TOAST);
					finish();
				} else {
					// tag: s_integral/i_order_type[/s_order_id]
					String[] params = PayHelper.tag.toString().split("/");
					// For example, tag "100/2/A1" splits into three parts and opens BuySuccessFrag
					// with the order id. "100/2" splits into two and opens it with only the first
					// two values.
					if (params.length > 2) {
						startFragment(new BuySuccessFrag().setArgument(
								new String[]{"s_integral", "i_order_type",
										"s_order_id"},
								new Object[]{params[0], params[1], params[2]}), true);
					} else {
						startFragment(new BuySuccessFrag().setArgument(
								new String[]{"s_integral", "i_order_type"},
								new Object[]{params[0], params[1]}));
					}
				}
			} else {// 支付失败
				// Any other error code is logged with its error text and shown as a generic
				// failure.
				UltimateLogger.d("errStr:" + resp.errStr + "   errCode"
						+ resp.errCode);
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
						"未知异常", null), MessageHandler.WHAT_TOAST);
				finish();
			}
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		api = PayHelper.createWXAPI(this,
				(String) PayHelper.WXPayConstants.getWXPayParams().get(
						"wx_appID"));
		api.handleIntent(getIntent(), this);
	}

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent pointing at the newest intent. api must already have been
		// created by initEvent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

}

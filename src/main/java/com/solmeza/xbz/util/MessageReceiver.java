/*
 * Receives Tencent XG push SDK callbacks for tag results, notification clicks and displays,
 * registration, unregistration and pass-through text messages. It turns each into a log line, and
 * some into a short toast through show. Each result callback compares the error code with
 * XGPushBaseReceiver.SUCCESS to pick a success or a failure text, and no callback depends on
 * another having run.
 */
package com.solmeza.xbz.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	private Intent				intent			= new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	private String				USER_SESS_ID;
	private String				USER_SESS_NAME;

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		// A null context ends the callback early, so nothing is logged for that result.
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		UltimateLogger.d("删除标记" + text);
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			UltimateLogger.d("onNotifactionClickedResult" + " 为空");
			return;
		}
		// Logs every field of the clicked result on one line, so the log shows what the
		// notification carried even though the click itself is not acted on.
		UltimateLogger.d("getContent:" + message.getContent() + "getActivityName:" + message.getActivityName() + "getCustomContent:" + message.getCustomContent() + "getTitle:" + message.getTitle() + "getActionType:"
				+ message.getActionType() + "getMsgId:" + message.getMsgId() + "getNotificationActionType:" + message.getNotificationActionType());
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击，暂不处理
		}
	}

	private void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// A null context or a null result skips logging entirely; on success the logged text is
		// just the device token.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message.getToken();
		} else {
			// On failure the result object itself is concatenated, so its toString output appears
			// before the error code.
			text = message + "注册失败，错误码：" + errorCode;
		}
		UltimateLogger.d("注册结果" + text);
	}

	@Override
	// 消息透传
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Custom content is parsed only when it is non-empty; a value under "key" is logged only
		// if present and not JSON null, and a JSON syntax error is printed without stopping the
		// logging and toast below.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					UltimateLogger.d("获得的value" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		UltimateLogger.d("消息偷穿" + text);
		// The toast shows the whole message text whether or not the custom content parsed.
		show(context, text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		// Tag-set results go to standard output rather than UltimateLogger, and are also toasted,
		// unlike tag deletions.
		System.out.println("设置" + text);
		show(context, text);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		// The unregister outcome is printed and toasted; on failure the text is the failure word
		// followed directly by the error code.
		System.out.println("反注册" + text);
		show(context, text);
	}
}

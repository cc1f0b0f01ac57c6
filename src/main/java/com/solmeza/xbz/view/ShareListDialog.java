/*
 * Shows a four-row list dialog that shares a title, text, link and image to QQ, QZone, WeChat or
 * WeChat Moments through ShareSDK. A row click picks a shareTo method by position. Each one builds
 * its platform's share parameters from the defaults in build, overwrites them with the
 * constructor's values, and hands them to share. share registers this dialog as the platform
 * listener, so the outcome comes back to onComplete, onError or onCancel.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.xbz.R;

import java.util.HashMap;

public class ShareListDialog extends IOSListDialog
		implements
			IOSListDialog.OnIOSItemClickListener,
			PlatformActionListener {

	public ShareListDialog(Context context, String title, String text,
			String url, String imageUrl) {
		super(context);

		// The SDK is initialised here, before any share method looks up a platform with
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(getContext());

		builder();
		// Row order defines the positions that onIOSItemClick switches on: 0 QQ, 1 QZone, 2
		// WeChat, 3 Moments. Reordering these calls means changing that switch too.
		addListItem("QQ", 0);
		addListItem("QQ空间", 0);
		addListItem("微信", 0);
		addListItem("微信朋友圈", 0);
		setOnIOSItemClickListener(this);

		mTitle = title;
		mText = text;
		mShareUrl = url;
		mImageUrl = imageUrl;
	}

	private final String mTitle;
	private final String mText;
	private String mShareUrl;
	private String mImageUrl;
	private String mShareText;

	@Override
	public void onIOSItemClick(IOSListItem data, TextView item, int position,
			Object tag) {
		switch (position) {
			case 0 :// qq好友
				shareToQQ();
				break;
			case 1 :// qq空间
				shareToQZone();
				break;
			case 2 :// 微信
				shareToWeChat();
				break;
			case 3 :// 微信朋友圈
				shareToWeChatMoment();
				break;

			default :
				break;
		}
	}

	/**
	 * Returns the same object it received, so callers can cast the result back to their
	 * platform-specific ShareParams type. Every caller then sets the title, text, image URL and
	 * title URL again, so those later values are the ones shared.
	 */
	private Platform.ShareParams build(Platform.ShareParams sp) {

		sp.setTitle(getString(R.string.app_name));
		sp.setText(mShareText);
		sp.setImageUrl("/public/images/logo.png".replace("/index.php", ""));
		sp.setTitleUrl(mShareUrl);
		return sp;
	}

	/** QQ好友 */
	private void shareToQQ() {
		QQ.ShareParams sp = (QQ.ShareParams) build(new QQ.ShareParams());
		sp.setTitle(mTitle);
		sp.setTitleUrl(mShareUrl); // 标题的超链接
		sp.setText(mText);
		sp.setImageUrl(mImageUrl);

		share(ShareSDK.getPlatform(QQ.NAME), sp);
	}

	/** QQ空间 */
	private void shareToQZone() {
		QZone.ShareParams sp = (QZone.ShareParams) build(new QZone.ShareParams());
		sp.setTitle(mTitle);
		sp.setTitleUrl(mShareUrl); // 标题的超链接
		sp.setText(mText);
		sp.setImageUrl(mImageUrl);
		// QZone also takes a site name and site URL, filled with the same title and link.
		sp.setSite(mTitle);
		sp.setSiteUrl(mShareUrl);

		share(ShareSDK.getPlatform(QZone.NAME), sp);
	}

	/** 微信朋友圈 */
	private void shareToWeChatMoment() {
		WechatMoments.ShareParams sp = (WechatMoments.ShareParams) build(new WechatMoments.ShareParams());
		// Marks the share as a web page. Its link goes through setUrl below, which the QQ variants
		// do not call.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(mTitle);
		sp.setTitleUrl(mShareUrl); // 标题的超链接
		sp.setText(mText);
		sp.setImageUrl(mImageUrl);
		sp.setUrl(mShareUrl);

		share(ShareSDK.getPlatform(WechatMoments.NAME), sp);
	}

	/** 微信 */
	private void shareToWeChat() {
		Wechat.ShareParams sp = (Wechat.ShareParams) build(new Wechat.ShareParams());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(mTitle);
		sp.setTitleUrl(mShareUrl); // 标题的超链接
		sp.setText(mText);
		sp.setImageUrl(mImageUrl);
		sp.setUrl(mShareUrl);

		share(ShareSDK.getPlatform(Wechat.NAME), sp);
	}

	private void share(Platform platform, Platform.ShareParams sp) {
		// The listener must be set before share, so the result callbacks reach this dialog.
		platform.setPlatformActionListener(this); // 设置分享事件回调
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		// Result is posted through MessageHandler with WHAT_TOAST, so whoever handles that code
		// shows the toast; the result map is ignored.
		MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(
				null, "分享成功!", null), MessageHandler.WHAT_TOAST);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Failures use the same toast path as success; the throwable is not reported.
		MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(
				null, "分享失败!", null), MessageHandler.WHAT_TOAST);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel only writes a debug log; no message is shown to the user.
		UltimateLogger.d("fjidjfd");
	}
}

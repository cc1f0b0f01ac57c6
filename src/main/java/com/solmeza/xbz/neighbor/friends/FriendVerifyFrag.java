/*
 * Sends a friend request. It prefills a greeting from the saved nickname. On the right bar button
 * it asks the chat SDK to add the contact whose mobile number came in as s_mobile, records the
 * request locally as an APPLY invite message, shows a success toast and closes.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;

/**
 * 作用:好友验证
 */
public class FriendVerifyFrag extends UltimateFragment {
	@Override
	public int setContentView() {
		return R.layout.lay_friend_verify;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexRightText("发送");
		setFlexLeftText("取消");
		setFlexTitle("朋友验证");
		// Greeting "我是" followed by the nickname read from the user_info preference.
		setText(R.id.et, "我是" + getPreference("user_info", new String[]{"s_nickname"}).get("s_nickname"));
		compatTextSize(new int[]{R.id.et});
	}

	@Override
	public void onRightClickListener() {
		String mobile = getArguments().getString("s_mobile");
		try {
			// If addContact throws, every step below is skipped: nothing is saved, no toast
			// appears and the screen stays open.
			EMContactManager.getInstance().addContact(mobile, getTextViewText(R.id.et));
			InviteMessage msg = new InviteMessage();
			msg.setFrom(mobile);
			msg.setTime(System.currentTimeMillis());
			msg.setStatus(InviteMessage.InviteMesageStatus.APPLY);
			msg.setReason(getTextViewText(R.id.et));
			new InviteMessageDao(getActivity()).saveMessage(msg);
			sendMessage(null, getString(R.string.text_send_successful), null, MessageHandler.WHAT_TOAST);
			onLeftClickListener();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Reuses the profile page to answer an incoming friend invitation. onEvent reads the InviteMessage
 * from "mInviteMsg", shows its reason and labels tv_control as the accept action. tv_control and
 * tv_refused run background job 0 or 1, which calls the chat SDK to accept or refuse the sender's
 * mobile. On the UI thread the new AGREED or REFUSED status is then written to the invite table.
 * Every path, including failure and the left button, ends with setResult RESULT_CANCELED.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.chat.EMChatManager;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;

import java.util.Map;

public class ChatApplyNewMemberFrag extends ChatAddNewFriendFrag {
	private InviteMessage inviteMsg;

	@Override
	protected void onEvent() {
		setViewVisible(new int[] { R.id.lin_set_note, R.id.lin_dynamic }, new int[] { View.GONE, View.GONE });

		inviteMsg = (InviteMessage) getArguments().getSerializable("mInviteMsg");
		// A null reason falls back to the default "request to add you as a friend" text.
		setText(new int[] { R.id.tv_control, R.id.tv_extra },
				new Object[] { getString(R.string.text_pass_validation),
				"附加信息: " + (inviteMsg.getReason() == null ? getString(R.string.text_request_to_add_you_as_a_friend) : inviteMsg.getReason()) });

	}

	/**
	 * Left empty so the accept label set in onEvent survives onConnComplete, and mIsFriend stays
	 * false.
	 */
	@Override
	protected void setControlText(Map<String, Object> map) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 底部按钮_同意
		case R.id.tv_control:

			acceptInvitation();
			break;

		// 底部按钮_拒绝
		case R.id.tv_refused:

			rejectInvitation();
			break;
		}
	}

	private void acceptInvitation() {
		// The popup and the background job share the same number, 0 for accept and 1 for refuse,
		// which onBackground switches on.
		showProgressPopup(0);
		run(0);
	}

	private void rejectInvitation() {
		showProgressPopup(1);
		run(1);
	}

	@Override
	public void onLeftClickListener() {
		setResult(0, Activity.RESULT_CANCELED, null);
	}

	@Override
	public void onBackground(int which, Object... tag) {

		switch (which) {

		// 接受
		case 0:
			try {
				EMChatManager.getInstance().acceptInvitation(mMobile);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressPopup();
						inviteMsg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
						ContentValues values = new ContentValues();
						// The status is stored as the enum ordinal, so reordering
						// InviteMesageStatus changes the meaning of rows that are already saved.
						values.put("status", inviteMsg.getStatus().ordinal());
						new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
						setResult(0, Activity.RESULT_CANCELED, null);
					}
				});
			}

			catch (Exception e) {

				// On failure the toast carries the exception message, and the invite row keeps its
				// previous status because no update is written.
				sendMessage(null, getString(R.string.text_f_agree_with_failure, e.getMessage()), null,
						MessageHandler.WHAT_TOAST);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressPopup();
						setResult(0, Activity.RESULT_CANCELED, null);
					}
				});
			}
			break;

		// 拒绝
		case 1:
			try {
				EMChatManager.getInstance().refuseInvitation(mMobile);
				// 更新db
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressPopup();
						inviteMsg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
						ContentValues values = new ContentValues();
						values.put("status", inviteMsg.getStatus().ordinal());
						new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
						setResult(0, Activity.RESULT_CANCELED, null);
					}
				});
			}

			catch (Exception e) {

				sendMessage(null, getString(R.string.text_f_reject_with_failure, e.getMessage()), null,
						MessageHandler.WHAT_TOAST);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressPopup();
						setResult(0, Activity.RESULT_CANCELED, null);
					}
				});
			}
			break;
		}
	}
}

/*
 * Shows one request from a user to join a group and lets the user accept or decline it. The
 * request arrives as the "mInviteMsg" argument and is read in initEvent. Two requests load the
 * group's photo and the applicant's nickname. A button click passes flag 0 or 1 to run, which
 * reaches onBackground and then onRefuse or onAgree. These call the group SDK, save the new status
 * to the local invite table, show a toast and set the fragment result.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;

public class ChatGroupApplyVerificationFrag extends UltimateNetFrag implements View.OnClickListener {
	
	protected InviteMessage mInviteMsg;
	/**
	 * Makes the group name in the note line a link to the group's details. The group name comes
	 * from mInviteMsg, so the span must only be clicked after initEvent has set that field.
	 */
	ClickableSpan clickableSpan = new ClickableSpan() {
		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the link coloured by the foreground span but without an underline.
			ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(View widget) {
			// Opens ChatGroupMgr with this fragment's own arguments plus the group id, the group
			// name and b_look = true.
			replaceFragment(new ChatGroupMgr().setArgument(getArguments()).appendArgument(new String[] { "s_group_id", "s_group_name", "b_look" }, new Object[] {
					mInviteMsg.getGroupId(), mInviteMsg.getGroupName(), true }), true);
		}
	};
	
	@Override
	public int setContentView() {
		return R.layout.lay_group_verification;
	}
	
	@Override
	public void initView() {
		
	}
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle("加群申请");
		// Must be read first, because onEvent, openUrl and the click handlers all use mInviteMsg.
		mInviteMsg = (InviteMessage) getArgument(new String[] { "mInviteMsg" }).get("mInviteMsg");
		setText(R.id.tv_date, DateFormat.formatDate(mInviteMsg.getTime(), "MM-dd"));
		mCompatible.compatSize(R.id.iv_portrait, 136);
		mCompatible.compatHeight(R.id.rl_temp, 240);
		onEvent();
		setOnClick(this, R.id.tv_refused, R.id.tv_agree, R.id.rl_temp);
		super.initEvent(savedInstanceState);
	}
	
	@Override
	public void openUrl() {
		// The request with no flag is the group info; onConnComplete takes its "photo" field for
		// the portrait.
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/getGroupinfo", new RequestParams(new String[] { "sess_id", "groupid" }, new String[] { getSessId(), mInviteMsg.getGroupId() }));
		// Flag 1 asks for the applicant's profile, using the sender id as the mobile, and its
		// nickname fills tv_name. The accept and decline toasts later read that text view.
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/getUserinfo", new RequestParams(new String[] { "sess_id", "mobile" }, new String[] { getSessId(), mInviteMsg.getFrom() }), 1);
	}
	
	protected void onEvent() {
		setViewVisible(R.id.lin_temp, View.GONE);
		final SpannableStringBuilder style = new SpannableStringBuilder("申请加入 " + mInviteMsg.getGroupName());
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed));
		// Offset 4 falls on the space after the four-character prefix, so the colour and the link
		// cover that space plus the whole group name.
		style.setSpan(span, 4, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(clickableSpan, 4, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textView = (TextView) findViewById(R.id.tv_note);
		// A transparent highlight stops the text from flashing a tinted background when the link
		// is tapped.
		textView.setHighlightColor(0x00000000);
		// A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(style);
	}
	
	@Override
	public void onConnComplete(String response, int flag, Object[] param) {
		if (flag == 1) {
			setText(R.id.tv_name, JsonFormat.formatJson(response, new String[] { "nickname" }).get("nickname"));
		} else {
			UltimateImageLoaderHelper.loadImage(JsonFormat.formatJson(response, new String[] { "photo" }).get("photo"), (ImageView) findViewById(R.id.iv_portrait));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_refused:
				// The flags given to run match the cases in onBackground: 0 declines and 1
				// accepts.
				run(0);
				break;
			case R.id.tv_agree:
				run(1);
				break;
			case R.id.rl_temp:
				// Tapping the applicant's row opens their profile, keyed by the sender id used as
				// the mobile.
				replaceFragment(new ChatFriendInfoFrag().setArgument(new String[] { "s_mobile" }, new Object[] { mInviteMsg.getFrom() }), true);
				break;
			
			default:
				break;
		}
		
	}
	
	@Override
	public void onBackground(int flag, Object... params) {
		switch (flag) {
			case 0:
				onRefuse();
				break;
			case 1:
				onAgree();
				break;
			
			default:
				break;
		}
	}
	
	protected void onRefuse() {
		try {
			// Declines with an empty reason. If the SDK throws, the status and the database are
			// left unchanged and the failure toast is shown.
			EMGroupManager.getInstance().declineApplication(mInviteMsg.getFrom(), mInviteMsg.getGroupId(), "");
			mInviteMsg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
			ContentValues values = new ContentValues();
			// The status is saved as the enum ordinal, so reordering InviteMesageStatus would
			// change the meaning of rows already stored.
			values.put("status", mInviteMsg.getStatus().ordinal());
			new InviteMessageDao(getActivity()).updateMessage(mInviteMsg.getId(), values);
			sendMessage(null, getString(R.string.text_f_reject_group, getTextViewText(R.id.tv_name)), null, MessageHandler.WHAT_TOAST);
			setResult(0, Activity.RESULT_CANCELED,  null);
		} catch (EaseMobException e) {
			e.printStackTrace();
			sendMessage(null, getString(R.string.text_f_reject_with_failure, e.getMessage()), null, MessageHandler.WHAT_TOAST);
		}
	}
	
	protected void onAgree() {
		try {
			EMGroupManager.getInstance().acceptApplication(mInviteMsg.getFrom(), mInviteMsg.getGroupId());
			mInviteMsg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
			ContentValues values = new ContentValues();
			values.put("status", mInviteMsg.getStatus().ordinal());
			new InviteMessageDao(getActivity()).updateMessage(mInviteMsg.getId(), values);
			sendMessage(null, getString(R.string.text_f_agree_group, getTextViewText(R.id.tv_name)), null, MessageHandler.WHAT_TOAST);
			setResult(0, Activity.RESULT_CANCELED,  null);
		} catch (EaseMobException e) {
			e.printStackTrace();
			sendMessage(null, getString(R.string.text_f_agree_with_failure, e.getMessage()), null, MessageHandler.WHAT_TOAST);
		}
	}
	
}

/*
 * Shows another user's profile, looked up by mobile number, with a bottom button that either opens
 * a chat or starts a friend request. initEvent reads "s_mobile", lets onEvent hide the optional
 * views and only then calls super.initEvent. openUrl asks for the profile of that mobile.
 * onConnComplete fills the views, keeps nickname and portrait, and tags the dynamic and note rows
 * with the user id that their clicks need. Subclasses change the screen through onEvent,
 * setControlText and onUserInfoSucc. Coming back from the note editor with RESULT_OK reloads the
 * profile.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.neighbor.dynamic.DynamicFrag;

import java.util.Map;

/**
 * 用户详细信息页面
 */
public class ChatAddNewFriendFrag extends UltimateNetFrag implements android.view.View.OnClickListener {
	/**
	 * The request key, the chat receiver and the friend-verify argument; onConnComplete also
	 * compares it with the stored account to detect the user's own profile.
	 */
	protected String mMobile;
	protected String mNickname;
	protected String mPortrait;
	/**
	 * Set only in setControlText; it decides whether tv_control opens a chat or the friend
	 * verification page.
	 */
	private boolean mIsFriend;

	@Override
	public int setContentView() {
		return R.layout.lay_friend_info;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {

		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_detail_info);
		setResultCode(Activity.RESULT_OK);
		mMobile = getArguments().getString("s_mobile");
		setOnClick(this, new int[] { R.id.tv_control, R.id.tv_refused, R.id.lin_dynamic, R.id.lin_set_note });
		mCompatible.compatSize(R.id.iv_portrait, 218);
		onEvent();
		super.initEvent(savedInstanceState);
	}

	@Override
	public void openUrl() {
		openUrl(
				Cons.URL.BASE + "/sns/hxfriendTwo/getUserinfo",
				new RequestParams(new String[] { "sess_id", "mobile" }, new String[] { getSessId(), mMobile }));
	}

	protected void onEvent() {

		// Hides all six optional views up front; after loading, this class shows tv_control again
		// for other users and lin_set_note again for friends.
		setViewVisible(new int[] { R.id.lin_set_note, R.id.lin_dynamic, R.id.tv_refused, R.id.tv_extra, R.id.v_signature,
				R.id.tv_control }, new int[] { View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE });
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 个人动态
		case R.id.lin_dynamic:

			// The tag is set only in onConnComplete from "userid", so a null tag means the profile
			// has not arrived yet, and the user gets a toast instead.
			if (v.getTag() == null) {

				sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
				return;
			}
			replaceFragment(new DynamicFrag().setArgument(new String[] { "s_nickname", "s_user_id" }, new Object[] {
					mNickname, v.getTag() }), true);
			break;

		// 设置备注
		case R.id.lin_set_note:

			if (v.getTag() == null) {

				sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
				return;
			}
			// onActivityResult does not check the request code 11; any RESULT_OK result reloads
			// the profile, so an edited remark shows up.
			startFragmentForResult(new FriendsNoteFrag().setArgument(new String[] { "s_userid" }, new Object[] { v.getTag() }), 11);
			break;

		// 底部按钮
		case R.id.tv_control:

			if (mIsFriend) {

				startActivity(
						ChatActivity.class,
						new String[] { "s_title", "i_chatType", "s_receiver", "s_receiver_photo" },
						new Object[] { mNickname, ChatActivity.CHATTYPE_SINGLE, mMobile, mPortrait }, false);

			} else {
				replaceFragment(new FriendVerifyFrag().setArgument(new String[] { "s_mobile" }, new Object[] { mMobile }), true);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through onLeftClickListener, so a subclass that overrides it, such as
		// ChatApplyNewMemberFrag, handles the back key and the title-bar button the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			onLeftClickListener();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onConnComplete(String result, int flag, Object[] tag) {
		// "is_friend" must come out of this parse as an Integer, because setControlText casts it.
		Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "age", "nickname", "sex", "birthday", "remark",
				"twitter_imgs", "zone_name", "userid", "is_friend", "signature", "photo" });
		Map<String, Object> prefMap = getPreference("user_info", new String[] { "s_account" });

		// 说明不是本人
		if (!prefMap.get("s_account").equals(mMobile)) {

			setControlText(map);
			setViewVisible(R.id.tv_control, View.VISIBLE);
		}

		// "0" shows the secret label with a larger text size, "1" shows the man label, and any
		// other value shows the woman label in a different colour.
		if (map.get("sex").equals("0")) {

			setText(R.id.tv_sex, getString(R.string.text_secret));
			compatTextSize(R.id.tv_sex, 40f);
			UltimateViewHelper.setTextViewColor(((TextView) findViewById(R.id.tv_sex)), getResources().getColor(R.color.c_18b4ed));

		} else if (map.get("sex").equals("1")) {

			setText(R.id.tv_sex, getString(R.string.text_ic_man));
			UltimateViewHelper.setTextViewColor(((TextView) findViewById(R.id.tv_sex)), getResources().getColor(R.color.c_18b4ed));

		} else {
			setText(R.id.tv_sex, getString(R.string.text_ic_woman));
			UltimateViewHelper.setTextViewColor((TextView) findViewById(R.id.tv_sex), getResources().getColor(R.color.c_fc8277));
		}

		// 将xml_信息设置
		mPortrait = map.get("photo").toString();
		UltimateImageLoaderHelper.loadImage(mPortrait, ((ImageView) findViewById(R.id.iv_portrait)));
		setText(R.id.tv_signature, UltimateUtils.getString(map.get("signature")));

		mNickname = map.get("nickname").toString();
		// A non-empty remark becomes the main name and the nickname moves to tv_note; the dynamic
		// title makes the same choice, so remark "A" with nickname "B" gives tv_name "A", tv_note
		// "B" and "A的动态".
		if (!isEmpty(map.get("remark"))) {

			setText(R.id.tv_name, map.get("remark"));
			setText(R.id.tv_note, mNickname);

		} else {

			setText(R.id.tv_name, mNickname);
		}
		setText(R.id.tv_colon, map.get("zone_name"));
		setText(R.id.tv_dynamic,
				String.format("%s的动态", isEmpty(map.get("remark")) ? map.get("nickname") : map.get("remark")));

		setViewTag(R.id.lin_dynamic, map.get("userid"));
		setViewTag(R.id.lin_set_note, map.get("userid"));

		// Hook runs last, after every view is filled and both rows are tagged.
		onUserInfoSucc(map);
	}

	protected void setControlText(Map<String, Object> map) {

		// 1 means already friends; any other number means not friends.
		mIsFriend = (Integer) map.get("is_friend") == 1;

		if (mIsFriend) {

			setText(R.id.tv_control, getString(R.string.text_send_message));
			setViewVisible(R.id.lin_set_note, View.VISIBLE);

		} else {
			setText(R.id.tv_control, getString(R.string.text_add_friend));
			setViewVisible(R.id.lin_set_note, View.GONE);
		}

	}

	/**
	 * Empty hook for subclasses, called with the parsed profile map.
	 */
	protected void onUserInfoSucc(Map<String, Object> map) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result triggers a reload; a cancelled note edit leaves the shown
		// profile unchanged.
		if (resultCode == Activity.RESULT_OK) {

			openUrl();
		}
	}
}

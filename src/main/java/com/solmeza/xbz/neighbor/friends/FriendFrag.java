/*
 * Builds the neighbourhood friends page: two entry rows for new friends and group notices above a
 * two-page switcher of friend and group chat lists. At setup it makes sure the application-wide
 * contact map holds a group-notice entry. On every resume it reads the unread counts of both
 * entries from that same map into their badges. The entry rows open SocialActivity with the
 * fragment class it should show, and startChatFrag opens ChatActivity with the receiver's details.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.hx.domain.User;
import com.solmeza.xbz.neighbor.SocialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邻里“好友”页：新的朋友、群通知两个入口，下面是好友与群聊两个列表（ChatFriendsListFrag、ChatGroupListFrag）
 */
public class FriendFrag extends UltimateFragment implements View.OnClickListener {

	private ViewPagerSwitcher vpSwitcher;

	@Override
	public int setContentView() {
		return R.layout.lay_friend_frag;
	}

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void initView() {
		vpSwitcher = (ViewPagerSwitcher) findViewById(R.id.vp_switcher);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// SocialFrag1 puts only the "new friends" entry into the contact list; NewGroupFrag and the
		// chat helper also need the group-notice entry.
		Map<String, User> contacts = CommunityApplication.getInstance().getContactList();
		// A null contact map is left alone, and an existing entry keeps its nick and unread count.
		if (contacts != null && !contacts.containsKey(Cons.HX_Constant.GROUP_USERNAME)) {
			User groups = new User();
			groups.setUsername(Cons.HX_Constant.GROUP_USERNAME);
			groups.setNick(getString(R.string.text_group_notify));
			contacts.put(Cons.HX_Constant.GROUP_USERNAME, groups);
		}

		setOnClick(this, R.id.lin_new_friends, R.id.lin_group_notify);

		List<Fragment> fragList = new ArrayList<>();
		fragList.add(new ChatFriendsListFrag());
		fragList.add(new ChatGroupListFrag());
		// Tab labels follow the order of fragList: friends first, then group chats.
		vpSwitcher.setNavigationText(getString(R.string.text_friends), getString(R.string.text_group_chat));
		// The lists are children of this fragment, so their getParentFragment() is this one.
		vpSwitcher.setAdapter(fragList, getChildFragmentManager());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The counts may have changed while an invitation screen was open.
		showUnread(R.id.tv_new_friends_unread, Cons.HX_Constant.NEW_FRIENDS_USERNAME);
		showUnread(R.id.tv_group_notify_unread, Cons.HX_Constant.GROUP_USERNAME);
	}

	private void showUnread(int viewId, String entry) {
		Map<String, User> contacts = CommunityApplication.getInstance().getContactList();
		User user = contacts == null ? null : contacts.get(entry);
		// A missing map or entry shows 0, and 0 hides the badge; a count of 3 shows "3" and makes
		// it visible.
		int count = user == null ? 0 : user.getUnreadMsgCount();
		setText(viewId, String.valueOf(count));
		setViewVisible(viewId, count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_new_friends:
			// Both rows pass the same pair of parallel key and value arrays, differing only in the
			// fragment class to jump to.
			startActivity(SocialActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump", NewFriendsFrag.class }, false);
			break;

		case R.id.lin_group_notify:
			startActivity(SocialActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump", NewGroupFrag.class }, false);
			break;
		}
	}

	/**
	 * Opens the chat screen; chatType 1 is a single chat with a mobile, 2 a group chat with a group id.
	 */
	public void startChatFrag(Object title, int chatType, Object receiver, Object photo) {
		// The four keys and values are paired by index, so both arrays must keep the same order.
		startActivity(ChatActivity.class,
				new String[] { ChatActivity.TITLE, ChatActivity.CHAT_TYPE, ChatActivity.RECEIVER, ChatActivity.RECEIVER_PHOTO },
				new Object[] { title, chatType, receiver, photo }, false);
	}
}

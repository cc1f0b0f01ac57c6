/*
 * Lists the user's friends sorted by the letter key of their nicknames, with a side letter index
 * and section headers, and lets a long press delete a friend. openUrl loads the list. The default
 * branch of onConnComplete sorts it, collects the distinct first letters for the side bar and
 * inserts the rows. A long press opens a confirm dialog carrying mobile, nickname and position.
 * Confirming sends delFriend as request 1 with the position as tag, and the completion of request
 * 1 removes that adapter row. A plain click hands the chat over to the parent FriendFrag.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.UltimateSideMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.service.HousekeepingServiceFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 我的好友列表页面
 */
public class ChatFriendsListFrag extends HousekeepingServiceFrag implements UltimateRecycleAdapter.OnItemLongClickListener,
		IOSAlertDialog.OnIOSAlertClickListener {

	/**
	 * Taken from getAdapter after super.initEvent, then used for row removal and header text.
	 */
	protected UltimateRecycleAdapter adapter;

	@Override
	public void initFlexibleBar() {
	}

	@Override
	public void buildEmptyView() {

		lv.setEmptyView(R.layout.lay_simple_textview);
		lv.showEmptyView();
		// 设置无好友显示文字
		((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText(R.string.text_no_friend);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnItemLongClickListener(this);
		adapter = getAdapter();
	}

	@Override
	public View setCustomContentView() {
		return new UltimateSideMaterialRecyclerView(getActivity());
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/showMyfriends",
				new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onConnComplete(String result, int which, Object[] tag) {

		switch (which) {

		// 删除好友
		case 1:

			// tag[0] is the list position saved at long-press time, passed on as the dialog flag
			// and then as the request tag.
			adapter.itemRemove((Integer) tag[0]);
			break;

		default:
			lv.onRefreshComplete();
			List<Map<String, Object>> myFriends = JsonFormat
					.formatArray(result, new String[] { "userid", "mobile", "photo", "nickname", "signature" });

			// Sorting first means the letters below are collected in sorted order, which is the
			// order the side index shows them.
			comparatorList(myFriends);

			// 取开头字母
			List<Character> letters = new ArrayList<Character>();
			for (Map<String, Object> m : myFriends) {

				// The nickname is copied under "ultimate_side", a key the side-index list reads.
				m.put("ultimate_side", m.get("nickname"));
				char c = UltimateUtils.matchA_Z(m.get("nickname")).charAt(0);
				// Duplicates are skipped, so nicknames keyed A, A, C give the letters [A, C].
				if (!letters.contains(c)) {

					letters.add(c);
				}
			}
			adapter.insertAll(myFriends, true);
			((UltimateSideMaterialRecyclerView) getContentView()).addLetter(letters);
			break;
		}
	}

	protected void comparatorList(List<Map<String, Object>> myFriends) {
		Collections.sort(myFriends, new Comparator<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {

				String s1Chat = UltimateUtils.matchA_Z(lhs.get("nickname"));
				String s2Chat = UltimateUtils.matchA_Z(rhs.get("nickname"));
				// 如果 s2Chat 不是字母，并且 s1Chat 是字母，这时候s2Chat要放在后面（return负值）
				if (!s2Chat.matches("[A-Z]") && s1Chat.matches("[A-Z]")) {

					return -1;
				}

				else if (!s1Chat.matches("[A-Z]") && s2Chat.matches("[A-Z]")) {

					return 1;
				}
				// When both keys are letters, or neither is, a plain string compare decides; equal
				// keys keep their server order because Collections.sort is stable.
				return s1Chat.compareTo(s2Chat);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		Map<String, Object> map = (Map<String, Object>) data;
		((FriendFrag) getParentFragment()).startChatFrag(map.get("nickname"), ChatActivity.CHATTYPE_SINGLE, map.get("mobile"),
				map.get("photo"));
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onRecycleItemLongClickListener(Object data, View view, int position, long id, int type) {

		Map<String, Object> map = (Map<String, Object>) data;
		// The bundle carries exactly what onPrepareDialog reads: nickname for the title, mobile
		// for the tag and position for the flag.
		showDialog(1, setBundleArgument(new String[] { "s_mobile", "s_nickname", "i_position" }, new Object[] {
				map.get("mobile"), map.get("nickname"), position }), map.get("mobile"));
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
		return new IOSAlertDialog(getActivity()).setOnIOSAlertClickListener(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {

		IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
		// The tag (mobile) and the flag (position) come back unchanged in onIOSClick.
		alertDialog.setTitle(getString(R.string.text_f_make_sure_delete, args.get("s_nickname"))).setTag(args.get("s_mobile"))
		.setFlag(args.getInt("i_position"));
	}

	@Override
	public void onIOSClick(View v, Object tag, int flag) {

		// Only the positive button sends the delete; any other button just closes the dialog
		// without a request.
		if (v.getId() == R.id.tv_positive) {

			openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/delFriend",
					new RequestParams(new String[] { "sess_id", "mobile" }, new String[] { getSessId(), tag.toString() }),
					1, new Object[] { flag });
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_friends_item;
	}

	@Override
	public int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		// Scales the portrait to the base size 134 before the image is bound.
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_friend_name, map.get("nickname"));
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

	@SuppressWarnings("unchecked")
	@Override
	public long convertHeaderItemId(int position, Object item) {

		Object nickname = ((Map<String, Object>) item).get("nickname");
		// The header id is the character code of the key's first letter, so rows under the same
		// letter share one header; for example 'A' gives 65.
		return UltimateUtils.matchA_Z(nickname).charAt(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
		// The header text is the full letter key of the adapter item at this position, not of the
		// item parameter.
		holder.setText(R.id.tv_post_status, UltimateUtils.matchA_Z(((Map<String, Object>) adapter.getItem(position)).get("nickname")));
	}

}

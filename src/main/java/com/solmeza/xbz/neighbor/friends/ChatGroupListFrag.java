/*
 * Lists the groups the user belongs to in two sections: groups returned under "by_me" first, then
 * those under "noby_me". The list is fetched again on every resume. Tapping a row asks the parent
 * FriendFrag to open a group chat.
 */
package com.solmeza.xbz.neighbor.friends;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.service.ConveniencePhoneFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupListFrag extends ConveniencePhoneFrag {
	@Override
	public void buildEmptyView() {
		lv.setEmptyView(R.layout.lay_simple_textview);
		lv.showEmptyView();
		((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText(R.string.text_did_not_join_any_group);
	}

	@Override
	public void initFlexibleBar() {

	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_friends_item;
	}

	@Override
	public int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}
	
	@Override
	public void openUrl() {
		// The trailing false is passed through to the inherited openUrl.
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/myJoingroups", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }), false);
	}

	@Override
	public void onRecycleItemClickListener(Object entry, View clickView, int position, long itemId, int viewType) {
		// The parent fragment must be a FriendFrag, or this cast throws. The group name, id and
		// photo are passed on to start the chat.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) entry;
		((FriendFrag) getParentFragment()).startChatFrag(map.get("group_name"), ChatActivity.CHATTYPE_GROUP, map.get("groupid"), map.get("photo"));
	}
	
	@Override
	public void onConnComplete(String response, int which, Object[] params) {
		// Ends the pull-to-refresh indicator before the new rows are built.
		lv.onRefreshComplete();
		List<Map<String, Object>> list = new ArrayList<>();
		Map<Integer, String> headers = new HashMap<>();
		
		Map<String, Object> datumMap = JsonFormat.formatJson(response, new String[] { "by_me", "noby_me" });
		List<Map<String, Object>> byMe = JsonFormat.formatArray(datumMap.get("by_me"), new String[] { "id", "group_name", "groupid", "describe", "userid", "photo" });
		List<Map<String, Object>> noByMe = JsonFormat.formatArray(datumMap.get("noby_me"), new String[] { "id", "group_name", "groupid", "describe", "userid", "photo" });
		
		// Header labels are keyed by the list position where their section starts. With 2 owned
		// and 3 other groups, the labels sit at positions 0 and 2 over 5 rows. If the owned list
		// is empty, both labels map to 0 and the second put replaces the first.
		headers.put(list.size(), "我的");
		for (Map<String, Object> map : byMe) {
			// pId tags each row with its section; convertHeaderItemId turns it into the header id,
			// 0 or 1.
			map.put("pId", "0");
		}
		list.addAll(byMe);

		headers.put(list.size(), "其他");
		for (Map<String, Object> map : noByMe) {
			map.put("pId", "1");
		}
		list.addAll(noByMe);

		// The trailing true is passed through to the adapter's insertAll.
		adapter.insertAll(list, headers, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, so groups joined or left elsewhere appear when the user returns.
		openUrl();
	}

	@Override
	public void convertItem(Object entry, UltimateRecycleHolder holder, int position) {
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
		holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) entry;
		holder.setText(R.id.tv_friend_name, map.get("group_name"));
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

	@Override
	public long convertHeaderItemId(int headerPosition, Object entry) {
		@SuppressWarnings("unchecked")
		Map<String, Object> headerMap = (Map<String, Object>) entry;
		// Rows with the same pId share a header, so section membership depends on the strings set
		// in onConnComplete.
		return Integer.valueOf(headerMap.get("pId").toString());
	}

	@Override
	public void convertHeaderItem(Object entry, UltimateRecycleHolder holder, int position) {
		holder.setText(R.id.tv_post_status, entry);
		// A clickable header consumes its own taps.
		holder.getContentView().setClickable(true);
	}
}

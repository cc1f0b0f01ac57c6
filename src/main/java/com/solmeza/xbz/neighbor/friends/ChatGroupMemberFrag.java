/*
 * Lists a group's members under sticky headers, with the owner moved to the top under a separate
 * header. A search view added as a list header filters the loaded members by nickname or mobile. A
 * long-click asks for confirmation and then removes that member through removeGroupUser. Both the
 * back key and the bar's left button return result code 19 with RESULT_OK.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatGroupMemberFrag extends UltimateStickyHeaderListFrag implements View.OnTouchListener, IOSAlertDialog.OnIOSAlertClickListener, UltimateTextWatcher.OnTextChangedListener, AdapterView.OnItemLongClickListener {
	/**
	 * The full member list as loaded. Filtering always starts from this list, so a removed member
	 * must be taken out of it too.
	 */
	private List<Map<String, Object>>	mDatum;
	/**
	 * The mobile of the member being removed, kept until the removal response arrives.
	 */
	private String						mRemoveMobile;
	
	@Override
	public void initFlexibleBar() {
		setFlexTitle(R.string.text_group_members_list);
		setOnFlexibleClickListener();
	}
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		CompatSearchView searchView = new CompatSearchView(getActivity());
		searchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The search view becomes list position 0 and is added before the inherited setup runs.
		addHeaderView(searchView);
		super.initEvent(savedInstanceState);
		searchView.setCancelVisibility(View.GONE);
		searchView.addTextChangedListener(new UltimateTextWatcher(this));
		setOnItemLongClickListener(this);
	}
	
	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/getGroupinfo", new RequestParams(new String[] { "sess_id", "groupid" }, new String[] { getSessId(), (String) getArgument(new String[] { "s_group_id" }).get("s_group_id") }));
	}
	
	@Override
	public int getItemViewRes() {
		return R.layout.lay_act_friends_item;
	}
	
	@Override
	public int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}
	
	@Override
	public void onConnComplete(String response, int which, Object[] params) {
		switch (which) {
			case 1:
				sendMessage(null, getString(R.string.text_deleted_success), null, MessageHandler.WHAT_TOAST);
				// The dialog's flag is the long-clicked list position. One is subtracted because
				// the search view takes list position 0.
				itemRemove((Integer) params[0] - 1);
				// Only the first member with a matching mobile is dropped from the source list, so
				// a later search does not bring them back.
				for (int i = 0; i < mDatum.size(); i++) {
					if (mRemoveMobile != null && mRemoveMobile.equals(String.valueOf(mDatum.get(i).get("mobile")))) {
						mDatum.remove(i);
						break;
					}
				}
				break;
			
			default:
				mDatum = JsonFormat.formatArray(JsonFormat.formatJson(response, new String[] { "menbers" }).get("menbers"),
						new String[] { "userid", "nickname", "signature", "photo", "by_me", "mobile" });
				// the group owner is moved to the top under its own header
				for (int i = 0; i < mDatum.size(); i++) {
					Map<String, Object> map = mDatum.get(i);
					int by_me = (int) map.get("by_me");
					// by_me equal to 1 marks the owner, who gets header 0 and is moved to index 0.
					// All other members get header 1.
					if (by_me == 1) {
						map.put("headerId", 0);
						mDatum.remove(i);
						mDatum.add(0, map);
						map.put("headerName", getString(R.string.text_group_of_lord));
					} else {
						map.put("headerId", 1);
						map.put("headerName", getString(R.string.text_group_members));
					}
				}
				insertAllData(mDatum, true);
				break;
		}
	}
	
	private void setFilter(String match) {
		if (!UltimateUtils.isListEmpty(mDatum)) {
			// Pattern.quote makes the typed text a literal substring. An empty query matches every
			// member and restores the full list.
			Pattern pattern = Pattern.compile(Pattern.quote(match));
			Matcher matcher;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < mDatum.size(); i++) {
				Map<String, Object> map = mDatum.get(i);
				matcher = pattern.matcher((CharSequence) map.get("nickname"));
				// A member is added once, whether the nickname or the mobile matches.
				if (matcher.find()) {
					list.add(map);
				} else {
					matcher = pattern.matcher((CharSequence) map.get("mobile"));
					if (matcher.find()) {
						list.add(map);
					}
				}
			}
			insertAllData(list, true);
		}
	}
	
	@Override
	public void convertItem(Object entry, Holder holder, int position) {
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
		holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) entry;
		
		// The shared row layout also has a call icon and an extra block, which this list hides.
		// The signature is shown in the phone-number field.
		holder.setVisibility(R.id.lin_temp1, View.GONE);
		holder.setVisibility(R.id.tv_ic_call, View.GONE);
		
		holder.setText(R.id.tv_nickname, map.get("nickname"));
		holder.setText(R.id.tv_phone_num, map.get("signature"));
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}
	
	@Override
	public void convertHeaderItem(Object entry, Holder holder, int headerPosition) {
		@SuppressWarnings("unchecked")
		Map<String, Object> headerMap = (Map<String, Object>) entry;
		holder.setText(R.id.tv_post_status, headerMap.get("headerName"));
	}
	
	@Override
	public long genHeaderId(Object entry, int headerPosition) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) entry;
		// Rows with the same headerId are grouped under one sticky header.
		return (int) map.get("headerId");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideInput();
		// Returns false so the touch is still handled normally after the keyboard is hidden.
		return false;
	}
	
	@Override
	public void onIOSClick(View v, Object tag, int flag) {
		if (v.getId() == R.id.tv_positive) {
			// The tag holds the member's mobile. The request uses flag 1 and passes the list
			// position along for the response.
			mRemoveMobile = tag.toString();
			openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/removeGroupUser",
					new RequestParams(new String[] { "sess_id", "groupid", "mobile" }, new String[] { getSessId(), (String) getArgument(new String[] { "s_group_id" }).get("s_group_id"), tag.toString() }), 1, flag);
		}
	}
	
	@Override
	public void onLeftClickListener() {
		setResult(19, Activity.RESULT_OK, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled on its down action and returns the same result as the bar's left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onLeftClickListener();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onTextChanged(Editable s, boolean isEmpty) {
		setFilter(s.toString());
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the search view and position 1 is the first row, where the owner is
		// placed, so neither can be removed.
		if (position != 0 && position != 1) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			
			IOSAlertDialog dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_f_make_sure_delete, map.get("nickname"))).setOnIOSAlertClickListener(this).setTag(map.get("mobile"))
					.setFlag(position);
			showDialog(1, dialog);
		}
		// Returns true for every position, so the long-press is always consumed, including on the
		// two protected rows.
		return true;
	}
}

/*
 * Searches chat groups. The inherited list shows nearby groups, loaded by openUrl, while a header
 * above it carries a second ListView with its own adapter for search results. A search bar built
 * in code becomes the custom bar title and opens the keyboard at start; its search action sends
 * the query and its cancel leaves the screen. Both lists use the same row layout and the same
 * click handler, which opens the group management screen in browse mode with the group's id and
 * name.
 */
package com.solmeza.xbz.neighbor.friends;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two request flags share one callback: 1 loads the nearby groups into the main list, 2 loads
 * search results into the header's list. A row of either opens the group to apply to join.
 */
public class GroupSearchFrag extends UltimateListFrag implements CompatSearchView.OnCancelListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	private RecommendedAdapter mAdapter;

	@Override
	protected void convertItem(Object item, Holder holder, int postion) {
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		holder.setVisibility(R.id.lin_temp1, View.GONE);
		holder.setVisibility(R.id.tv_ic_call, View.GONE);
		holder.setText(R.id.tv_nickname, map.get("group_name"));
		holder.setText(R.id.tv_phone_num, map.get("describe"));
	}

	@Override
	public void initFlexibleBar() {
		setFlexTitle("群搜索");
		setOnFlexibleClickListener();
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// The superclass setup runs first; the lines below then add the search bar and the header
		// list.
		super.initEvent(savedInstanceState);
		FragmentActivity activity = getActivity();
		LinearLayout lin = new LinearLayout(activity);
		lin.setOrientation(LinearLayout.VERTICAL);

		CompatSearchView search = new CompatSearchView(activity);
		search.setCancelTextColor(getResources().getColor(R.color.c_18b4ed));
		lin.addView(search);

		// The recycler layout is inflated into lin beside the search view, and all of lin becomes
		// the bar's title through setCustomFlexTitle.
		LayoutInflater.from(activity).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, lin, true);
		search.setOnCancelClickListener(this);
		search.setOnEditorActionListener(this);
		InputHelper.showInput(search);
		setOnFlexibleClickListener();
		setCustomFlexTitle(lin);

		// Handed to the adapter and afterwards reached only through mAdapter.
		List mDatum = new ArrayList();
		// Inflated without a parent and passed to addHeaderView so it sits above the main list's
		// rows.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_act_friends_item_h, null);
		addHeaderView(header);
		ListView lv = (ListView) header.findViewById(R.id.lv);
		mAdapter = new RecommendedAdapter(getActivity(), mDatum, R.layout.lay_act_friends_item);
		lv.setAdapter(mAdapter);
		// One listener serves both lists; onItemClick reads the row from whichever parent was
		// tapped.
		setOnItemClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped list resolves its own position, so the same code works for both; a position
		// with no Map item opens nothing.
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		if (map != null)
			replaceFragment(new ChatGroupMgr().setArgument(new String[]{"s_group_id", "s_group_name", "b_browse"}, new Object[]{map.get("groupid"), map.get("group_name"), true}), true);
	}

	@Override
	public void openUrl() {
		// nowGroupid is the fixed value "0" under flag 1, so every call asks from the same
		// starting point.
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/getNeargroups", new RequestParams(new String[]{"sess_id", "nowGroupid"},
			new String[]{getSessId(), "0"}), 1, false);
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
			case 1:
				insertAllData(JsonFormat.formatArray(result, new String[]{"id", "group_name", "groupid", "photo", "describe", "now_number"}), true);
				break;
			default:
				// Reached by any flag other than 1. Only groupid, group_name, describe and photo
				// are kept, the keys that convert and onItemClick read.
				mAdapter.addAllDatum(JsonFormat.formatArray(result, new String[]{"groupid", "group_name", "describe", "photo"}), true);
				break;
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_act_friends_item;
	}

	private class RecommendedAdapter extends CommonAdapter {

		public RecommendedAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, int postion) {
			// Same binding as convertItem, except the portrait is 134 rather than 136 and the
			// background is forced white.
			Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
			holder.setVisibility(R.id.lin_temp1, View.GONE);
			holder.setVisibility(R.id.tv_ic_call, View.GONE);
			holder.setText(R.id.tv_nickname, map.get("group_name"));
			holder.setText(R.id.tv_phone_num, map.get("describe"));
			holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		}
	}

	@Override
	public void onCancel() {
		onLeftClickListener();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			onSearchClick(v);
			return true;
		}
		return false;
	}

	protected void onSearchClick(TextView v) {
		// Flag 2 routes the response to the header list in onConnComplete. The query is sent as
		// typed, even when it is empty.
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/searchGroups", new RequestParams(new String[]{"sess_id", "searchInfo"},
			new String[]{getSessId(), v.getText().toString()}), 2);
	}
}

/*
 * Searches for people by a typed query and lists the matches. Its title, row layout, row binding
 * and search request are protected hooks for subclasses. The view is built in code: a search view
 * on top, with the shared refresh recycler layout inflated beneath it, and the keyboard is opened
 * at start. The keyboard's search action posts the query with the session id, and each response
 * replaces the list. Tapping a row opens the add-friend screen with that row's mobile number,
 * while the search view's cancel leaves the screen.
 */
package com.solmeza.xbz.neighbor.friends;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsSearchFrag extends UltimateNetFrag implements CompatSearchView.OnCancelListener, TextView.OnEditorActionListener, UltimateRecycleAdapter.OnItemClickListener {

	private UltimateRefreshRecyclerView mRv;

	protected SearchFriendAdapter mAdapter;

	private CompatSearchView search;

	@Override
	public int setContentView() {
		// No layout resource; the content comes from setCustomContentView instead.
		return 0;
	}

	@Override
	public View setCustomContentView() {
		FragmentActivity activity = getActivity();
		LinearLayout lin = new LinearLayout(activity);
		lin.setOrientation(LinearLayout.VERTICAL);

		search = new CompatSearchView(activity);
		search.setCancelTextColor(getResources().getColor(R.color.c_18b4ed));
		lin.addView(search);

		// attachToRoot is true, so the recycler layout is added straight into lin and initView can
		// find ultimate_recycler_view there.
		LayoutInflater.from(activity).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, lin, true);
		return lin;
	}

	@Override
	public void initView() {
		mRv = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setTitle();
		search.setOnCancelClickListener(this);
		search.setOnEditorActionListener(this);
		mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Starts with an empty list; rows arrive only through onConnComplete. The row layout comes
		// from getResItem so a subclass can swap it.
		mRv.setAdapter(mAdapter = new SearchFriendAdapter(getActivity(), new ArrayList(), getResItem()));
		mAdapter.setOnItemClickListener(this);
		InputHelper.showInput(search);
	}

	protected void setTitle() {
		setFlexTitle("查找好友");
	}

	protected int getResItem() {
		return R.layout.lay_friends_item;
	}


	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// Passing true replaces the earlier results, as in NearbyFriendFrag's refresh. Only these
		// six keys are kept from each JSON object.
		mAdapter.insertAll(JsonFormat.formatArray(result, new String[]{"userid", "mobile", "nickname", "signature", "photo", "is_friend"}), true);
	}

	@Override
	public void onCancel() {
		onLeftClickListener();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action sends a request and consumes the event; other actions return
		// false so default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			onSearchClick(v);
			return true;
		}
		return false;
	}

	protected void onSearchClick(TextView v) {
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser", new RequestParams(new String[]{"sess_id", "searchInfo"},
			new String[]{getSessId(), v.getText().toString()}));
	}

	@Override
	public boolean isShowWindow(int type) {
		return true;
	}

	@Override
	public void onRecycleItemClickListener(final Object object, View view, int position, long timeStamp, int itemViewType) {
		// object is the row Map built in onConnComplete; its mobile value becomes the s_mobile
		// argument.
		replaceFragment(new ChatAddNewFriendFrag().setArgument(new String[]{"s_mobile"}, new Object[]{((Map) object).get("mobile")}), true);
	}

	protected void convertItem(UltimateRecycleHolder holder, Map<String, Object> item) {
		holder.setText(R.id.tv_friend_name, item.get("nickname"));
	}

	protected class SearchFriendAdapter extends UltimateRecycleAdapter {
		public SearchFriendAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		protected void convert(Object object, final UltimateRecycleHolder holder, final int position) {
			// On every bind the portrait is sized to 136 and the row background forced white
			// before convertItem fills the rest. The base convertItem sets only the nickname.
			Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
			holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
			Map<String, Object> item = (Map<String, Object>) object;
			holder.setImageViewByAddress(item.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
			convertItem(holder, item);
		}
	}
}

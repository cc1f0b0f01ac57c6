/*
 * Lists nearby users page by page, with pull-to-refresh and load-more against the getNearusers
 * endpoint. A refresh sends nowUserid "0". A load-more sends the id field, which threads state
 * from each response to the next request. Each row shows nickname, signature and photo. Its add
 * button is either a disabled waiting label, when is_send is 1, or opens the add-friend screen
 * with the row's mobile number.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 附近朋友
 */
public class NearbyFriendFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener
{

	private UltimateRecycleAdapter mAdapter;

	/**
	 * Userid of the last row received on a refresh or load-more page; used as the cursor for the
	 * next page. It stays null until a page returns rows.
	 */
	private String id;

	@Override
	protected void convertItem(Object object, UltimateRecycleHolder holder, int position)
	{
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
		final Map<String, Object> map = (Map<String, Object>) object;
		holder.setText(R.id.tv_friend_name, map.get("nickname"));
		holder.setText(R.id.tv_personalized_signature, map.get("signature"));
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		// equals(1) matches only an Integer 1; a value held as the string "1" or as a Long takes
		// the else branch.
		if (map.get("is_send").equals(1))
		{
			holder.setText(R.id.tv_add, "等待验证");
			holder.setTextColor(R.id.tv_add, getResources().getColor(R.color.c_676767));
			// Both branches set text, color and enabled state because row holders are reused, so
			// each bind must overwrite what the previous row left.
			holder.setEnable(R.id.tv_add, false);
		} else
		{
			holder.setText(R.id.tv_add, "添加");
			holder.setTextColor(R.id.tv_add, getResources().getColor(R.color.c_18b4ed));
			holder.setEnable(R.id.tv_add, true);
			// A new listener per bind captures this row's map, so the tap always uses the mobile
			// number of the row currently shown.
			holder.setOnClickListener(R.id.tv_add, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					replaceFragment(new ChatAddNewFriendFrag().setArgument(new String[]{"s_mobile"}, new Object[]{map.get("mobile")}), true);
				}
			});
		}
	}

	@Override
	public void initFlexibleBar()
	{
		setFlexTitle("附近");
		setOnFlexibleClickListener();
	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		super.initEvent(savedInstanceState);
		removeCurrentItemDecoration();
		setOnRefreshListener(this);
		setOnLoadMoreListener(this);
		// Cached so onConnComplete can feed every page, refresh or load-more, through the same
		// adapter.
		mAdapter = getAdapter();
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag)
	{
		// Refresh replaces all rows and load more appends; both move the cursor to the last userid.
		if (isRefresh())
		{
			onRefreshComplete();
			List<Map<String, Object>> rows = JsonFormat.formatArray(result, new String[]{"userid", "photo", "mobile", "nickname", "age", "sex", "signature", "is_send"});
			// Example: rows with userids 41, 37 and 22 leave id as "22", which the next loadMore
			// sends as nowUserid. An empty page leaves id unchanged.
			if (rows.size() > 0) id = rows.get(rows.size() - 1).get("userid").toString();
			mAdapter.insertAll(rows, true);
		} else
		{
			List<Map<String, Object>> temp = JsonFormat.formatArray(result, new String[]{"userid", "photo", "mobile", "nickname", "age", "sex", "signature", "is_send"});
			if (temp.size() > 0) id = temp.get(temp.size() - 1).get("userid").toString();
			mAdapter.insertAll(temp);
		}
	}

	@Override
	public void openUrl()
	{
		// The fixed cursor "0" makes a refresh start from the beginning whatever id holds.
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/getNearusers", new RequestParams(new String[]{"sess_id", "nowUserid"},
						new String[]{getSessId(), "0"}), false
		);
	}

	@Override
	public int getItemViewRes()
	{
		return R.layout.lay_nearby_friend_item;
	}

	@Override
	public void onRefresh()
	{
		// Refresh reuses openUrl, so it restarts at cursor 0; onConnComplete then overwrites id
		// with that page's last userid.
		openUrl();
	}

	@Override
	public void loadMore(int itemsCount, final int maxLastVisiblePosition)
	{
		showOnLoadMore();
		// Sends the cursor from the previous page, refresh or load more.
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/getNearusers", new RequestParams(new String[]{"sess_id", "nowUserid"},
						new String[]{getSessId(), id}), false
		);
	}
}

/*
 * Menu screen whose five rows each open a different fragment: friend search, scanning, group
 * creation, group search and nearby friends.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.xbz.R;

/**
 * 添加各项功能
 */
public class AddFrag extends UltimateFragment implements View.OnClickListener {

	@Override
	public void initView() {
		setFlexTitle(R.string.text_add);
		setOnFlexibleClickListener();
	}

	@Override
	public int setContentView() {
		return R.layout.lay_chat_add;
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {

		// Each id registered here needs a matching case in onClick; a click on any other view does
		// nothing.
		setOnClick(this, new int[] { R.id.lin_search, R.id.lin_scan, R.id.lin_group,
				R.id.lin_find_group, R.id.lin_nearby_friend });
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 搜索好友
		case R.id.lin_search:
			replaceFragment(new FriendsSearchFrag(), true);
			break;

		// 扫一扫
		case R.id.lin_scan:
			replaceFragment(new ScanFrag(), true);
			break;

		// 创建群聊
		case R.id.lin_group:
			replaceFragment(new CreateGroupFirstFrag(), true);
			break;

		// 查找群
		case R.id.lin_find_group:
			replaceFragment(new GroupSearchFrag(), true);
			break;

		// 附近的好友
		case R.id.lin_nearby_friend:
			replaceFragment(new NearbyFriendFrag(), true);
			break;

		}
	}
}

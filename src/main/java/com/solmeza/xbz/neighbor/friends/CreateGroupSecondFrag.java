/*
 * Shows the result screen after a group is created: it reads the photo, group name and group id
 * passed in as arguments and displays them. It also keeps the name and id in fields so a later tap
 * can forward them. The next button opens the group management screen, and the other row opens the
 * friend-invite screen; both receive the same id and name. Back, from the hardware key or the
 * bar's left button, pops the whole stack back to the top.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.xbz.R;

import java.util.Map;

/**
 * 作用:创建群第二个界面
 */
public class CreateGroupSecondFrag extends UltimateFragment implements View.OnClickListener
{
	/**
	 * Set in initView from the s_group_id argument and passed unchanged to whichever screen
	 * onClick opens.
	 */
	private Object groupId;

	private Object groupName;

	@Override
	public int setContentView()
	{
		return R.layout.lay_create_group_second;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public void initView()
	{
		mIsFinish = true;
		Map<String, Object> map = getArgument(new String[]{"s_photo", "s_group_name", "s_group_id"});
		// Sizes pair with ids by index: the portrait gets 174 and tv_temp gets 84.
		mCompatible.compatSize(new int[]{R.id.iv_portrait, R.id.tv_temp}, new int[]{174, 84});
		mCompatible.compatHeight(R.id.tv_next,130);
		UltimateImageLoaderHelper.loadImage(map.get("s_photo"), (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.LoadType.STORAGE);
		// The assignments inside the array store the name and id in fields at the moment they are
		// shown, so onClick can reuse them.
		setText(new int[]{R.id.tv_group_name, R.id.tv_id}, new Object[]{groupName = map.get("s_group_name"), groupId = map.get("s_group_id")});
		setOnClick(this, new int[]{R.id.lin_temp, R.id.tv_next});
	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_creating_successful);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_next:
				replaceFragment(new ChatGroupMgr().setArgument(new String[]{"s_group_id", "s_group_name"}, new Object[]{groupId, groupName}), true);
				break;
			case R.id.lin_temp:
				replaceFragment(new ChatInviteFriendsFrag().setArgument(new String[]{"s_group_id", "s_group_name"}, new Object[]{groupId, groupName}), true);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Sends the back key down the same pop-to-top path as the bar's left button and
			// consumes it; other keys, and the key-up of back, fall through to the superclass.
			onLeftClickListener();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLeftClickListener()
	{
		popBackToTop();
	}
}

/*
 * Profile variant whose onEvent keeps the dynamic and note rows visible and hides the refuse,
 * extra, divider and action views.
 */
package com.solmeza.xbz.neighbor.friends;

import android.view.View;

import com.solmeza.xbz.R;

public class ChatFriendInfoFrag extends ChatAddNewFriendFrag {

	@Override
	protected void onEvent() {
		setViewVisible(new int[] { R.id.tv_refused, R.id.tv_extra, R.id.v_signature, R.id.tv_control }, new int[] { View.GONE,
				View.GONE, View.GONE, View.GONE });
	}
}

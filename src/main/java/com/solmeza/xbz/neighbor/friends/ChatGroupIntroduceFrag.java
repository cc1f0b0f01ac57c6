/*
 * Edits a group's introduction by reusing the inherited text editor. The publish button is enabled
 * only for valid text, and the text is uploaded to upGroupInfo under the "s_group_id" argument. On
 * success it shows a toast and returns result code 19 with RESULT_OK.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.dynamic.ApplyDynamicFrag;

public class ChatGroupIntroduceFrag extends ApplyDynamicFrag {
	private String	groupId;
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		// The inherited setup runs first, so the hint, the text and the colours set below are
		// applied on top of it.
		super.initEvent(savedInstanceState);
		setViewVisible(new int[]{R.id.lin_temp}, new int[]{View.GONE});
		setFlexRightText(getString(R.string.text_issue));
		setFlexTitle(R.string.text_group_introduce);
		etDynamic.setHint(R.string.text_please_enter_group_introduce);
		setText(etDynamic, getArguments().getString("s_text"));
		((ViewGroup) etDynamic.getParent()).setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
		etDynamic.setBackgroundColor(Color.WHITE);
		groupId = (String) getArgument(new String[] { "s_group_id" }).get("s_group_id");
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Publishing needs 15 to 300 characters that are not all whitespace. For example, 14
		// letters stays disabled, and 20 spaces have length 20 but trim to empty, so they are
		// disabled too.
		if (s.length() >= 15 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= 300) {
			setFlexRightTextEnable(true);
		} else {
			setFlexRightTextEnable(false);
		}
	}
	
	@Override
	public void onRightClickListener() {
		hideInput();
		// The text is sent exactly as typed, untrimmed.
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/upGroupInfo", new RequestParams(new String[] { "sess_id", "groupid", "describe" }, new String[] { getSessId(), groupId, etDynamic.getText().toString() }));
	}
	
	@Override
	public void onLeftClickListener() {
		popBackStack();
	}
	
	@Override
	public void onConnComplete(String response, int which, Object[] params) {
		sendMessage(null, getString(R.string.text_update_success), null, MessageHandler.WHAT_TOAST);
		setResult(19, Activity.RESULT_OK, null);
	}
}

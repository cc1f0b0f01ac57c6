/*
 * Edits a friend's remark name by reusing the feedback screen and replacing its content with a
 * label and a single-line input set between two 1-pixel divider lines. On the right bar button it
 * posts the session id, the friend's user id from the s_userid argument and the typed remark to
 * the upRemark endpoint. The result code is set to OK during initialization, before anything is
 * sent.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.FeedBackFrag;

public class FriendsNoteFrag extends FeedBackFrag {
	@Override
	public View setCustomContentView() {
		FragmentActivity act = getActivity();
		LinearLayout lin = new LinearLayout(act);
		lin.setOrientation(LinearLayout.VERTICAL);
		// Colors the root view rather than the returned layout, so the grey shows around the
		// custom content.
		getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

		TextView tv = new CompatTextView(act);
		tv.setTextSize(48);
		tv.setTextColor(getResources().getColor(R.color.c_676767));
		tv.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6));
		tv.setText("备注名");

		// Assigns the inherited editText field, which onRightClickListener reads when building the
		// request.
		editText = new EditText(act);
		editText.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10));
		editText.setBackgroundColor(Color.WHITE);
		editText.setHint("请输入备注");
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine();
		editText.setHintTextColor(getResources().getColor(R.color.c_bcbcbc));
		// Pixel units with a size scaled by Compatible.compatTextSize, so the input follows the
		// screen adaptation.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
		View view = new View(act);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
		lin.addView(tv);
		lin.addView(view);
		lin.addView(editText);
		// A new View is needed because a view can have only one parent; this second divider sits
		// below the input.
		view = new View(act);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
		lin.addView(view);
		return lin;
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexTitle("备注信息");
		setFlexRightText("完成");
		// Set at start-up, independent of whether the remark request is later sent or succeeds.
		setResultCode(Activity.RESULT_OK);
	}

	@Override
	public void onRightClickListener() {
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/upRemark", new RequestParams(new String[]{"sess_id", "f_id", "remark"},
			new String[]{getSessId(), getArguments().getString("s_userid"), editText.getText().toString()}));
	}
}

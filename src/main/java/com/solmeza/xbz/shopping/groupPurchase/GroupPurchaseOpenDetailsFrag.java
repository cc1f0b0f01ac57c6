/*
 * Shows one open group-buy item with its deal price, participant count and a live countdown to the
 * end time, and lets the user go on to order it. initEvent sends the detail request and hides the
 * price bar until the reply fills it in onConnComplete. That reply also sets endTime to the
 * milliseconds left and starts run, which posts itself every second until the time is up. Tapping
 * participate sends a pay-info request tagged 1. Its reply reloads the details and moves on to
 * GroupConfirmOrderFrag with the raw reply.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.UserAgreementFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：已开团详情
 */
public class GroupPurchaseOpenDetailsFrag extends UltimateNetFrag implements Runnable, View.OnClickListener {
	private TextView tvGoodsName, tvOldPrice, tvNewPrice, tvGoodsDescribe, tvSignUp, tvTime, tvEndTime, tvParticipate;
	private ViewPagerIndicator vp;
	/**
	 * Milliseconds left until the group buy ends; run lowers it by 1000 per tick and stops at zero
	 * or below.
	 */
	private long endTime;
	/**
	 * Group id from the detail reply, used by the pay-info and details requests.
	 */
	private String id;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_goods_details);
		setOnFlexibleClickListener();
		// This local id only feeds the first request; the field is filled from the reply.
		String id = getArgument(new String[] { "s_id" }).get("s_id").toString();
		openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), id }));
		setOnClick(this, R.id.tv_participate_now, R.id.tv_temp2);
		vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		Compatible.compatHeight(vp, 856);
		mCompatible.compatHeight(new int[] { R.id.v_temp, R.id.lin_temp, R.id.lin_temp1 }, new int[] { 30, 160, 92 });
		// The price bar stays hidden until the detail reply shows it.
		setViewVisible(R.id.lin_temp, View.GONE);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_group_purchase_details1;
	}

	@Override
	public void initView() {
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
		tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		tvTime = (TextView) findViewById(R.id.tv_time);
		vp = (ViewPagerIndicator) findViewById(R.id.vp);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvParticipate = (TextView) findViewById(R.id.tv_participate_now);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Tag 1 is the pay-info reply; the untagged detail request takes the else branch.
		if (which == 1) {
			openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), id }));
			// The raw pay-info reply goes to the confirm-order page unparsed, as s_result.
			replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[] { "s_result" }, new Object[] { result }), true);
		} else {
			setViewVisible(R.id.lin_temp, View.VISIBLE);
			Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number", "actual_price", "end_time", "image_url", "img_list", "status", "mystatus", "info" });
			id = map.get("id").toString();
			setText(new View[] { tvGoodsName, tvOldPrice, tvNewPrice, tvGoodsDescribe, tvSignUp }, new Object[] { map.get("title"), map.get("o_price") + getString(R.string.text_money), "¥ " + map.get("actual_price"), map.get("s_info"), getString(R.string.text_f_participate_in, map.get("actual_number")) });
			List<String> imgList = JsonFormat.formatArray(map.get("img_list"));
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
			for (int i = 0; i < imgList.size(); i++) {
				data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setImageAdapter(data);
			// Status "2" only changes the button text, while "3" also disables the button and
			// turns its text white. Other values leave the button as laid out.
			if (map.get("status").equals("2")) {
				tvParticipate.setText(R.string.text_have_participate_in);
			} else if (map.get("status").equals("3")) {
				tvParticipate.setText(R.string.text_you_have_buy);
				setEnable(tvParticipate, false);
				tvParticipate.setTextColor(0xffffffff);
			}
			// end_time is read as seconds and converted to milliseconds left. An empty value gives
			// 0, so endTime ends up negative and the first tick shows the ended state. For
			// example, an end 90 seconds ahead gives 90000, which counts down over 90 ticks.
			endTime = isEmpty(map.get("end_time")) ? 0 : Long.valueOf(map.get("end_time").toString());
			endTime = endTime * 1000 - System.currentTimeMillis();
			// Clearing any pending tick first keeps a reload from running two countdowns at once,
			// which would each cut 1000 per second.
			removeCallback(this);
			postDelay(this, 0);
		}
	}

	@Override
	public boolean isShowWindow(int which) {
		// Every request here answers true.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticker so it does not keep posting after the fragment is gone.
		removeCallback(this);
	}

	@Override
	public void run() {
		// The ended state hides the end-time view through the message handler, hides the
		// participate button and posts nothing more.
		if (endTime <= 0) {
			sendMessage(tvEndTime, null, View.GONE, MessageHandler.WHAT_VISIBLE);
			tvTime.setText(R.string.text_group_buy_end);
			tvParticipate.setVisibility(View.GONE);
			removeCallback(this);
		} else {
			// The count is kept by subtracting rather than by rereading the clock, so it shows the
			// time left as of the last reply minus the ticks run since.
			tvTime.setText(DateFormat.remainTimeFormat(endTime));
			postDelay(this, 1000);
			endTime -= 1000;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports RESULT_OK with code 0 to the opening list and consumes every key.
		setResult(0, Activity.RESULT_OK, null);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_participate_now) {
			openUrl(Cons.URL.BASE + "/user/groupbuyorder/makePayInfo", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), id }), 1);
		} else {
			// Any other registered click (tv_temp2) opens the text-and-image details page with the
			// session and group id.
			Bundle bundle = new Bundle();
			bundle.putStringArray("keys", new String[] { "sess_id", "id" });
			bundle.putStringArray("values", new String[] { getSessId(), id });
			replaceFragment(new UserAgreementFrag().setArgument(new String[] { "s_title", "s_url" }, new Object[] { getString(R.string.text_image_text_details), Cons.URL.BASE + "/shop/groupbuy/getgroupinfo" }).appendArguments(bundle), true);
		}
	}
}

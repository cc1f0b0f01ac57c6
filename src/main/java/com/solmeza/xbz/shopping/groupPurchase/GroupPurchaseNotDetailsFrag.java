/*
 * Shows one group-buy item that has not opened yet and lets the user sign up for it or cancel.
 * initEvent sends the detail request. Its reply, handled in the default branch of onConnComplete,
 * fills the pager, texts, price tiers and progress bar, and stores the group id and the user's
 * status. onClick then sends a cancel request tagged 1 or a register request tagged 2, depending
 * on that status, and their replies only flip myStatus and the button text. Leaving through the
 * back key or the left title button reports a result to the opener.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.UserAgreementFrag;
import com.solmeza.xbz.view.HalvesView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：拼即购详情
 */
public class GroupPurchaseNotDetailsFrag extends UltimateNetFrag implements View.OnClickListener {
	private TextView tvGoodsName, tvGoodsDescribe, tvPeopleSignUp, tvSignUp;
	private HalvesView halves;
	private ViewPagerIndicator vp;
	/**
	 * Null until the detail reply arrives. After that, "1" means the user has signed up and any
	 * other value means not, which decides what a tap on the sign-up button sends.
	 */
	private Object myStatus;
	/**
	 * Group id taken from the detail reply and used by the sign-up, cancel and details requests.
	 */
	private String id;
	private ProgressBar proBar;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_goods_details);
		setOnFlexibleClickListener();
		// This local id only feeds the first request below; the field id is set later from the
		// reply.
		String id = getArgument(new String[] { "s_id" }).get("s_id").toString();
		setOnClick(this, R.id.tv_sign_up, R.id.tv_temp1);
		vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
		openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), id }));
		Compatible.compatHeight(new View[] { vp, tvSignUp }, new int[] { 856, 160 });
		mCompatible.compatHeight(new int[] { R.id.v_temp }, new int[] { 30 });
	}

	@Override
	public int setContentView() {
		return R.layout.lay_group_purchase_details;
	}

	@Override
	public void initView() {
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
		tvPeopleSignUp = (TextView) findViewById(R.id.tv_people_sign_up);
		halves = (HalvesView) findViewById(R.id.halves);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		vp = (ViewPagerIndicator) findViewById(R.id.vp);
		proBar = (ProgressBar) findViewById(R.id.pro_bar);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// which is the tag passed to openUrl: 1 is the cancel reply and 2 the register reply,
		// while the untagged detail request lands in default.
		switch (which) {
		case 1:
			// The reply body is not read; a finished cancel just marks the user as not signed up.
			myStatus = "0";
			tvSignUp.setText(R.string.text_sign_up_first);
			break;
		case 2:
			myStatus = "1";
			tvSignUp.setText(R.string.text_cancel_sign_up);
			break;
		default:
			Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number", "actual_price", "end_time", "image_url", "img_list", "status", "mystatus", "nowPrice", "info" });
			id = map.get("id").toString();
			List<String> imgList = JsonFormat.formatArray(map.get("img_list"));
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
			for (int i = 0; i < imgList.size(); i++) {
				data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setImageAdapter(data);
			setText(new View[] { tvGoodsName, tvGoodsDescribe, tvPeopleSignUp }, new Object[] { map.get("title"), map.get("s_info"), getString(R.string.text_f_people_sign_up, map.get("register_number")) });
			// An empty nowPrice counts as 0.0.
			float nowPrice = Float.valueOf(isEmpty(map.get("nowPrice")) ? "0.0" : map.get("nowPrice").toString());
			myStatus = map.get("mystatus");
			if (myStatus.equals("1")) {
				tvSignUp.setText(R.string.text_cancel_sign_up);
			}
			List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price"), new String[] { "price" });
			float firstPrice = 0, lastPrice = 0;
			// Only the first and last tier prices are kept, but every tier, including the middle
			// ones, still gets a child view in halves.
			for (int i = 0; i < mapList.size(); i++) {
				String price = UltimateUtils.getString(mapList.get(i).get("price"));
				// Index 0 wins over the last-index branch, so with a single tier lastPrice stays
				// 0.
				if (i == 0) {
					firstPrice = Float.valueOf(price);
				} else if (i == mapList.size() - 1) {
					lastPrice = Float.valueOf(price);
				}
				halves.addView(halves.getChildView(price, i, mapList.size()));
			}
			// Progress is the share of the drop from the first tier to the last that nowPrice has
			// reached, scaled to 90. For example, first 100, last 80 and now 90 give (10 / 20) *
			// 90 = 45. The check also keeps the divisor above zero.
			if (firstPrice > lastPrice) {
				proBar.setProgress((int) ((firstPrice - nowPrice) / (firstPrice - lastPrice) * 90));
			}
			break;
		}
	}

	@Override
	public void onLeftClickListener() {
		setResult(0, Activity.RESULT_OK, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports RESULT_OK with code 0, the request code the list fragments use to open this
		// page, and consumes every key.
		setResult(0, Activity.RESULT_OK, null);
		return true;
	};

	@Override
	public boolean isShowWindow(int flag) {
		// The cancel and register requests answer true; all others defer to the superclass.
		return flag == 1 || flag == 2 ? true : super.isShowWindow(flag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sign_up) {
			// A tap before the detail reply arrives only shows a toast asking the user to wait.
			if (myStatus == null) {
				sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
			} else if (myStatus.equals("1")) {
				openUrl(Cons.URL.BASE + "/user/groupbuyorder/deleteGroup", new RequestParams(new String[] { "sess_id", "group_id", "type" }, new String[] { getSessId(), id, "cancel" }), 1);
			} else {
				openUrl(Cons.URL.BASE + "/shop/groupbuy/register", new RequestParams(new String[] { "sess_id", "group_id" }, new String[] { getSessId(), id }), 2);
			}
		} else {
			// Any other registered click (tv_temp1) opens the text-and-image details page, passing
			// the session and group id as request keys and values.
			Bundle bundle = new Bundle();
			bundle.putStringArray("keys", new String[] { "sess_id", "id" });
			bundle.putStringArray("values", new String[] { getSessId(), id });
			replaceFragment(new UserAgreementFrag().setArgument(new String[] { "s_title", "s_url" }, new Object[] { getString(R.string.text_image_text_details), Cons.URL.BASE + "/shop/groupbuy/getgroupinfo" }).appendArguments(bundle), true);
		}
	}
}

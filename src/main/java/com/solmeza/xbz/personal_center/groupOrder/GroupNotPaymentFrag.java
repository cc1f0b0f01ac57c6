/*
 * Shows group-buy orders for the pending-payment tab and is the base for the other group order
 * tabs, which override the list request and the row binding. The list is loaded from the s_url
 * path with checked=1, and each row's status code picks its price text, status label and action
 * button. The action either asks for payment info as request 1, which opens the confirm-order
 * screen, or confirms cancelling a sign-up as request 2, which removes the row. Responses are
 * routed by these request ids in onConnComplete.
 */
package com.solmeza.xbz.personal_center.groupOrder;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderDetailFrag;
import com.solmeza.xbz.shopping.NewRecommendations;
import com.solmeza.xbz.shopping.groupPurchase.GroupConfirmOrderFrag;

import java.util.List;
import java.util.Map;

/**
 * 待付款
 */
public class GroupNotPaymentFrag extends NewRecommendations implements IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemClickListener {
	/**
	 * Holds the path from the s_url argument, appended after BASE + "/user"; subclasses reuse it
	 * with their own checked value.
	 */
	protected String url;
	/**
	 * Taken from the row whose pay button was last tapped, at the same time as the payment-info
	 * request.
	 */
	private Object groupId;
	private Object orderId;
	private Object price;
	private Object title;
	private Object num;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Set before super.initEvent so the path is already in place for any list request made
		// from there on.
		url = getArgument("s_url").get("s_url").toString();
		super.initEvent(savedInstanceState);
	}

	@Override
	public void buildEmptyView() {
		lv.setEmptyView(R.layout.lay_empty_list);
		lv.showEmptyView();
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/user" + url, Request.Method.GET, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "1"}), false);
	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long itemID, int type) {
		Map<String, Object> map = (Map<String, Object>) data;
		// Statuses 0 to 2 are unpaid, so a toast says no order detail exists yet; any other status
		// opens OrderDetailFrag by order_sn as a group_buy order.
		if (map.get("status").equals("0") || map.get("status").equals("1") || map.get("status").equals("2"))
			sendMessage(null, "您未付款,暂无订单详情!", null, MessageHandler.WHAT_TOAST);
		else
			replaceFragment(new OrderDetailFrag().setArgument(new String[]{"sn", "s_type"}, new Object[]{map.get("order_sn"), "group_buy"}), true);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] responseParams) {
		// Request ids: 1 is the payment-info call and 2 is the cancel call; any other id, such as
		// the list load, falls to the last branch.
		if (which == 1) {
			replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}), true);
		} else if (which == 2) {
			// the tag carries the item position as text
			adapter.itemRemove(Integer.parseInt(responseParams[0].toString()));
		} else {
			// Stops the refresh indicator first, then reduces each response object to the listed
			// keys before inserting it.
			lv.onRefreshComplete();
			adapter.insertAll(JsonFormat.formatArray(result,
					new String[]{"group_id", "order_list_id", "order_id", "order_sn", "status", "create_time", "title", "number_price", "actual_price", "image_url", "buy_number", "need_to_paid"}),
					true);
		}
	}

	@Override
	public void onConnError(String result, int which, Object[] responseParams) {
		// Only failures of request 0 reach the parent's handling; failures of the payment and
		// cancel calls are ignored here.
		if (which == 0)
			super.onConnError(result, which, responseParams);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_group_order_item;
	}

	@Override
	public void convertItem(Object item, final UltimateRecycleHolder holder, final int position) {
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
		final Map<String, Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_shop_name, map.get("title"));
		holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
		// Clears any listener left on a recycled holder, so only status 1 and 2 rows get a handler
		// again below; status 2 rows attach theirs on the view directly.
		holder.setOnClickListener(R.id.tv_status_action, null);

		// Status 0 shows the price as pending and the action with the out-of-date text in grey,
		// with no click handler.
		if (map.get("status").equals("0")) {
			holder.setText(R.id.tv_price, getString(R.string.text_f_price, "待定"));
			holder.setText(R.id.tv_status_action, getString(R.string.text_out_of_date));
			holder.setText(R.id.tv_status, "");
			holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_676767_05_corner_4_solid_white);
			holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_676767));
		} else if (map.get("status").equals("1")) {
			// number_price holds tiers of number and price, and the first and last prices form the
			// shown range; for example, tiers priced 100 then 80 give "价格:100~80". At least one
			// tier is needed for get(0).
			List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price"), new String[]{"number", "price"});
			Object oldPriceLess = mapList.get(0).get("price");
			Object oldPriceMore = mapList.get(mapList.size() - 1).get("price");
			holder.setText(R.id.tv_price, "价格:" + oldPriceLess + "~" + oldPriceMore);
			holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
			holder.setText(R.id.tv_status, getString(R.string.text_wait_open_group));
			holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_18b4ed_1_corner_2_solid_white);
			holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_18b4ed));
			holder.setOnClickListener(R.id.tv_status_action, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is group_id plus layout position, for example "57/3". The position
					// is read at click time so it matches the row's current place.
					showDialog(1, null, map.get("group_id").toString() + "/" + holder.getLayoutPosition());
				}
			});
		} else if (map.get("status").equals("2")) {
			holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
			holder.setText(R.id.tv_status_action, getString(R.string.text_payment));
			holder.setText(R.id.tv_status, getString(R.string.text_not_payment));
			holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
			holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));
			holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sent as request 1, so its result opens GroupConfirmOrderFrag.
					openUrl(Cons.URL.BASE + "/user/groupbuyorder/makePayInfo", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), map.get("group_id").toString()}), 1);
					groupId = map.get("group_id");
					orderId = map.get("order_id");
					price = map.get("need_to_paid");
					title = map.get("title");
					num = 1;
				}
			});
		}

		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

	}

	@Override
	protected Dialog onCreateDialog(int which, Bundle bundle, Object tag) {
		// Every dialog id builds the same cancel confirmation, and the tag is carried on to
		// onIOSClick.
		return new IOSAlertDialog(getActivity()).setTitle("确定取消报名?").setOnIOSAlertClickListener(this).setTag(tag);
	}

	@Override
	public boolean isShowWindow(int which) {
		// Requests 1 and 2 answer true; other ids follow the parent.
		return which == 1 || which == 2 || super.isShowWindow(which);
	}

	@Override
	public void onIOSClick(View clickView, Object tag, int position) {
		if (clickView.getId() == R.id.tv_positive) {
			// Splits the "groupId/position" tag: the id goes into the request, and the position is
			// passed as the response param that the request 2 branch parses to remove the row.
			String[] splitStr = tag.toString().split("/");
			openUrl(Cons.URL.BASE + "/user/groupbuyorder/deleteGroup", new RequestParams(new String[]{"sess_id", "group_id", "type"}, new String[]{getSessId(), splitStr[0], "cancel"}), 2, false, splitStr[1]);
		}
	}
}

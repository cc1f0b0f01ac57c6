/*
 * Lists group-buy orders waiting to be consumed by reusing the pending-payment screen with
 * checked=2. Status 3 rows offer a refund request that opens ApplyRefundFrag for a result. A
 * successful result removes the row at the returned position. Status 4 rows only show their label.
 */
package com.solmeza.xbz.personal_center.groupOrder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.shopOutOrder.ApplyRefundFrag;

import java.util.Map;

/**
 * 待消费
 */
public class GroupSpendingFrag extends GroupNotPaymentFrag {
	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/user" + url, Request.Method.GET, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "2"}), false);
	}

	@Override
	public void onActivityResult(int which, int result, Intent responseParams) {
		// Reads the position extra from the returned intent; if the extra is absent it defaults to
		// 0, which removes the first row.
		if (which == ApplyRefundFrag.REQUEST_CODE && result == Activity.RESULT_OK)
			adapter.itemRemove(responseParams.getIntExtra("position", 0));
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, final int position) {
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
		final Map<String, Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_shop_name, map.get("title"));
		holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
		holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
		// Every row gets the same orange action styling; only the text and the handler depend on
		// status.
		holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
		holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));

		holder.getView(R.id.tv_status_action).setOnClickListener(null);
		if (map.get("status").equals("3")) {
			holder.setText(R.id.tv_status_action, getString(R.string.text_apply_for_refund));
			// Only status 3 rows get a click handler; it is cleared above before each bind.
			holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Passes order_sn, the bind-time position and the group-buy refund endpoint.
					// The position is what onActivityResult expects to find in the returned
					// position extra.
					startFragmentForResult(new ApplyRefundFrag().setArgument(new String[]{"s_id", "i_position", "s_url"},
									new Object[]{map.get("order_sn"), position, Cons.URL.BASE + "/user/Groupbuyorder/refund"}), ApplyRefundFrag.REQUEST_CODE);
				}
			});
		} else if (map.get("status").equals("4"))
			holder.setText(R.id.tv_status_action, getString(R.string.text_for_the_goods));

		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}
}

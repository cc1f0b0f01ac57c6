/*
 * Lists the user's completed group-buy orders. It reuses the pending-payment list screen with the
 * query value checked=3 and a simpler row binding that labels every row as completed. Row taps
 * still go through the inherited handler, so a row whose status is not 0, 1 or 2 opens its order
 * detail.
 */
package com.solmeza.xbz.personal_center.groupOrder;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class GroupCompletedFrag extends GroupNotPaymentFrag {

	@Override
	public void openUrl() {
		// The URL is built from the s_url path exactly as in the parent; only the checked value
		// differs.
		openUrl(Cons.URL.BASE + "/user" + url, Request.Method.GET, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "3"}), false);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		holder.setText(R.id.tv_shop_name, map.get("title"));
		holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
		holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
		holder.setText(R.id.tv_status, getString(R.string.text_has_been_completed));
	}
}

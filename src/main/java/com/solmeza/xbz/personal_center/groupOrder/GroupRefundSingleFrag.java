/*
 * Lists group-buy refund orders by reusing the pending-payment screen with checked=4 and a row
 * binding that sets no action button handler. Status 6 shows as refunding and every other status
 * shows as refund processed.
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

/**
 * 退款单
 */
public class GroupRefundSingleFrag extends GroupNotPaymentFrag {


	@Override
	public void openUrl() {
		// Only the checked value differs from the parent's list request.
		openUrl(Cons.URL.BASE + "/user" + url, Request.Method.GET, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}), false);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_shop_name, map.get("title"));
		holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
		holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
		// Any status other than "6", including an unexpected one, gets the processed label.
		if (map.get("status").equals("6"))
			holder.setText(R.id.tv_status, getString(R.string.text_refunding));
		else
			holder.setText(R.id.tv_status, getString(R.string.text_refund_processed));

		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

	}
}

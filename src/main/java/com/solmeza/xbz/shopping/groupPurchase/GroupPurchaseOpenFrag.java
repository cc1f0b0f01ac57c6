/*
 * Lists group-buy items that are already open, reusing the list setup, decoration and
 * reload-on-result of GroupPurchaseNotOpenFrag. It queries the index with checked set to 2 and
 * opens GroupPurchaseOpenDetailsFrag on a tap. Rows show the deal price and sold count instead of
 * a tier range.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class GroupPurchaseOpenFrag extends GroupPurchaseNotOpenFrag {

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无已开团信息");
	}

	@Override
	public void openUrl() {
		// checked set to 2 selects open groups; the parent uses 1.
		openUrl(Cons.URL.BASE + "/shop/groupbuy/index", Request.Method.GET, new RequestParams(new String[] { "sess_id", "checked" }, new String[] { getSessId(), "2" }), false);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		lv.onRefreshComplete();
		// Parses the same fields as the parent and fills the adapter the same way.
		adapter.insertAll(JsonFormat.formatArray(result, new String[] { "id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number", "actual_price", "image_url", "status" }), true);
	}

	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		// Request code 0 lets the inherited onActivityResult reload the list when the details page
		// returns.
		startFragmentForResult(new GroupPurchaseOpenDetailsFrag().setArgument(new String[] { "s_id" }, new Object[] { ((Map<?, ?>) data).get("id") }), 0);

	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		View linPrice = holder.getView(R.id.lin_temp);
		Compatible.compatHeight(new View[] { holder.getView(R.id.rl_temp), linPrice }, new int[] { 665, 100 });
		((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.c_5d6477));
		colorDrawable.setAlpha(229);
		linPrice.setBackgroundDrawable(colorDrawable);
		Map<String, Object> map = (Map<String, Object>) item;
		// A different background colour and icon from the not-open rows mark this row as open.
		holder.setBackgroundResource(R.id.rl_new_price, R.color.c_f72862);
		holder.setImageResource(R.id.iv_new_price, R.drawable.icon_group_purchase_price1);
		// Shows a single deal price from actual_price rather than the parent's tier range, and the
		// count from actual_number as sold.
		holder.setText(R.id.tv_new_price, "¥ " + map.get("actual_price"));
		holder.setText(R.id.tv_old_price, "¥ " + map.get("o_price"));
		holder.setText(R.id.tv_sign_up, getString(R.string.text_f_sold, map.get("actual_number")));
		holder.setText(R.id.tv_describe, map.get("s_info"));
		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}
}

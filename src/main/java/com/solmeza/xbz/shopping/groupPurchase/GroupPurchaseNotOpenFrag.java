/*
 * Lists group-buy items that have not opened yet, built on the NewRecommendations list screen.
 * openUrl fetches the index with checked set to 1, onConnComplete parses the array into the
 * adapter, and convertItem draws each row with its tier price range. Tapping a row opens
 * GroupPurchaseNotDetailsFrag for a result, and any result triggers a fresh load.
 * GroupPurchaseOpenFrag extends this class and swaps the query, the click target and the row
 * drawing.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

import java.util.List;
import java.util.Map;

/**
 * 功能：未开团
 */
public class GroupPurchaseNotOpenFrag extends NewRecommendations {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// The parent's current decoration is removed first, so rows get only the 10-unit spacing
		// scaled by mScreenScale.
		lv.removeItemDecoration(lv.getCurrentItemDecoration());
		lv.addItemDecoration(new CustomItemDecoration(getActivity(), 1, (int) (10 * mScreenScale)));
	}

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无未开团信息");
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/shop/groupbuy/index", Request.Method.GET, new RequestParams(new String[] { "sess_id", "checked" }, new String[] { getSessId(), "1" }), false);
	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		// Passes the row's id as s_id with request code 0; the details page reports back with that
		// code.
		startFragmentForResult(new GroupPurchaseNotDetailsFrag().setArgument(new String[] { "s_id" }, new Object[] { ((Map<?, ?>) data).get("id") }), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on any returning result, whatever its codes, so sign-up changes made on the
		// details page show up in the list.
		openUrl();
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Ends the pull-to-refresh state before the new rows go in.
		lv.onRefreshComplete();
		adapter.insertAll(JsonFormat.formatArray(result, new String[] { "id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number", "actual_price", "image_url", "status" }), true);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_group_purchase_item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		View linPrice = holder.getView(R.id.lin_temp);
		Compatible.compatHeight(new View[] { holder.getView(R.id.rl_temp), linPrice }, new int[] { 665, 100 });
		((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.c_5d6477));
		// 229 of 255 leaves the price strip slightly see-through.
		colorDrawable.setAlpha(229);
		linPrice.setBackgroundDrawable(colorDrawable);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setBackgroundResource(R.id.rl_new_price, R.color.c_19aa6b);
		holder.setImageResource(R.id.iv_new_price, R.drawable.icon_group_purchase_price3);
		// Both stay 0 when there are no tiers, so the row then reads "¥ 0.0~0.0".
		double oldPriceMore = 0, oldPriceLess = 0;
		List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price"), new String[] { "number", "price" });
		if (!UltimateUtils.isListEmpty(mapList)) {
			for (int i = 0; i < mapList.size(); i++) {
				double dPrice = Double.valueOf(mapList.get(i).get("price").toString());
				if (i == 0) {
					// The first tier seeds both bounds, so the min and max below start from a real
					// price.
					oldPriceMore = oldPriceLess = dPrice;
				}
				oldPriceMore = dPrice > oldPriceMore ? dPrice : oldPriceMore;
				oldPriceLess = dPrice < oldPriceLess ? dPrice : oldPriceLess;
			}
		}
		// For example, tier prices 30, 25 and 20 give min 20 and max 30, shown as "¥ 20.0~30.0"
		// because doubles print with a decimal.
		holder.setText(R.id.tv_new_price, "¥ " + oldPriceLess + "~" + oldPriceMore);
		holder.setText(R.id.tv_old_price, "¥ " + map.get("o_price"));
		holder.setText(R.id.tv_sign_up, getString(R.string.text_f_people_sign_up1, map.get("register_number")));
		holder.setText(R.id.tv_describe, map.get("s_info"));
		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}
}

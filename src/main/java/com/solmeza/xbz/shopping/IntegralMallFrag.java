/*
 * Lists the items of the points mall by extending NewRecommendations and replacing its endpoint,
 * response parsing, row layout, row binding, click target and empty text. openUrl requests the
 * list with the session id. onConnComplete ends the refresh and passes the parsed rows to
 * insertAll with true. Tapping a row opens IntegralDetailsFrag with the item id as s_id.
 */
package com.solmeza.xbz.shopping;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 描述: 积分商城
 */
public class IntegralMallFrag extends NewRecommendations {

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Does not call super.onConnComplete, so the parent's shop-field parsing is skipped. The
        // response is read as a top-level array.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "title", "subtitle", "original_price", "integral",
                "home_img", "max_buy", "reserve", "sales", "delivery",}), true);
    }

    @Override
    public void buildEmptyView() {
        // The parent sets its shop message first, then this overwrites text1 with the
        // no-points-goods message.
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无积分商品");
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // The id is passed as s_id, which IntegralDetailsFrag reads in initEvent.
        replaceFragment(new IntegralDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/IntegralShop/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false, new Object[]{});
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_integral_mall_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Resizes the image view with compatSize before the thumbnail is loaded into it.
        Compatible.compatSize(holder.getView(R.id.iv_img), 280);
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_goods_name, map.get("title"));
        // For example, an original_price of 59 shows "参考价格:59元".
        holder.setText(R.id.tv_old_price, String.format("参考价格:%s元", map.get("original_price")));
        holder.setText(R.id.tv_integral, map.get("integral"));
    }
}

/*
 * Lists recommended shops on a list screen inherited from CommunityNotifyFrag, and
 * IntegralMallFrag builds on it. openUrl requests the new-shop list with the session id.
 * onConnComplete runs the parent's handling, then passes the parsed rows to insertAll with true.
 * convertItem binds the logo, name, comment count, address and rating. A tapped row opens a shop
 * page chosen by its show_type.
 */
package com.solmeza.xbz.shopping;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.CommunityNotifyFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

/**
 * 描述: 新推荐
 */
public class NewRecommendations extends CommunityNotifyFrag {


    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first, and then its text1 gets the no-recommended-shops
        // message.
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无推荐店铺");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/NewShop/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Resizes the shop image with compatSize before the logo is loaded.
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
        holder.setText(R.id.tv_shop_name, map.get("shop_name"));
        // The text_f_comments format string is filled with comment_count.
        holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("comment_count")));
        holder.setText(R.id.tv_address, map.get("address"));
        // The parsed fields include no distance, so the distance view is hidden.
        holder.setVisibility(R.id.tv_distance, View.GONE);
        RatingBar rb = holder.getView(R.id.rating);
        // score must be numeric text. For example, "3.5" gives three and a half stars, while a
        // missing score throws on toString.
        rb.setRating(Float.valueOf(map.get("score").toString()));
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The parent's handling runs before the rows are inserted.
        super.onConnComplete(result, which, tag);
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score",
                "comment_count", "comment_sum", "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type", "sale_sum"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // show_type "1" opens ShopCenterFrag with s_id, while "2" and "3" both open
        // TakeoutShopFrag with s_shop_id. Any other value does nothing, and a missing show_type
        // throws on toString.
        switch (map.get("show_type").toString()) {
            case "1":
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
                break;
            case "2":
                replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
                break;
            case "3":
                replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
                break;
        }
    }
}

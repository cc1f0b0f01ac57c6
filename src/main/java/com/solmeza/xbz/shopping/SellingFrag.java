/*
 * Shows a refreshable list of either hot-selling shops or hot-selling goods, switched by two tabs
 * built into the title bar. The chosen mode lives in curType. Tab clicks change curType and the
 * tab styling, then call openUrl, which cancels earlier requests and fetches the matching
 * endpoint. onConnComplete parses the JSON for that mode and marks each map with view_type, which
 * getViewType, onCreateHolder and convertItem read to pick and fill a layout. Item clicks open a
 * shop, goods-detail or takeout screen chosen by the row's show_type.
 */
package com.solmeza.xbz.shopping;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

public class SellingFrag extends NewRecommendations implements View.OnClickListener{

    /**
     * These two values serve both as the list mode held in curType and as the adapter view type
     * stored under view_type, so they must stay distinct.
     */
    private final int TYPE_SHOP = 10;
    private final int TYPE_GOODS = 11;
    /**
     * Starts at 0 until initFlexibleBar sets TYPE_SHOP; openUrl and onConnComplete treat any value
     * other than TYPE_SHOP as the goods mode.
     */
    private int curType = 0;
    private int adapterType = 0;

    private TextView tvShop, tvGoods;

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        // Replaces the text of the empty view that the parent class just built.
        TextView tvRet = (TextView) lv.getEmptyView().findViewById(R.id.text1);
        tvRet.setText("暂无热卖信息");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // The initial mode is shop, which matches the styling below: the shop tab has blue text on
        // a white background, and the goods tab has white text and no background of its own.
        curType = TYPE_SHOP;

        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.HORIZONTAL);

        lin.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_4_solid_18b4ed);

        tvShop = new TextView(getActivity());
        tvShop.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        tvShop.setTextColor(getResources().getColor(R.color.c_18b4ed));
        tvShop.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5),
                (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tvShop.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
        tvShop.setText(R.string.text_selling_shop);
        // onClick switches on these tag strings, so renaming a tag means changing the matching
        // case there too.
        tvShop.setTag("shop");

        tvGoods = new TextView(getActivity());
        tvGoods.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        tvGoods.setTextColor(Color.WHITE);
        tvGoods.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5),
                (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tvGoods.setText(R.string.text_selling_goods);
        tvGoods.setTag("goods");

        lin.addView(tvShop);
        lin.addView(tvGoods);

        setOnClick(this, new View[]{tvShop, tvGoods});

        setCustomFlexTitle(lin);
    }

    @Override
    public void openUrl() {
        // onConnComplete parses by the curType at completion time, so a late response from the
        // previous mode would be read with the wrong key set; cancelling first prevents that.
        RequestManager.cancelAll(this);
        if (curType == TYPE_SHOP) {
            openUrl(Cons.URL.BASE + "/shop/Hot/shop",
                    new RequestParams(new String[]{"sess_id"},
                            new String[]{getSessId()}), false);
        } else {
            openUrl(Cons.URL.BASE + "/shop/Hot/goods",
                    new RequestParams(new String[]{"sess_id"},
                            new String[]{getSessId()}), false);
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ends the pull-to-refresh indicator before parsing; onConnError does the same.
        lv.onRefreshComplete();

        if (curType == TYPE_SHOP) {
            // Each row becomes a map holding the listed keys; the view_type added below lets the
            // adapter pick the shop layout for it.
            List<Map<String, Object>> list = JsonFormat.formatArray(result,
                    new String[]{"id", "shop_name", "shop_logo", "address", "score", "count"
                            , "comment_sum", "order_count", "show_type", "send_price", "sale_sum"});
            for (Map<String, Object> map : list) {
                map.put("view_type", TYPE_SHOP);
            }
            getAdapter().insertAll(list, true);
        } else {
            // Goods rows carry shop_id and shop_cat_id, which the item-click handler needs to open
            // a detail page or a takeout shop with this item preselected.
            List<Map<String, Object>> list = JsonFormat.formatArray(result,
                    new String[]{"id", "shop_id", "title", "subtitle", "original_price", "now_price"
                            , "home_img", "sale_count", "comment_count", "send_integral", "show_type", "shop_cat_id"});
            for (Map<String, Object> map : list) {
                map.put("view_type", TYPE_GOODS);
            }
            getAdapter().insertAll(list, true);
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        lv.onRefreshComplete();
        // Clears the list on failure so rows from the previous mode do not stay under the new tab.
        adapter.removeAll();
    }

    @Override
    public boolean isShowWindow(int flag) {
        // The loading window appears only when the load was not started by pull-to-refresh, which
        // already shows its own indicator.
        return !lv.isRefresh();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;

        if (type == TYPE_SHOP) {
            // show_type must be present; 1 opens ShopCenterFrag, 2 and 3 both open TakeoutShopFrag
            // with s_shop_id, and any other value does nothing.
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
        } else {
            // Value 1 opens the goods detail page; every other value opens the owning takeout shop
            // with this item preselected.
            switch (map.get("show_type").toString()) {
                case "1":
                    replaceFragment(new GoodsDetailsFrag()
                            .setArgument(new String[]{"s_id", "s_shop_id"},
                                    new Object[]{map.get("id"), map.get("shop_id")}), true);
                    break;
                default:
                    // For example, id 7 and shop_cat_id 3 produce a one-element JSON array holding
                    // goods_id 7, shop_cat_id 3 and goods_number 1, which is passed as a string.
                    replaceFragment(new TakeoutShopFrag()
                            .setArgument(new String[]{"s_shop_id", "s_goods_list"}, new Object[]{map.get("shop_id"), JsonFormat.getJsonArray(JsonFormat.getJson(
                                    new String[]{"goods_id", "shop_cat_id", "goods_number"}, new Object[]{map.get("id"), map.get("shop_cat_id"), 1})).toString()}), true);
                    break;
            }
        }

    }

    @Override
    public int getViewType(int position, Object data) {
        // The Integer cast works only because onConnComplete tags every inserted map with
        // view_type; a map without that key would fail here.
        return (Integer) ((Map<String, Object>) data).get("view_type");
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        // Any view type other than TYPE_SHOP gets the goods layout.
        if (viewType == TYPE_SHOP) {
            return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
        }else{
            return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_all_goods_item, parent, false), adapter);
        }
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_SHOP) {
            // Scales the shop image from a 300 by 240 design size to the current screen.
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);

            Map<String, Object> map = (Map<String, Object>) item;

            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
            holder.setText(R.id.tv_address, map.get("address"));
            // Hidden because neither hot-list response includes a distance field.
            holder.setVisibility(R.id.tv_distance, View.GONE);

            RatingBar rb = (RatingBar) holder.getView(R.id.rating);
            // An empty score counts as 0 stars; otherwise the score must parse as a float, for
            // example "4.5" gives 4.5 stars.
            rb.setRating(Float.valueOf(isEmpty(map.get("score")) ? "0" : map.get("score").toString()));

        } else {
            // Scales the goods image from a 278 design size to the current screen.
            Compatible.compatSize(holder.getView(R.id.iv_img), 278);

            Map<String, Object> map = (Map<String, Object>) item;

            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));

            TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
            // Strikes through the original price so it reads as the old price next to now_price.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_count")));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_count")));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, map.get("send_integral")));
        }
    }

    @Override
    public void onLeftClickListener() {
        // The left title-bar button closes this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already active changes nothing and sends no request.
        switch (v.getTag().toString()) {
            case "shop":
                if (curType != TYPE_SHOP) {
                    curType = TYPE_SHOP;
                    tvShop.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    tvGoods.setTextColor(getResources().getColor(android.R.color.white));
                    tvShop.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
                    tvGoods.setBackgroundResource(android.R.color.transparent);
                    // Called after curType changes so that the new tab's endpoint is requested.
                    openUrl();
                }
                break;
            case "goods":
                if (curType != TYPE_GOODS) {
                    curType = TYPE_GOODS;
                    tvShop.setTextColor(getResources().getColor(android.R.color.white));
                    tvGoods.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    tvShop.setBackgroundResource(android.R.color.transparent);
                    tvGoods.setBackgroundResource(R.drawable.bg_stroke_white_1_right_corner_4_solid_white);
                    // Mirrors the shop case, but uses the right-corner background so the
                    // highlighted tab fits the right end of the rounded container.
                    openUrl();
                }
                break;
        }
    }
}

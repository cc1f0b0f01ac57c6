/*
 * Lists second-hand items for sale, type "1", from the same index endpoint as the buy list. Each
 * row shows a thumbnail, price, location and relative time. Pull-to-refresh reissues the page-one
 * request. Tapping a row opens DetailsFrag with "s" set to "2", which shows the photo pager built
 * from the row's "photo" field.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class GoodsSellFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Recycler from the base class, cached in initView so buildEmptyView can attach its empty
     * view.
     */
    protected UltimateMaterialRecyclerView lv;
    @Override
    public void initView() {
        super.initView();
        lv = getUltimateRecycler();
    }

    @Override
    public void buildEmptyView() {
        lv.setEmptyView(R.layout.lay_simple_textview);
        lv.showEmptyView();
        ((TextView)lv.getEmptyView().findViewById(R.id.text1)).setText("暂无信息");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Resizes each row's image through Compatible before the thumbnail is loaded into it.
        Compatible.compatSize(holder.getView(R.id.iv_img), 266,202);
        Map<String, Object> map = ((Map<String, Object>) data);
        holder.setText(R.id.tv_title, map.get("title"));
        // The price is shown as received, without the currency suffix the buy rows add.
        holder.setText(R.id.tv_money, map.get("price"));
        holder.setText(R.id.tv_address, map.get("location"));
        // Seconds are scaled to the value passed to formatRelativeDate, e.g. 1500000000 becomes
        // 1500000000000.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.valueOf(map.get("update_time").toString())*1000));
        // Loads "imageurl" over HTTP as a 300 thumbnail, while the detail pager uses the separate
        // "photo" field.
        holder.setImageViewByAddress(map.get("imageurl"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        // Same field list as the buy list, so both screens parse rows from this endpoint the same
        // way.
        insertAllData(JsonFormat.formatArray(result, "id", "type", "title", "imageurl", "photo",
                "info", "low_price", "price", "name", "sex", "location", "update_time",
                "zone_id", "uid", "see_count", "head", "name", "mobile", "i_id"), true);
    }

    @Override
    public void openUrl() {
        // Type "1" selects items for sale; page is always "1".
        openUrl(Cons.URL.BASE + "/service/Secondhands/index", new RequestParams(new String[]{"sess_id", "type", "page"
        }, new String[]{getSessId(), "1", "1"}), false);

    }

    @Override
    protected boolean getFlexibleVisibility() {
        // Returns false for the flexible bar's visibility, so initFlexibleBar stays empty.
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_sell_item;
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the same first-page request.
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = ((Map<String, Object>) data);
        // Passes "s"="2" together with "s_photo" for the pager. "s_low_price" is not passed, and
        // DetailsFrag hides the view that would show it in this layout.
        replaceFragment(new DetailsFrag().setArgument(new String[]{"s", "s_title", "s_update_time", "s_price", "s_location",
                "s_info", "s_head", "s_name", "s_mobile", "s_photo", "s_id"}, new Object[]{"2", map.get("title"), map.get("update_time"), map.get("price"),
                map.get("location"), map.get("info"), map.get("head"), map.get("name"), map.get("mobile"), map.get("photo"), map.get("i_id")}), true);
    }
}

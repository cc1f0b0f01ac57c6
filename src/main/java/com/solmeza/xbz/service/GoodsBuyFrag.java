/*
 * Lists buy requests, type "2", from the second-hand index endpoint. Pull-to-refresh reissues the
 * same page-one request. Tapping a row opens DetailsFrag with "s" set to "1" and the row's fields,
 * which gives the price-range layout without photos.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 求购列表
 */
public class GoodsBuyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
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
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = ((Map<String, Object>) data);
        holder.setText(R.id.tv_title, map.get("title"));
        holder.setText(R.id.tv_price, map.get("low_price"));
        holder.setText(R.id.tv_money, map.get("price") + "元");
        // update_time is scaled by 1000 before formatting, e.g. 1500000000 becomes 1500000000000;
        // a non-numeric value throws in Long.valueOf.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.valueOf(map.get("update_time").toString()) * 1000));

    }


    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        // Pulls these keys out of each array element; convertItem and the click handler read only
        // some of them.
        insertAllData(JsonFormat.formatArray(result,
                "id", "type", "title", "imageurl", "photo", "info", "low_price",
                "price", "name", "sex", "location", "update_time", "zone_id", "uid", "see_count", "head",
                "name", "mobile", "i_id"), true);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void openUrl() {
        // Type "2" selects buy requests and page is fixed at "1", so every load and refresh asks
        // for the first page.
        openUrl(Cons.URL.BASE + "/service/Secondhands/index", new RequestParams(new String[]{"sess_id", "type", "page"},
                new String[]{getSessId(), "2", "1"}), false);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        // Returns false for the flexible bar's visibility, so initFlexibleBar has nothing to set
        // up.
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_buy_item;
    }

    @Override
    public void onRefresh() {
        // Refresh simply repeats openUrl, i.e. the same first-page request.
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = ((Map<String, Object>) data);
        // Keys and values pair by position. "s"="1" picks DetailsFrag's buy layout, and "s_photo"
        // is left out because only the other layout reads it.
        replaceFragment(new DetailsFrag().setArgument(new String[]{"s", "s_title", "s_update_time", "s_low_price", "s_price",
                "s_location", "s_info", "s_head", "s_name", "s_mobile", "s_id"}, new Object[]{"1", map.get("title"), map.get("update_time"),
                map.get("low_price"), map.get("price"), map.get("location"), map.get("info"), map.get("head"), map.get("name"), map.get("mobile"), map.get("i_id")}), true);
    }
}

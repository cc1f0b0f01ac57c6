/*
 * Lists housekeeping service categories in a recycler with group headers. openUrl fetches
 * "/service/housekeep/category" with the session id. onConnComplete flattens each top-level
 * category's "son" children into one item list and records each parent as a header at the index of
 * its first child, then hands both to the adapter. Pull-to-refresh repeats the request. Tapping a
 * child opens HousekeepingServiceEditFrag for that category, and the right-hand bar icon opens the
 * service order list.
 */
package com.solmeza.xbz.service;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialHeaderRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：家政服务
 */

public class HousekeepingServiceFrag extends UltimateMaterialHeaderRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    protected UltimateRecycleAdapter adapter;
    protected UltimateMaterialRecyclerView lv;

    @Override
    public void initView() {
        super.initView();
        // The recycler is taken after super.initView has built it; buildEmptyView relies on this
        // field.
        lv = getUltimateRecycler();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The adapter exists only after super.initEvent, so it is fetched here rather than in
        // initView.
        adapter = (UltimateRecycleAdapter) getAdapter();
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        lv.setEmptyView(R.layout.lay_simple_textview);
        // The empty layout must be set and shown before its text view is looked up and filled.
        lv.showEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无家政服务");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/housekeep/category", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(getString(R.string.text_housekeeping));
        getFlexibleBar().getRightTextView().setTypefaceSelect(TypefaceTextView.TYPEFACE_ICON);
        setFlexRightText(getString(R.string.text_ic_indent));
        setFlexRightTextColor(Color.WHITE);
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_housekeeping_service_child;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        super.onConnComplete(result, which, tag);
        List<Map<String, Object>> categories = JsonFormat.formatArray(result, "icon", "cateid", "zone_id", "communityid", "son", "show", "parentid", "cate_name");
        List out = new ArrayList<>();
        Map map = new HashMap<>();
        // For example, a first category with 3 children and a second with 2 give headers at 0 and
        // 3 and five items. A category with an empty "son" adds neither a header nor any items.
        for (int i = 0; i < categories.size(); i++) {
            if (!isEmpty(categories.get(i).get("son"))) {
                // header keyed by the position of its first child
                map.put(out.size(), categories.get(i));
                List li = JsonFormat.formatArray(categories.get(i).get("son"), "cateid", "zone_id", "icon", "communityid", "show", "parentid", "cate_name");
                out.addAll(li);
            }
        }
        adapter.insertAll(out, map, true);
    }

    @Override
    public void onRightClickListener() {
        // OwnActivity is told to open OrderFrag, titled with the service order label.
        startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name"}, new Object[]{"key_ultimate_frag_jump", com.solmeza.xbz.personal_center.OrderFrag.class, getString(R.string.text_service_order)}, false);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // The child's cateid and cate_name become the arguments that HousekeepingServiceEditFrag
        // reads back.
        replaceFragment(new HousekeepingServiceEditFrag().setArgument(new String[]{"s_cateid", "s_cate_name"}, new Object[]{map.get("cateid"), map.get("cate_name")}), true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_service_name, map.get("cate_name").toString());
    }


    // 头布局
    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_housekeeping_service_group;
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        // The header icon is JSON; its name is applied as an icon-font glyph and its color as the
        // text color.
        Map<String, Object> icon = JsonFormat.formatJson(map.get("icon"), "color", "name");
        holder.setText(R.id.tv_service_item_category, map.get("cate_name"));
        holder.setTypeFace(R.id.tv_ic_service_item_icon, icon.get("name").toString());
        holder.setTextColor(R.id.tv_ic_service_item_icon, icon.get("color").toString());
    }

    @Override
    public long convertHeaderItemId(int position, Object o) {
        // Items sharing a parentid get the same header id. A non-numeric parentid would throw
        // NumberFormatException.
        return Integer.valueOf(((Map<String, Object>) o).get("parentid").toString());
    }


}

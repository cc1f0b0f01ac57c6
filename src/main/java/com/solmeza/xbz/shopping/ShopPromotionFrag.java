/*
 * Shows a paged list of shop promotions fetched from the shop activity endpoint, reusing the list,
 * adapter and refresh handling inherited from CommunityNotifyFrag. Each response stores its "url"
 * value in mBaseUrl and hands its "list" rows to the adapter. convertItem renders a row's date,
 * name and brief. A row click opens ShopPromotionDetailFrag with that row's id and title plus the
 * url from the most recent response.
 */
package com.solmeza.xbz.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.CommunityNotifyFrag;

import java.util.Map;

public class ShopPromotionFrag extends CommunityNotifyFrag {
    /**
     * Overwritten by every response, so clicks use the url of the latest page loaded; it stays
     * null until the first response arrives.
     */
    private Object mBaseUrl;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Removes the decoration the parent list currently has, so promotion rows are drawn
        // without it.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
    }

    @Override
    public void buildEmptyView() {
        lv.setEmptyView(R.layout.lay_empty_list);
        lv.showEmptyView();
        View emptyView = lv.getEmptyView();
        TextView text = (TextView) emptyView.findViewById(R.id.text1);
        TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
        text.setText("暂无活动");
        tvIc.setText(R.string.text_ic_gift);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/activity/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_promotion_item;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "list","url"});
        // If the response has no "url" key, this stores null and the detail screen receives null
        // for s_url.
        mBaseUrl = map.get("url");
        // A refresh ends the pull animation and inserts with the extra true flag; later pages use
        // the one-argument insertAll.
        if(isRefresh()){
            lv.onRefreshComplete();
            adapter.insertAll(JsonFormat.formatArray(map.get("list"), new String[]{"id", "activity_name","brief", "add_time"}),true);
        }else{
            adapter.insertAll(JsonFormat.formatArray(map.get("list"), new String[]{"id", "activity_name","brief", "add_time"}));
        }
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String,Object> map = (Map<String, Object>) data;
        replaceFragment(new ShopPromotionDetailFrag().setArgument(new String[]{"s_id","s_url","s_title"},new Object[]{map.get("id"),mBaseUrl,map.get("activity_name")}),true);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String,Object> map = (Map<String, Object>) data;
        // add_time goes through String.valueOf and Long.valueOf, so a missing value becomes "null"
        // and throws NumberFormatException.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))),"MM月dd日"));
        holder.setText(R.id.tv_cate,map.get("activity_name"));
        holder.setText(R.id.tv_describe,map.get("brief"));
    }

}

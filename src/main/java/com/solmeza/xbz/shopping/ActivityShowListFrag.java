/*
 * Loads the promotion list for the current session and shows each entry's date range, name and
 * description. One endpoint answers in two ways. A "list" reply fills the adapter. A "detail"
 * reply skips the list and replaces this fragment with ShopPromotionDetailFrag for that
 * promotion's relevance_id.
 */
package com.solmeza.xbz.shopping;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class ActivityShowListFrag extends ShopPromotionFrag {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/activity/get_activity_list", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Stops the refresh indicator first, so it ends whatever type the reply has.
        lv.onRefreshComplete();
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"type", "data"});
        if (map.get("type").equals("list")) {
            adapter.insertAll(JsonFormat.formatArray(map.get("data"), new String[]{"promotion_id", "promotion_name", "promotion_detail", "promotion_background", "status", "promotion_type", "relevance_id", "start_time", "end_time"}), true);
        } else if (map.get("type").equals("detail")) {
            map = JsonFormat.formatJson(map.get("data"), new String[]{"promotion_id", "promotion_name", "promotion_detail", "promotion_background", "status", "promotion_type", "relevance_id", "start_time", "end_time"});
            // relevance_id, promotion_type and promotion_background are passed as s_id, s_type and
            // s_img, and b_is_finish is passed as true.
            replaceFragment(new ShopPromotionDetailFrag().setArgument(new String[]{"s_id", "s_type", "s_img", "b_is_finish"}, new Object[]{map.get("relevance_id"), map.get("promotion_type"), map.get("promotion_background"), true}), true);
        }

    }

    /**
     * Left empty, so tapping a row here does nothing.
     */
    @Override
    public void onRecycleItemClickListener(Object o, View view, int i, long id, int type) {
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int i) {
        Map<String, Object> map = (Map<String, Object>) o;
        // start_time and end_time are Unix timestamps read through String.valueOf, so a missing
        // one becomes "null" and Long.valueOf throws NumberFormatException; both are shown as
        // yyyy-MM-dd in the format string.
        holder.setText(R.id.tv_date, getString(R.string.text_f_promotion_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("start_time"))), "yyyy-MM-dd"), DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("end_time"))), "yyyy-MM-dd")));
        holder.setText(R.id.tv_cate, map.get("promotion_name"));
        holder.setText(R.id.tv_describe, map.get("promotion_detail"));
    }
}

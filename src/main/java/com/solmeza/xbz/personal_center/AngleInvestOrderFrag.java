/*
 * Lists the user's angel investment applications as one page of the service orders. openUrl
 * fetches them with the session id, onConnComplete parses the array with the listed keys and hands
 * it to the list, and convertItem binds one parsed map per row.
 */
package com.solmeza.xbz.personal_center;

import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.serviceOrder.ApplyOrderFrag;

import java.util.Map;

/**
 * 天使投资申请记录（服务订单的一页），字段同 AngleInvestFrag 的申请表
 */
public class AngleInvestOrderFrag extends ApplyOrderFrag {

    @Override
    protected void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Map<String, Object> item = (Map<String, Object>) object;
        // create_time must be a Unix timestamp string; a missing or non-numeric value throws while
        // binding.
        holder.setText(R.id.tv_order_time, getString(R.string.text_f_apply_time,
                DateFormat.formatUnixDate(Long.valueOf(item.get("create_time").toString()), "yyyy-MM-dd HH:mm")));
        holder.setText(R.id.tv_name, item.get("name"));
        holder.setText(R.id.tv_mobile, item.get("mobile"));
        holder.setText(R.id.tv_apply_fee, getString(R.string.text_f_apply_fee, item.get("apply_fee")));
        holder.setText(R.id.tv_join_numbers, getString(R.string.text_f_join_numbers, item.get("join_numbers")));
        holder.setText(R.id.tv_text, item.get("text"));
        // As with shop applications, "1" means the application has not been viewed yet.
        holder.setText(R.id.tv_examine, getString("1".equals(item.get("status")) ? R.string.text_not_viewed : R.string.text_viewed));
    }

    @Override
    public void buildEmptyView() {
        // With no records, a single text view with the angel investment message replaces the list.
        lv.setEmptyView(R.layout.lay_simple_textview);
        lv.showEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText(R.string.text_no_angel_invest_record);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/serviceorder/InvestmentApply", Request.Method.GET, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String jsonStr, int id, Object... params) {
        onRefreshComplete();
        // The keys listed here are the fields parsed for each row, and convertItem reads all of
        // them except id.
        insertAllData(JsonFormat.formatArray(jsonStr, new String[]{"id", "name", "mobile", "apply_fee", "join_numbers", "text", "create_time", "status"}), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_angle_invest_order_frag;
    }
}

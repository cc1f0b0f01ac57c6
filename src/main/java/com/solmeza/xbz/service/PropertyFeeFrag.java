/*
 * Lists the user's property fee bills on a reusable recycler list screen, with its own title, row
 * layout, request and empty-list text. The list loads with the session id, the reply's JSON array
 * fills the adapter, and each row shows owner, address, period, mobile and cost. Rows with status
 * "0" get a pay button that opens an order confirmation. A successful return reloads the list.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

import java.util.Map;

/**
 * 物业费
 */
public class PropertyFeeFrag extends NewRecommendations {

    @Override
    public void initFlexibleBar() {
        setFlexTitle("物业费查询");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Drops the divider and the row clicks of the parent list, so only the pay button reacts.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        setOnItemClickListener(null);
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无物业账单");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_property_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/propertyfee/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String returnString, int how, Object[] os) {
        // Stops the refresh indicator before the parsed array is inserted.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(returnString,
                new String[]{"id", "mobile", "start_time", "end_time", "cost", "status", "order_id", "address", "owner"}), true);
    }

    @Override
    public void convertItem(final Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        Compatible.compatSize(holder.getView(R.id.tv_temp), 511, 93);
        Compatible.compatSize(holder.getView(R.id.v_temp), 100, 93);
        holder.setText(R.id.tv_nickname, map.get("owner"));
        holder.setText(R.id.tv_address, map.get("address"));
        // Due date and period are built from end_time and start_time through format strings.
        holder.setText(R.id.tv_maturity, getString(R.string.text_f_maturity, map.get("end_time")));
        holder.setText(R.id.tv_phone_num, map.get("mobile"));
        holder.setText(R.id.tv_money, getString(R.string.text_f_pay_cost, map.get("cost")));
        holder.setText(R.id.tv_date, getString(R.string.text_f_from_to, map.get("start_time"), map.get("end_time")));
        // Status "0" rows get a clickable pay button that passes id, order_id and cost on, with
        // request code 100.
        if (map.get("status").equals("0")) {
            Compatible.compatSize(holder.getView(R.id.tv_pay_fee), 170, 100);
            holder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.bg_primary_status_corner_6_selector);
            holder.setText(R.id.tv_pay_fee, getString(R.string.text_pay_cost));
            holder.setOnClickListener(R.id.tv_pay_fee, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(new ConfirmPropertyOrderFrag().setArgument(new String[]{"s_id", "s_order_id", "s_cost"}, new Object[]{map.get("id"), map.get("order_id"), map.get("cost")}), 100);
                }
            });
        } else {
            // Any other status shows the icon with no text or listener. Both are cleared because a
            // recycled holder may still carry a previous row's pay button.
            Compatible.compatSize(holder.getView(R.id.tv_pay_fee), 217, 191);
            holder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.icon_pay_cost);
            holder.setText(R.id.tv_pay_fee, null);
            holder.setOnClickListener(R.id.tv_pay_fee, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result, not only request 100, reloads the list so bill status is current.
        if (resultCode == Activity.RESULT_OK) openUrl();
    }
}

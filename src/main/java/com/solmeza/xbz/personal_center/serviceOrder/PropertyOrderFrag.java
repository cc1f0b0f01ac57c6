/*
 * Shows the user's property-service appointments as a list fetched with the session id, where a
 * row offers cancellation only while its status is "0". Tapping cancel opens CancelOrderFrag for a
 * result, passing the cancel type, the appointment id and the row's layout position, and
 * onActivityResult then removes that row. Subclasses swap the endpoint, the parsed fields and
 * cancelOrder while reusing the row rendering.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

import java.util.Map;

public class PropertyOrderFrag extends NewRecommendations {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Runs after super.initEvent so it acts on the list as the parent has already set it up.
        removeCurrentItemDecoration();
    }

    @Override
    public void buildEmptyView() {
        lv.setEmptyView(R.layout.lay_empty_list);
        lv.showEmptyView();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/property/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        onRefreshComplete();
        // Only the listed keys are read from each appointment; "appoint" is the id that
        // cancelOrder sends, and "category" is a nested object parsed per row in convertItem.
        insertAllData(JsonFormat.formatArray(result, "appoint", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category"), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_item;
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_cate_name, JsonFormat.formatJson(map.get("category"), "cateid", "cate_name").get("cate_name"));
        // visit_time and create_time are numeric timestamps read through String.valueOf, so either
        // a string or a number parses; a non-numeric value throws NumberFormatException.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("visit_time"))), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_leave_message, map.get("message"));
        holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd")));
        // Status "0" can still be cancelled; "1" shows the booked label and any other value shows
        // the cancelled label, both with the button disabled.
        if (map.get("status").equals("0")) {
            holder.getView(R.id.tv_cancel_order).setEnabled(true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final map and holder are captured so the click cancels this exact row;
                    // the holder's layout position is read only when the click happens.
                    cancelOrder(map, holder);
                }
            });
        } else if (map.get("status").equals("1")) {
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
        } else {
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
        }
    }

    /**
     * Property appointments carry their id under "appoint"; HousekeepingOrderFrag overrides this
     * to send "appointid" with its own cancel type.
     */
    protected void cancelOrder(final Map<String, Object> map, final UltimateRecycleHolder holder) {
        startFragmentForResult(new CancelOrderFrag().setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"}, new Object[]{CancelOrderFrag.PROPERTY_ORDER, map.get("appoint").toString(), holder.getLayoutPosition()}), CancelOrderFrag.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CancelOrderFrag.REQUEST_CODE must match the one used in cancelOrder. On success the returned position
        // removes the item locally, with no reload.
        if (requestCode == CancelOrderFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            itemRemove(data.getIntExtra("orderPosition", 0));
        }
    }
}

/*
 * Lists the user's parcel-sending orders using the inherited order-list screen. onConnComplete
 * unwraps the orderInfo array from the response and replaces the list. convertItem sets each row's
 * action button from the order status. Status 0 links to CancelOrderFrag with the express type,
 * hairid and row position. Statuses 1 and 2 show disabled labels. Any other status links to
 * ExpressQueryFrag with the carrier and tracking number.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 快递代发订单
 */
public class ExpressUnderTakesOrderFrag extends PropertyOrderFrag {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/express/expressorder", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_item1;
    }

    @Override
    public void onConnComplete(String jsonStr, int id, Object[] param) {
        onRefreshComplete();
        // The order rows sit under orderInfo rather than at the top level of the response.
        Map<String, Object> map = JsonFormat.formatJson(jsonStr, new String[]{"orderInfo"});
        insertAllData(JsonFormat.formatArray(map.get("orderInfo"), new String[]{"hairid", "orderNum", "consigneename", "address", "phone", "expressid", "create_time", "status", "express_name", "contact", "del", "status"}), true);
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> item = (Map<String, Object>) object;
        holder.setText(R.id.tv_express_company, getString(R.string.text_f_express_company, item.get("express_name")));
        //快递订单
        holder.setEnable(R.id.tv_cancel_order, false);
        //0:可取消订单 1:单号生成中 2:已拒单 其他:可查看物流
        if (item.get("status").equals("0")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_no_orders)));
            /**取消订单实现功能***/
            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, not at bind time, so the
                    // position passed on is the row's current one.
                    startFragmentForResult(new CancelOrderFrag().setArgument(new String[]{CancelOrderFrag.CANCEL_ORDER_TYPE, CancelOrderFrag.ORDER_ID, CancelOrderFrag.ORDER_POSITION}, new Object[]{CancelOrderFrag.EXPRESS_ORDER, item.get("hairid").toString(), holder.getLayoutPosition()}), CancelOrderFrag.REQUEST_CODE);
                }
            });
        } else if (item.get("status").equals("1")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_in_order_to_generate)));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
        } else if (item.get("status").equals("2")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_there_no)));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_refused_order));
        } else {
            // Any status other than 0, 1 or 2 counts as shipped, so the real tracking number is
            // shown and the button opens the tracking page.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, item.get("orderNum")));
            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_look_for_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The carrier and tracking number become ExpressQueryFrag's s_express_name and
                    // s_orderNum arguments, which it reads in its openUrl.
                    replaceFragment(new ExpressQueryFrag().setArgument(new String[]{"s_express_name", "s_orderNum"}, new Object[]{item.get("express_name"), item.get("orderNum")}), true);
                }
            });
        }
        //主要显示时间
        holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, item.get("create_time")));
    }
}

/*
 * Lists refunded orders by reusing the paid-order list with order_status "3" and replacing how
 * each row's action area is drawn.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.view.View;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;

import java.util.Map;

/**
 * 已退款
 */
public class ShoppingRefundSingleFrag extends ShoppingSpendingFrag {
    @Override
    protected String getOrderStatus() {
        return "3";
    }

    @Override
    protected void processOrder(UltimateRecycleHolder holder, Map<String, Object> map) {
        holder.setVisibility(R.id.tv_order_status, View.GONE);
        holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_corner_4_solid_999999);
        // tv_order_status is hidden and tv_type gets a grey background. Status 3 reads as refund
        // processed and 4 as refunding; other statuses leave its text unset here.
        if (map.get("order_status").equals("3")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refund_processed));
        } else if (map.get("order_status").equals("4")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refunding1));
        }
    }
}

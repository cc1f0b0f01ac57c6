/*
 * Order list for status "2" that reuses ShoppingSpendingFrag's list and changes only how each
 * order's action area is filled. The status label is hidden, and an unreviewed order, marked by
 * is_comment "0", gets a review button that opens ReviewGoodsFrag1 for that order.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.view.View;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;

import java.util.Map;

public class ShoppingCompletedFrag extends ShoppingSpendingFrag {

    @Override
    protected String getOrderStatus() {
        return "2";
    }

    @Override
    protected void processOrder(UltimateRecycleHolder holder, final Map<String, Object> map) {
        holder.setVisibility(R.id.tv_order_status, View.GONE);
        if (map.get("is_comment").equals("0")) {
            holder.setVisibility(R.id.lin_type, View.VISIBLE);
            holder.setText(R.id.tv_type, "评价");
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_primary_status_corner_4_selector);
            holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id is passed as "s_order_id", the argument ReviewGoodsFrag1 reads
                    // for its goods query and its submission.
                    startFragmentForResult(new ReviewGoodsFrag1().setArgument(new String[]{"s_order_id"}, new Object[]{map.get("order_id")}), 0);
                }
            });
        } else {
            holder.setVisibility(R.id.lin_type, View.GONE);
        }
    }
}

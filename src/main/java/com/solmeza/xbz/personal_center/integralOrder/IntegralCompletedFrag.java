/*
 * Lists the user's completed points-redemption orders by reusing the inherited order-list screen.
 * openUrl posts the session id with order status "2" to a path that is read once from the "s_url"
 * argument. onConnComplete stops the refresh and replaces the list with the parsed rows, and
 * convertItem fills each row. Tapping a row opens the order detail page, keyed by the order's
 * serial number with the type "integral_buy".
 */
package com.solmeza.xbz.personal_center.integralOrder;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.IntegralOrderDetailFrag;
import com.solmeza.xbz.personal_center.serviceOrder.PropertyOrderFrag;

import java.util.Map;

public class IntegralCompletedFrag extends PropertyOrderFrag {
    /**
     * Path suffix cached from the "s_url" argument on the first openUrl call; it is protected so
     * the subclass's openUrl reuses the same cache.
     */
    protected String url;
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        lv.onRefreshComplete();
        // Only the listed keys are kept from each JSON object; convertItem reads order_sn, title,
        // number, total_integral and order_status from them.
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"userid", "id", "order_sn", "order_status", "integral_goods", "title", "number", "address_id", "total_integral", "cdkey", "add_time"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object object, View v, int position, long id, int type) {
        Map<String, Object> item = (Map<String, Object>) object;
        // The detail page receives the order serial number as "sn" and the fixed type
        // "integral_buy" as "s_type".
        replaceFragment(new IntegralOrderDetailFrag().setArgument(new String[]{"sn", "s_type"}, new Object[]{item.get("order_sn"), "integral_buy"}), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_integral_order_item;
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Map<String, Object> item = (Map<String, Object>) object;
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, item.get("order_sn")));
        holder.setText(R.id.tv_goods_name, item.get("title"));
        holder.setText(R.id.tv_num, "x" + item.get("number"));
        holder.setText(R.id.tv_unit_price, item.get("total_integral") + getString(R.string.text_integral));
        if (item.get("order_status").equals("1")) {
            holder.setVisibility(R.id.tv_order_status, View.GONE);
        }
    }

    @Override
    public void openUrl() {
        if (url == null) {
            url = getArgument(new String[]{"s_url"}).get("s_url").toString();
        }
        // The full address is base + "/user" + the argument path. Status "2" is the filter this
        // screen sends, while IntegralSpendingFrag sends "1" to the same path.
        openUrl(Cons.URL.BASE + "/user" + url, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "2"}), false);
    }
}

/*
 * Shows the details of an order paid in points. When the order request completes, the JSON is
 * flattened into a map of the listed keys. The map fills the header (photo, title) and the footer
 * (total, serial number, pay type, nickname, phone, address, formatted add time). The shipping-fee
 * and bonus rows are hidden when their value is zero. The nested goods list goes to the inherited
 * list, whose rows convertItem draws.
 */
package com.solmeza.xbz.personal_center;

import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;

import java.util.Map;

/**
 * Describe:积分订单详情
 */
public class IntegralOrderDetailFrag extends OrderDetailFrag {

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        //订单详情字段
        String[] p1 = new String[]{"photo", "title", "order_amount", "bonus_money", "shipping_fee", "goodslist",
                "order_id", "order_sn", "add_time", "pay_type", "goods_total", "nickname", "address", "phone", "order_amount"};
        // Only the keys named in p1 are pulled from the response; values read later come from this
        // map.
        Map<String, Object> aMap = JsonFormat.formatJson(result, p1);

        View v = getHeaderView();
        UltimateImageLoaderHelper.loadImage(aMap.get("photo"), (ImageView) v.findViewById(R.id.iv_img));
        setText(v.findViewById(R.id.tv_name_of_shop), aMap.get("title"));

        View v2 = getFooterView();
        // An empty total shows as "0 积分"; otherwise the raw value gets the suffix, so "120"
        // becomes "120 积分".
        setText(v2.findViewById(R.id.tv_total), isEmpty(aMap.get("order_amount")) ? "0 积分" : aMap.get("order_amount") + " 积分");
        setText(v2.findViewById(R.id.tv_number), aMap.get("order_sn"));
        setText(v2.findViewById(R.id.tv_payment), aMap.get("pay_type"));
        setText(v2.findViewById(R.id.tv_goods_name), aMap.get("nickname"));
        setText(v2.findViewById(R.id.tv_phone_number), aMap.get("phone"));
        setText(v2.findViewById(R.id.tv_shipping_address), aMap.get("address"));
        // add_time must be present and hold a whole number, because it is read with toString and
        // parsed with Long.valueOf before formatting.
        setText(v2.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(Long.valueOf(aMap.get("add_time").toString()), "yyyy-MM-dd HH:mm:ss"));

        // A row counts as zero when the value is empty or parses to 0.0, so "0.00" hides the row
        // and "5" shows "5积分".
        boolean shippingFeeIsZero = isEmpty(aMap.get("shipping_fee")) || Double.valueOf(aMap.get("shipping_fee").toString()) == 0;
        boolean redEnvelopeIsZero = isEmpty(aMap.get("bonus_money")) || Double.valueOf(aMap.get("bonus_money").toString()) == 0;
        if (shippingFeeIsZero) { //运费
            setViewVisible(v2.findViewById(R.id.rl_shipping_fee), View.GONE);
        } else {
            setViewVisible(v2.findViewById(R.id.rl_shipping_fee), View.VISIBLE);
            setText(v2.findViewById(R.id.tv_shipping_fee), String.format("%s积分", aMap.get("shipping_fee")));
        }
        if (redEnvelopeIsZero) { //红包
            setViewVisible(v2.findViewById(R.id.rl_red_envelope), View.GONE);
        } else {
            setViewVisible(v2.findViewById(R.id.rl_red_envelope), View.VISIBLE);
            setText(v2.findViewById(R.id.tv_red_envelope), String.format("%s积分", aMap.get("bonus_money")));
        }

        String[] pa = new String[]{"goods_id", "goods_name", "goods_number", "goods_price", "home_img", "shop_id"};
        // goodslist is parsed as an array of maps with these six keys and handed to insertAllData;
        // convertItem reads three of them.
        insertAllData(JsonFormat.formatArray(aMap.get("goodslist"), pa));
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> aMap = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, aMap.get("goods_name"));
        // An empty quantity shows 0; otherwise it gets a multiplication sign, so "3" shows as
        // "×3".
        holder.setText(R.id.tv_num, isEmpty(aMap.get("goods_number")) ? 0 : "×" + aMap.get("goods_number"));
        holder.setText(R.id.tv_price, isEmpty(aMap.get("goods_price")) ? "0 积分" : aMap.get("goods_price") + " 积分");
    }
}

/*
 * Shows one order in detail, with the shop in a header, goods as list rows and totals, payment and
 * delivery data in a footer. initEvent reads the order number and type from the fragment
 * arguments, then adds the header and footer views. openUrl requests cdKeyInfo with those values,
 * and onConnComplete fills the header and footer from the reply and inserts the goods list.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailFrag extends UltimateMaterialRecyclerFrag {
    private String mSn;
    private String mType;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The order number and type are read before super.initEvent, so they are set before
        // openUrl sends them.
        Map<String, Object> argument = getArgument(new String[]{"sn", "s_type"});
        mSn = argument.get("sn").toString();
        mType = argument.get("s_type").toString();
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        // Inflates against the RecyclerView without attaching it, so the view gets suitable layout
        // params and is added only through addFooterView.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_footer, getRecyclerView(), false);
        addFooterView(footer);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_header, getRecyclerView(), false);
        addHeaderView(header);
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/user/index/cdKeyInfo", new RequestParams(new String[]{"sess_id", "order_sn", "order_type"}, new String[]{getSessId(), mSn, mType}));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_detail_item;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"photo", "title", "order_amount", "bonus_money", "shipping_fee", "goodslist", "order_id", "order_sn", "add_time", "pay_type", "goods_total", "nickname","address","phone","order_amount","total_integral"});
        View headerView = getHeaderView();
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) headerView.findViewById(R.id.iv_img));
        setText(headerView.findViewById(R.id.tv_name_of_shop), map.get("title"));
        View footerView = getFooterView();
        // A missing amount shows "¥ 0" instead of an empty field.
        setText(footerView.findViewById(R.id.tv_total), isEmpty(map.get("order_amount")) ? "¥ 0" : "¥ " + map.get("order_amount"));
        setText(footerView.findViewById(R.id.tv_number), map.get("order_sn"));
        setText(footerView.findViewById(R.id.tv_payment), map.get("pay_type"));
        setText(footerView.findViewById(R.id.tv_goods_name), map.get("nickname"));
        setText(footerView.findViewById(R.id.tv_phone_number), map.get("phone"));
        setText(footerView.findViewById(R.id.tv_shipping_address), map.get("address"));
        // A missing add_time falls back to 0, which is passed to formatUnixDate as the epoch.
        setText(footerView.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(Long.valueOf(isEmpty(map.get("add_time")) ? "0" : map.get("add_time").toString()), "yyyy-MM-dd HH:mm:ss"));
        Object shippingFee = map.get("shipping_fee");
        Object bonusMoney = map.get("bonus_money");
        Object useIntegral = map.get("total_integral");
        boolean shippingEmpty = false, bonusEmpty = false ,integralEmpty = false;
        // A row is treated as empty when its value is missing or parses to zero; for example
        // "0.00" becomes 0.0, so the row is hidden.
        if(isEmpty(shippingFee) || Double.valueOf(shippingFee.toString())==0){
            shippingEmpty = true;
        }
        if(isEmpty(bonusMoney) || Double.valueOf(bonusMoney.toString())==0){
            bonusEmpty = true;
        }
        if(isEmpty(useIntegral) || Double.valueOf(useIntegral.toString())==0){
            integralEmpty = true;
        }
        // Hidden rows use GONE so they take no space in the footer.
        if (shippingEmpty) {
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.VISIBLE);
            setText(footerView.findViewById(R.id.tv_shipping_fee), String.format("¥%s",shippingFee));
        }
        if (bonusEmpty) {
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.VISIBLE);
            // The red packet amount is shown with a minus sign because it is deducted from the
            // order.
            setText(footerView.findViewById(R.id.tv_red_envelope), String.format("-¥%s",bonusMoney));
        }
        if (integralEmpty) {
            setViewVisible(footerView.findViewById(R.id.rl_integral), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_integral), View.VISIBLE);
            // total_integral is divided by 100 before display; 250 becomes 2.5, which is passed to
            // formatDouble and shown as a deduction.
            setText(footerView.findViewById(R.id.tv_integral), String.format("-¥%s",NumberFormat.formatDouble(Double.valueOf(useIntegral.toString())/100)));
        }
        // The goods come from the nested goodslist array of the same reply and are inserted after
        // the header and footer are filled.
        insertAllData(JsonFormat.formatArray(map.get("goodslist"), new String[]{"goods_id", "goods_name", "goods_number", "goods_price", "home_img", "shop_id"}));
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, final int position) {
        final Map<String, Object> m = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, m.get("goods_name"));
        // An empty quantity shows 0; otherwise it is shown with a multiplication sign, as in "×3".
        holder.setText(R.id.tv_num, isEmpty(m.get("goods_number")) ? 0 : "×" + m.get("goods_number"));
        // A missing price shows "¥ 0".
        holder.setText(R.id.tv_price, isEmpty(m.get("goods_price")) ? "¥ 0" : "¥ " + m.get("goods_price"));
    }
}

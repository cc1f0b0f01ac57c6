/*
 * Confirms and pays for a group-purchase order, building on the integral order confirmation
 * screen. setGoodsInfo reads theGroupInfo to set the unit price, a quantity of 1, and the group
 * and order ids. The minus and plus buttons change the quantity and recompute the total. The
 * payment rows set payType. confirm() posts the order, group, address, pay type, total and
 * quantity. onConnComplete then starts Alipay or WeChat Pay from the returned pay_type and
 * pay_info. Only an Alipay success navigates to the success screen from here.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.BuySuccessFrag;
import com.solmeza.xbz.shopping.ConfirmIntegralOrderFrag;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Description : 团购订单确定
 */
public class GroupConfirmOrderFrag extends ConfirmIntegralOrderFrag {
    private double unitPrice;
    private double actualPrice;    //实际价格
    private int actualNum;      //当前的数量
    private String groupId;         //团购id
    private String orderId;         //订单id
    private String name;

    /**
     * Defaults to 0, so Alipay is used unless WeChat is tapped.
     */
    private int payType;   //0支付宝 1微信支付
    private TextView tvIcAlipay;
    private TextView tvIcWechat;

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_group_order;
    }

    @Override
    public void initView() {
        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        setViewVisible(R.id.lin_payment, View.VISIBLE);
        super.initView();
        setOnClick(this, R.id.tv_ic_minus, R.id.tv_ic_plus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Minus and plus go to setCurrentPrice. Payment rows go to setPaytype. Every other
            // click falls through to the parent handler.
            case R.id.tv_ic_minus:
                setCurrentPrice(0);
                break;
            case R.id.tv_ic_plus:
                setCurrentPrice(1);
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
                setPaytype(v);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void setCurrentPrice(int type) {
        if (type == 0) {
            actualNum--;
            // The minus button is hidden once the quantity reaches 1. For example, going from 2
            // down to 1 hides it, so the button cannot take the quantity below 1.
            if (actualNum <= 1) {
                setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);
            } else {
                setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
            }
        } else {
            actualNum++;
            setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
        }
        // BigDecimal avoids binary rounding in the total. For example, 0.1 × 3 gives 0.3, where
        // plain doubles give 0.30000000000000004.
        actualPrice = BigDecimal.valueOf(unitPrice).multiply(BigDecimal.valueOf(actualNum)).doubleValue();
        setText(new int[]{R.id.tv_num, R.id.tv_integral, R.id.tv_settlement}, new Object[]{actualNum + "", "¥ " + actualPrice, "¥ " + actualPrice});
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Every response here is read as a payment reply. pay_type chooses the payment SDK.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type", "pay_info"});
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        if (result) {
                            replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type"}, new Object[]{0, BuySuccessFrag.TYPE_GROUP_PURCHASE}), true);
                        }
                    }
                });
                break;
            case "WXPAY":
                PayHelper.tag = "0/3";
                // WeChat Pay needs only the prepayId parsed out of pay_info.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayId"}));
                break;
        }
    }

    @Override
    protected void confirm() {
        // The total and quantity are sent as strings. addressId comes from the parent screen.
        openUrl(Cons.URL.BASE + "/user/groupbuyorder/payGrouporder", new RequestParams(new String[]{"sess_id", "order_id", "group_id", "id", "pay_type", "actual_price", "buy_number"},
                new String[]{getSessId(), orderId, groupId, addressId, PayHelper.getPayType(payType), actualPrice + "", actualNum + ""}));
    }

    @Override
    public void setGoodsInfo(Map<String, Object> map) {
        if (!isEmpty(map.get("theGroupInfo"))) {
            Map<String, Object> group = JsonFormat.formatJson(map.get("theGroupInfo"), new String[]{"group_id", "order_id", "title", "actual_price"});
            // An empty price becomes 0. The total starts equal to the unit price for a quantity of
            // 1.
            unitPrice = isEmpty(group.get("actual_price")) ? 0 : Double.valueOf(group.get("actual_price").toString());
            actualPrice = unitPrice;
            actualNum = 1;
            setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);
            groupId = UltimateUtils.getString(group.get("group_id"));
            orderId = UltimateUtils.getString(group.get("order_id"));
            // The third array pairs a string resource with each view; only tv_num_of_goods gets
            // one. The title is also stored in name here.
            setText(new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price},
                    new String[]{"1", name = UltimateUtils.getString(group.get("title")), "¥ " + actualPrice, "¥ " + actualPrice, "1", "¥ " + actualPrice},
                    new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0});
        }
    }

    private void setPaytype(View v) {
        // Both marks are reset to hollow circles first, then only the tapped row is ticked.
        // lin_delivery leaves both hollow and keeps payType unchanged.
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
        switch (v.getId()) {
            case R.id.lin_alipay:
                tvIcAlipay.setText(R.string.text_ic_big_tick);
                tvIcAlipay.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = 0;
                break;
            case R.id.lin_wechat:
                tvIcWechat.setText(R.string.text_ic_big_tick);
                tvIcWechat.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = 1;
                break;
        }
    }
}

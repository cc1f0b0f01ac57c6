/*
 * Confirms a property-fee payment. It shows the cost taken from the arguments and lets the user
 * choose Alipay or WeChat through two rows that move a tick icon and set payType. Tapping pay
 * posts the session id, id, order id, pay type and cost to the pay-fee endpoint. The pay_type in
 * the response then picks the path: the Alipay call, which on success replaces this screen with
 * BuySuccessFrag, or the WeChat call, which starts from the prepay info. payType is the state that
 * links the selection handlers to the request.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.BuySuccessFrag;

import java.util.Map;

/**
 * 确认物业缴费订单
 */
public class ConfirmPropertyOrderFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * 0 means Alipay and 1 means WeChat, as set in setPaytype. Paying without touching either row
     * therefore sends the type for 0.
     */
    private int payType = 0;
    private TextView tvIcAlipay, tvIcWechat;


    @Override
    public void initView() {
        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_property_pay_cost);
        setOnFlexibleClickListener();

        setOnClick(this, R.id.tv_payments, R.id.lin_alipay, R.id.lin_wechat);

        // The cost string is shown unchanged after the currency sign, and the same string is later
        // sent as cost.
        setText(R.id.tv_money, "缴费金额: ¥ " + getArgument(new String[]{"s_cost"}).get("s_cost"));

        mCompatible.compatHeight(new int[]{R.id.tv_money,R.id.tv_payments},new int[]{150,140});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_property_fee;
    }

    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(json,
                new String[]{"pay_type", "pay_info"});
        // A missing pay_type throws a NullPointerException. Any value other than the two cases
        // falls through without acting or showing anything.
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(),
                        (String) map.get("pay_info"), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean isSuccess) {
                               // On failure or cancellation nothing happens, and the user stays on
                               // this screen to try again.
                               if (isSuccess){
                                   // BuySuccessFrag receives TYPE_PROPERTY_FEE under the
                                   // i_order_type key.
                                   replaceFragment(new BuySuccessFrag().setArgument(new String[]{"i_order_type"},new Object[]{BuySuccessFrag.TYPE_PROPERTY_FEE}),false);
                               }
                            }
                        });
                break;
            case "WXPAY":
                // The static PayHelper.tag is assigned before wxPay is called. Being static, it
                // stays set after this fragment is gone.
                PayHelper.tag = "0/5";
                PayHelper.wxPay(getActivity(),
                        JsonFormat.formatJson(map.get("pay_info"),
                                new String[]{"prepayId"}));
                break;
        }
    }

    @Override
    public boolean isShowWindow(int tag) {
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_payments:
                // Each argument is cast to String, so the caller must store all three as Strings.
                Map<String, Object> map = getArgument(new String[]{"s_id", "s_order_id", "s_cost"});
                openUrl(Cons.URL.BASE + "/service/propertyfee/payFee",
                        new RequestParams(
                                new String[]{"sess_id", "id", "order_id", "pay_type", "cost"},
                                new String[]{getSessId(),
                                        (String) map.get("s_id"),
                                        (String) map.get("s_order_id"),
                                        PayHelper.getPayType(payType),
                                        (String) map.get("s_cost")}
                        ));
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
                // Both rows share one handler, which works out the choice from the view id.
                setPaytype(v);
                break;
        }
    }

    private void setPaytype(View v) {
        // Resetting both icons first leaves exactly one row ticked afterwards.
        setDefault();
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

    private void setDefault() {
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
    }
}

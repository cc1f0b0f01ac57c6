/*
 * Shows the success screen after an order or payment and decides where the user goes next, based
 * on the i_order_type argument, which holds one of the TYPE_ constants. initEvent copies that type
 * into mCurrentOrderType, and onClick and onLeftClickListener both branch on it. Points orders and
 * property-fee payments get a fixed message, while other types show the earned points in colour.
 * Most exits clear every activity except MainActivity and then either open the matching order
 * screen or return the order type as an activity result.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.shopOutOrder.TakeoutOrderInfoFrag;
import com.solmeza.xbz.service.PropertyFeeFrag;
import com.solmeza.xbz.service.ServiceActivity;
import com.solmeza.xbz.wxapi.WXPayEntryActivity;

import java.util.Map;

public class BuySuccessFrag extends UltimateFragment implements View.OnClickListener {
    public static final String ORDER_TYPE = "i_order_type";
    /**
     * 外卖
     */
    public static final int TYPE_DELIVERY = 1;
    /**
     * 普通订单
     */
    public static final int TYPE_ORDINARY = 2;
    /**
     * 团购
     */
    public static final int TYPE_GROUP_PURCHASE = 3;
    /**
     * 积分
     */
    public static final int TYPE_INTEGRAL = 4;
    /**
     * 物业费
     */
    public static final int TYPE_PROPERTY_FEE = 5;

    /**
     * Set once in initEvent; until then it is 0, which matches no TYPE_ constant.
     */
    private int mCurrentOrderType;

    @Override
    public int setContentView() {
        return R.layout.lay_buy_success;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        getFlexibleBar().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        setFlexLeftTextSize(80);
        setFlexLeftText(getString(R.string.text_ic_x));
        getFlexibleBar().setLeftTextColor(getResources().getColor(R.color.c_ff0018));
        setOnFlexibleClickListener();
        mCompatible.compatSize(R.id.iv_img, 743, 470);
        mCompatible.compatHeight(new int[]{R.id.tv_continue_shopping, R.id.tv_look_order}, 136);
        setOnClick(this, new int[]{R.id.tv_continue_shopping, R.id.tv_look_order});
        final Map<String, Object> data = getArgument(new String[]{"s_integral", ORDER_TYPE});
        // The cast unboxes the value, so a caller that leaves out i_order_type gets a
        // NullPointerException here.
        mCurrentOrderType = (int) data.get(ORDER_TYPE);
        if (mCurrentOrderType == TYPE_INTEGRAL)
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_place_an_order_suceess));
        else if (mCurrentOrderType == TYPE_PROPERTY_FEE)
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_pay_suceess));
        else {
            // A missing or empty s_integral is shown as "0".
            String integral = UltimateUtils.isEmpty(data.get("s_integral")) ? "0" : data.get("s_integral").toString();
            String str = getString(R.string.text_f_buy_success, integral);
            TextView textView = (TextView) findViewById(R.id.tv_congratulation);
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            // The colour span starts at a fixed offset of 15, so it lands on the number only where
            // text_f_buy_success puts the value at character 15; for example, integral "120"
            // colours characters 15 to 17, because the end index 18 is exclusive.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 15, 15 + integral.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue_shopping:
                // Continue shopping leaves the same way as the close button and the back key.
                onLeftClickListener();
                break;
            case R.id.tv_look_order:
                Bundle bundle = new Bundle();
                Map<String, Object> data = getArgument(new String[]{"b_delivery", "s_order_id"});
                // s_position is "0" when b_delivery is true and "1" otherwise; a missing
                // b_delivery throws on the unboxing cast.
                bundle.putString("s_position", (boolean) data.get("b_delivery") ? "0" : "1");
                String orderId = (String) data.get("s_order_id");
                bundle.putString("s_order_id", orderId);
                // When the screen was reached from WXPayEntryActivity or OwnActivity, the stack is
                // cleared down to MainActivity and a new order screen is started for the type.
                if (getActivity() instanceof WXPayEntryActivity || getActivity() instanceof OwnActivity) {
                    AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                    switch (mCurrentOrderType) {
                        case TYPE_DELIVERY:
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_order_id"}, new Object[]{"key_ultimate_frag_jump", TakeoutOrderInfoFrag.class, orderId}, false);
                            break;
                        case TYPE_GROUP_PURCHASE:
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"}, new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_group_purchase_order), "/groupbuyorder/index"}, false);
                            break;
                        case TYPE_INTEGRAL:
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"}, new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_integral_order), "/Myorder/integral"}, false);
                            break;
                        case TYPE_ORDINARY:
                            // Ordinary orders pass the whole bundle, with s_position and
                            // s_order_id, under B_delivery instead of a name and URL pair.
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"}, new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), bundle}, false);
                            break;
                        case TYPE_PROPERTY_FEE:
                            startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", PropertyFeeFrag.class}, false);
                            break;
                    }
                } else if (mCurrentOrderType == TYPE_PROPERTY_FEE)
                    onLeftClickListener();
                else {
                    // Other hosts get the order type and the same bundle back with RESULT_OK
                    // before the stack is cleared.
                    Intent intent = new Intent();
                    intent.putExtra(ORDER_TYPE, mCurrentOrderType);
                    intent.putExtra("B_delivery", bundle);
                    setActivityResult(Activity.RESULT_OK, intent);
                    AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                }
                break;
        }
    }

    @Override
    public void onLeftClickListener() {
        // For property fees, coming from the WeChat pay screen reopens PropertyFeeFrag in
        // ServiceActivity on a cleared stack; otherwise the result goes back through the
        // framework's setResult and the stack is not cleared.
        if (mCurrentOrderType == TYPE_PROPERTY_FEE)
            if (getActivity() instanceof WXPayEntryActivity) {
                AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", PropertyFeeFrag.class}, false);
            } else
                setResult(100, Activity.RESULT_OK, null, null, 1);
        else {
            // Inside OwnActivity the activity result carries buy_success = 1 before the stack is
            // cleared.
            if (getActivity() instanceof OwnActivity) {
                Intent data = new Intent();
                data.putExtra("buy_success", 1);
                getActivity().setResult(Activity.RESULT_OK, data);
            }
            AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key takes the same path as the close button, so the stack handling stays in one
        // place.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }
}

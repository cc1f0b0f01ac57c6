/*
 * Shows a delivery order's status screen. initView looks up the order summary, consignee details
 * and a three-step status timeline. initEvent sets the shipping title and sends taps on the
 * call-seller and shop rows to onClick. Only call-seller has a case there: it dials a fixed number
 * through UltimateService. A tap on the shop row matches no case and does nothing. None of the
 * shown methods write order data into the views.
 */
package com.solmeza.xbz.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.xbz.R;

public class OrderStatusFrag extends UltimateFragment implements View.OnClickListener {

    /**
     * Summary views for the shop, notice, item count, fee, item list, amounts and order details.
     * They are null until initView runs.
     */
    private TextView tvShopName;
    private TextView tvNotify;
    private TextView tvMenuNum;
    private TextView tvDeliveryFee;
    private LinearLayout linMenuList;
    private TextView tvDishes;
    private TextView tvMoney;
    private TextView tvPreferential;
    private TextView tvConsignee;
    private TextView tvAddress;
    private TextView tvPhoneNum;
    private TextView tvDeliveryTime;
    private TextView tvPaymentMethod;
    private TextView tvOrderNo;
    private TextView tvNote;
    /**
     * Timeline views: three label, icon and time triples, two connector lines and two spacer
     * views.
     */
    private TextView tvStatus1;
    private TextView tvStatus2;
    private TextView tvStatus3;
    private TextView tvIcStatus1;
    private TextView tvIcStatus2;
    private TextView tvIcStatus3;
    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvTime3;
    private TextView tvIcLine1;
    private TextView tvIcLine2;
    private View vTemp1;
    private View vTemp2;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_in_the_shipping);
        // Both ids go to onClick, but only rl_call_seller has a case there.
        super.setOnClick(this, new int[]{R.id.rl_call_seller, R.id.lin_shop});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_order_status;
    }

    @Override
    public void initView() {
        // The fields are filled here, so no field can be used before initView has run.
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvNotify = (TextView) findViewById(R.id.tv_notify);
        tvMenuNum = (TextView) findViewById(R.id.tv_menu_num);
        tvDeliveryFee = (TextView) findViewById(R.id.tv_delivery_fee);
        linMenuList = (LinearLayout) findViewById(R.id.lin_menu_list);
        tvDishes = (TextView) findViewById(R.id.tv_dishes_with);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvPreferential = (TextView) findViewById(R.id.tv_preferential_deduction);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvDeliveryTime = (TextView) findViewById(R.id.tv_delivery_time);
        tvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvNote = (TextView) findViewById(R.id.tv_note);
        tvStatus1 = (TextView) findViewById(R.id.tv_status1);
        tvStatus2 = (TextView) findViewById(R.id.tv_status2);
        tvStatus3 = (TextView) findViewById(R.id.tv_status3);
        tvIcStatus1 = (TextView) findViewById(R.id.tv_ic_status1);
        tvIcStatus2 = (TextView) findViewById(R.id.tv_ic_status2);
        tvIcStatus3 = (TextView) findViewById(R.id.tv_ic_status3);
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_time2);
        tvTime3 = (TextView) findViewById(R.id.tv_time3);
        tvIcLine1 = (TextView) findViewById(R.id.tv_ic_line1);
        tvIcLine2 = (TextView) findViewById(R.id.tv_ic_line1);
        vTemp1 = findViewById(R.id.v_temp1);
        vTemp2 = findViewById(R.id.v_temp2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call_seller:
                // Passes the activity as context together with the number string to callDial.
                UltimateService.callDial(getActivity(),"11111");
                break;
        }
    }
}

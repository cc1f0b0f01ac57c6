/*
 * Shows the payment management menu under a fixed title. Tapping the property fee row replaces
 * this fragment with PropertyFeeFrag.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.xbz.R;

/**
 * 描述：缴费管理
 */

public class PaymentManagerFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {

    }

    @Override
    public int setContentView() {
        return R.layout.lay_payment_manager;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("缴费管理");
        setOnFlexibleClickListener();
        // Only this row gets the listener, so onClick sees no other view id.
        setOnClick(this, R.id.lin_property);//物业费用
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_property:
                replaceFragment(new PropertyFeeFrag(), true);
                break;
        }
    }
}

/*
 * Shows a confirmation after a checkout. It reads the category name, visit time and message from
 * the fragment arguments into three text views, and formats the visit time from a Unix timestamp
 * with a date pattern. The back-home button simply finishes the screen.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.solmeza.xbz.R;

import java.util.Map;

/**
 * 结账成功
 */
public class CheckoutSuccessFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_checkout_success);

        // Every value used below must be present, or toString throws a NullPointerException.
        // s_visit_time must also parse as a long, or Long.valueOf throws a NumberFormatException.
        Map<String, Object> map = getArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"});

        // View ids and strings pair by index: category name to tv_cate_name, formatted visit time
        // to tv_time, and message to tv_leave_message.
        setText(new int[]{R.id.tv_cate_name, R.id.tv_time, R.id.tv_leave_message},
                new String[]{map.get("s_cate_name").toString(),
                        DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("s_visit_time"))),
                                "yyyy年MM月dd日 HH:mm"), map.get("s_message").toString()});

        setOnClick(this, R.id.tv_back_home);


        mCompatible.compatSize(R.id.iv_temp,425,159);
        mCompatible.compatHeight(new int[]{R.id.v_temp1,R.id.rl_temp,R.id.rl_temp1,R.id.tv_back_home},new int[]{40,374,374,116});

    }

    @Override
    public int setContentView() {
        return R.layout.lay_checkout_success;
    }

    @Override
    public void onClick(View v) {
        // The only registered view is the back-home button, so any click closes the screen.
        finish();
    }

}

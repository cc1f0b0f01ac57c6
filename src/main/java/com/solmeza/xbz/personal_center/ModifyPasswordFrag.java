/*
 * Runs the change-password form. The submit button is linked to the current, new and confirm
 * fields. A tap posts all three with the session id to changePwd. On success it toasts and leaves
 * through the same path as the bar's back button.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 * Describe:修改密码
 */
public class ModifyPasswordFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_modify_password;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_modify_password);
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.btn_submit});
        // Each of the three fields is paired by index with the value 6, and the set is linked to
        // the submit button.
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_c_password),
                        (TextView) findViewById(R.id.et_n_password),
                        (TextView) findViewById(R.id.et_confirm_password)},
                new int[]{6, 6, 6}, findViewById(R.id.btn_submit));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        sendMessage(null, getString(R.string.text_password_change_success), null, MessageHandler.WHAT_TOAST);
        // Reuses the back handler so a successful change closes the form.
        onLeftClickListener();
    }

    @Override
    public void onClick(View v) {
        // Keys and values are matched by index, so "password" gets the current field and "newPwd"
        // the new one; reordering one array without the other sends the wrong values.
        String[] p = new String[]{"sess_id", "password", "newPwd", "confirmPwd"};
        String[] values = new String[]{getSessId(), getTextViewText(R.id.et_c_password),
                getTextViewText(R.id.et_n_password), getTextViewText(R.id.et_confirm_password)};
        openUrl(Cons.URL.BASE + "/user/myset/changePwd", new RequestParams(p, values));
    }
}

/*
 * Collects a shop-opening application with name, phone, email and address. Each field must be
 * filled in, and the email must also pass a format check. The form is posted with the session id
 * to the shop apply endpoint. On completion the screen shows a success toast and leaves through
 * the same path as the title bar's left button.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.RegularUtil;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 * 申请开店
 */
public class ApplyForFrag extends UltimateNetFrag implements View.OnClickListener {

    private EditText etName, etPhoneNum, etMailbox, etAddress;
    public static final int REQUEST_CODE = 10;
    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        sendMessage(null, "申请成功!",null,MessageHandler.WHAT_TOAST);
        // Leaves the screen through the left-button handler instead of calling finish directly.
        onLeftClickListener();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_for;
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etMailbox = (EditText) findViewById(R.id.et_mailbox);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("申请开店");


        setOnFlexibleClickListener();


        compatTextSize(etName,etAddress,etPhoneNum,etMailbox);
        // Sets all four row containers to a height of 180 through the compatibility helper.
        mCompatible.compatHeight(new int[]{R.id.lin_name,R.id.lin_phone_num,R.id.lin_mailbox,R.id.lin_address},180);


        setOnClick(this, R.id.tv_apply_for);
    }

    @Override
    public void onClick(View v) {
        if (isEmpty(etName.getText())) {
            sendMessage(null, "请输入姓名!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etPhoneNum.getText())) {
            sendMessage(null, "请输入电话!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        // The empty check short-circuits, so the validator only ever sees non-empty text. A
        // filled-in but malformed address gets the same toast as an empty one.
        if (isEmpty(etMailbox.getText()) || !RegularUtil.isValidEmail(etMailbox.getText().toString())) {
            sendMessage(null, "请输入有效的邮箱!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etAddress.getText())) {
            sendMessage(null, "请输入地址!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        // Keys and values pair by index: linkman with name, mail with mailbox, mobile with phone
        // and address with address. The order differs from the field order on screen.
        openUrl(Cons.URL.BASE + "/shop/Apply/apply",
                new RequestParams(
                        new String[]{"sess_id", "linkman", "mail", "mobile", "address"},
                        new String[]{getSessId(), etName.getText().toString(), etMailbox.getText().toString(),
                                etPhoneNum.getText().toString(), etAddress.getText().toString()}
                ));
    }

}

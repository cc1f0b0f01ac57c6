/*
 * Collects an angel-investment application from five text fields, checks them in order for
 * emptiness, and posts them with the session id to the investment apply endpoint. When the request
 * completes, it shows a success toast, reports RESULT_OK to the top of the stack and closes the
 * screen. The fields are bound in initView and read by initEvent and onClick, so they must be
 * bound before either of those runs.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

public class AngleInvestFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Bound in initView; these stay null until then.
     */
    private EditText etName, etPhone, etMoney, etPeople, etDemand;

    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        // The response body is not read; reaching this callback is taken to mean the application
        // went through.
        sendMessage(null, "申请成功!",null,MessageHandler.WHAT_TOAST);
        // RESULT_OK tells whatever opened this screen that the form was sent, and finish then
        // closes it.
        setResultToTop(Activity.RESULT_OK,null);
        finish();


    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        setFlexTitle("天使投资");
        setOnFlexibleClickListener();
        compatTextSize(etName,etPhone,etMoney,etPeople,etDemand);

        // Only the apply button is registered, so onClick does not need to check which view was
        // tapped.
        setOnClick(this, R.id.tv_apply_for);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_angle_inves;
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone_num);
        etMoney = (EditText) findViewById(R.id.et_money_num);
        etPeople = (EditText) findViewById(R.id.et_people_num);
        etDemand = (EditText) findViewById(R.id.et_demand);
    }

    @Override
    public boolean isShowWindow(int tag) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Checks stop at the first empty field, so each tap shows one toast at most. For example,
        // with a name filled in and the phone empty, only the phone prompt appears.
        if (isEmpty(etName.getText())) {
            sendMessage(null, "请输入姓名!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etPhone.getText())) {
            sendMessage(null, "请输入电话!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etMoney.getText())) {
            sendMessage(null, "请输入金额!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etPeople.getText())) {
            sendMessage(null, "请输入人数!",null,MessageHandler.WHAT_TOAST);
            return;
        }
        if (isEmpty(etDemand.getText())) {
            sendMessage(null, "请输入需求!",null,MessageHandler.WHAT_TOAST);
            return;
        }

        // Keys and values pair by index: mobile goes with the phone field, name with the name
        // field, apply_fee with the money field, join_numbers with the people field and text with
        // the demand field. This order differs from the validation order, so both arrays must
        // change together.
        openUrl(Cons.URL.BASE + "/service/Investment/apply",
                new RequestParams(
                        new String[]{"sess_id", "mobile", "name", "apply_fee", "join_numbers", "text"},
                        new String[]{getSessId(), etPhone.getText().toString(), etName.getText().toString(),
                                etMoney.getText().toString(), etPeople.getText().toString(), etDemand.getText().toString()}
                ));


    }

}

/*
 * Presents the address form for a new entry: on start it fetches the user's region name from the
 * server and shows it, then on save checks the three text fields and posts them together with that
 * region. Subclasses reuse the same layout and flow by overriding setTopBarTitle, onEvent, openUrl
 * and the result handlers. Both requests go through the framework's openUrl, and onConnComplete
 * tells their replies apart by the request index passed in.
 */
package com.solmeza.xbz.personal_center.address;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 *
 * 功能描述 : 添加地址
 */

public class AddAddressFrag extends UltimateNetFrag {

    protected EditText etName;
    protected EditText etPhoneNum;
    protected EditText etDetailAddress;
    protected TextView tvAddress;
    /**
     * Static code (2) used when reporting back to the caller; MyAddressDetailFrag and
     * ModifyAddressFrag inherit this same field, so all three screens report with the same code.
     */
    public static int REQUEST_CODE = 2;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setTopBarTitle();
        setFlexRightText(getString(R.string.text_save));
        compatTextSize(new TextView[]{etName, etPhoneNum, etDetailAddress});
        mCompatible.compatHeight(new int[]{R.id.lin_temp, R.id.lin_temp1, R.id.lin_temp2}, 150);
        mCompatible.compatHeight(new int[]{R.id.lin_temp3}, 300);
        // The initial load runs before the onEvent hook; subclasses that override openUrl swap in
        // their own load here.
        openUrl();
        onEvent(savedInstanceState);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_address_editor;
    }

    /**
     * Empty hook for subclasses, called last in initEvent.
     */
    protected void onEvent(Bundle savedInstanceState) {

    }

    @Override
    public void openUrl() {
        // Tagged with index 1 so onConnComplete routes the reply to the region label.
        openUrl(Cons.URL.BASE + "/main/addrecenter/addAddre", Request.Method.GET,
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    protected void setTopBarTitle() {
        setFlexTitle(R.string.text_add_address);
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etDetailAddress = (EditText) findViewById(R.id.et_detail_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Index 1 is the region lookup, and the "" prefix turns a null zone_name into the text
        // "null" instead of failing; any other index reports RESULT_OK under REQUEST_CODE so the
        // caller can reload.
        if (which == 1)
            tvAddress.setText(
                    "" + JsonFormat.formatJson(result, "zone_name").get("zone_name"));
        else setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public boolean isShowWindow(int flag) {
        return true;
    }

    @Override
    public void onRightClickListener() {
        // Each field must be non-blank after trimming, but the untrimmed text is what gets sent.
        // The address is the region label joined to the detail with a dash, e.g. region "A" and
        // detail "B" are sent as "A-B".
        if (!TextUtils.isEmpty(etName.getText().toString().trim())
                && !TextUtils.isEmpty(etPhoneNum.getText().toString().trim())
                && !TextUtils.isEmpty(etDetailAddress.getText().toString().trim())) {
            openUrl(Cons.URL.BASE + "/main/addrecenter/addAddre",
                    new RequestParams(new String[]{"sess_id", "phone", "consigneename", "address"},
                            new String[]{getSessId(), etPhoneNum.getText().toString(), etName.getText().toString(),
                                    tvAddress.getText().toString() + "-" + etDetailAddress
                                            .getText().toString()}));
        } else sendMessage(null, getString(R.string.text_please_improvedInfo), null,
                MessageHandler.WHAT_TOAST);
    }
}

/*
 * Books an express pickup. On start it requests the company list and, with flag 2, the default
 * address. The user picks a company from a list dialog and may pick another address through
 * MyAddressFrag. Submitting sends an appointment with flag 1. expressDatum and mapList are
 * index-aligned, so the dialog position picks the matching company id. Comparing the displayed
 * address with defAddress decides whether the booking uses the default address or the chosen
 * contact. A successful booking shows a toast and opens the service order list.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快递代办
 */
public class ExpressUnderTakesFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {

    private TextView tvAddress;
    private TextView tvExpressCompany;
    /**
     * Default address exactly as displayed after the flag 2 reply; submit compares the shown text
     * against it.
     */
    private String defAddress;
    /**
     * Company names in the same order as mapList, used as the dialog rows.
     */
    private List<String> expressDatum;
    private List<Map<String, Object>> mapList;
    /**
     * Index of the chosen dialog row into mapList; it stays 0 until a row is picked.
     */
    private int mCompanyPosition;
    /**
     * Contact picked in MyAddressFrag with phone, address and consigneename; it is set only in
     * onActivityResult.
     */
    private Map<String, Object> map;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_expressage);
        setOnClick(this, R.id.btn_submit, R.id.tv_ic_add_address, R.id.lin_express_company);
        // Sent without flag 1 or 2, so its reply is parsed by the default branch of
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/service/express/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        openUrl(Cons.URL.BASE + "/main/addrecenter/getDefaultAddress",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2, false);
        mCompatible.compatSize(R.id.iv_temp, 704, 513);
        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.v_temp1, R.id.v_temp2}, new int[]{132, 40, 114});
        compatTextSize(R.id.btn_submit);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_express_undertakes;
    }

    @Override
    public void initView() {
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvExpressCompany = (TextView) findViewById(R.id.tv_express_company);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                onLeftClickListener();
                // Opens OwnActivity on OrderFrag with position 2 and the service order title.
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_service_order), 2}, false);
                break;
            case 2:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"address"});
                // The "" + concatenation turns a missing address into the text "null", and that
                // text is both shown and stored.
                setText(tvAddress, defAddress = "" + map.get("address"));
                break;
            default:
                // Reads "expresslist" out of the reply, then each company's id, name and contact.
                mapList = JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"expresslist"}).get("expresslist"),
                        new String[]{"expressid", "express_name", "contact"});
                expressDatum = new ArrayList<>();
                for (Map<String, Object> m : mapList) {
                    expressDatum.add(m.get("express_name").toString());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_add_address:
                startFragmentForResult(new MyAddressFrag()
                        .setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.lin_express_company:
                // onCreateDialog iterates expressDatum, so the dialog opens only once the company
                // list has arrived and is not empty.
                if (UltimateUtils.isListEmpty(expressDatum)) {
                    sendMessage(null, getString(R.string.text_dont_have_express_service), null, MessageHandler.WHAT_TOAST);
                } else {
                    showDialog(1,null,null);
                }
                break;
            case R.id.btn_submit:
                // Checks the company first and then the address, showing one toast per failed
                // check.
                if (TextUtils.isEmpty(tvExpressCompany.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_choose_express), null, MessageHandler.WHAT_TOAST);
                } else if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                } else {
                    // The dialog position selects the id, e.g. picking row 2 sends
                    // mapList.get(2).get("expressid").
                    String id = (String) mapList.get(mCompanyPosition).get("expressid");
                    // Unchanged default address: sends default=0 with just the address. Otherwise
                    // sends default=1 with phone, name and address from map, which
                    // onActivityResult filled.
                    if (tvAddress.getText().toString().equals(defAddress)) {
                        openUrl(Cons.URL.BASE + "/service/express/expressAppoint",
                                new RequestParams(new String[]{"sess_id", "default", "address", "expressid"},
                                        new String[]{getSessId(), "0", tvAddress.getText().toString(), id}), 1);
                    } else {
                        openUrl(Cons.URL.BASE + "/service/express/expressAppoint",
                                new RequestParams(new String[]{"sess_id", "default", "phone", "consigneename", "address", "expressid"},
                                        new String[]{getSessId(), "1", map.get("phone").toString(), map.get("consigneename").toString(), map.get("address").toString(), id}), 1);
                    }
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Builds a fresh dialog from expressDatum, one row per company name, in list order.
        IOSListDialog dialog = new IOSListDialog(getActivity());
        for (int i = 0; i < expressDatum.size(); i++) {
            dialog.addListItem(expressDatum.get(i), 0);
        }
        dialog.setOnIOSItemClickListener(this);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MyAddressFrag.REQUEST_CODE_ADDRESS is the request code used when opening MyAddressFrag in choose mode above.
        if (resultCode == Activity.RESULT_OK && requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS) {
            // Parses the "data" extra returned by MyAddressFrag; only the address is displayed,
            // and the whole map is kept for submit.
            map = JsonFormat.formatJson(data.getStringExtra("data"),
                    new String[]{"phone", "address", "consigneename"});
            tvAddress.setText(map.get("address").toString());
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        tvExpressCompany.setText(item.getText());
        // Stored together with the shown name so submit reads the same mapList entry the user saw.
        mCompanyPosition = position;
    }
}

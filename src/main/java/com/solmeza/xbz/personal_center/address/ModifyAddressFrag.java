/*
 * Edits an existing address: it inherits the detail screen's loading by id, but keeps the fields
 * editable and posts changes to the update endpoint. A successful update, sent with index 1,
 * returns RESULT_OK to the detail screen, which then reloads.
 */
package com.solmeza.xbz.personal_center.address;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 *
 * 功能描述 : 修改地址
 */

public class ModifyAddressFrag extends MyAddressDetailFrag {

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Index 1 is only used by the update below; any other reply is the inherited detail load
        // that fills the fields.
        if (which == 1) {
            setResult(REQUEST_CODE, Activity.RESULT_OK, null);
            hideInput();
        } else super.onConnComplete(result, which, tag);

    }

    @Override
    protected void setTopBarTitle() {
        setFlexTitle(R.string.text_modify_address);
    }

    /**
     * Left empty so the parent's read-only setup is skipped: the fields stay editable and the
     * right button keeps the save text set in AddAddressFrag.initEvent.
     */
    @Override
    protected void onEvent(Bundle savedInstanceState) {
    }

    @Override
    public void onLeftClickListener() {
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        // Unlike AddAddressFrag, the fields are not trimmed before the emptiness check, and the
        // address sent is the detail field alone, without the region prefix. addressId comes from
        // the inherited openUrl.
        if (!TextUtils.isEmpty(etName.getText().toString())
                && !TextUtils.isEmpty(etPhoneNum.getText().toString())
                && !TextUtils.isEmpty(etDetailAddress.getText().toString())) {
            openUrl(Cons.URL.BASE + "/main/addrecenter/updateAddre",
                    new RequestParams(
                            new String[]{"sess_id", "id", "phone", "consigneename", "address"},
                            new String[]{getSessId(), addressId, etPhoneNum.getText().toString(),
                                    etName.getText().toString(),
                                    etDetailAddress.getText().toString()}), 1);
        } else sendMessage(null, getString(R.string.text_please_improvedInfo), null,
                MessageHandler.WHAT_TOAST);
    }
}

/*
 * Shows one saved address read-only, loaded by the id passed in as the "s_id" argument, and offers
 * a button that opens ModifyAddressFrag for it. When the modify screen returns RESULT_OK the same
 * load runs again to refresh the fields. Leaving by the left button or the back key returns
 * RESULT_OK so the list screen reloads.
 */
package com.solmeza.xbz.personal_center.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 *
 * 功能描述 : 地址详情
 */

public class MyAddressDetailFrag extends AddAddressFrag {

    /**
     * Set from the "s_id" argument in openUrl; later used by the reload in onActivityResult and
     * passed on to the modify screen.
     */
    protected String addressId;

    @Override
    protected void setTopBarTitle() {
        setFlexTitle(R.string.text_my_address);
    }

    @Override
    protected void onEvent(Bundle savedInstanceState) {
        // Disabling the inputs turns the inherited add form into a display-only view.
        etDetailAddress.setEnabled(false);
        etName.setEnabled(false);
        etPhoneNum.setEnabled(false);

        setFlexRightText(getString(R.string.text_modify));

    }

    @Override
    public void openUrl() {
        // Requires the "s_id" argument, since its string form becomes the id for every later
        // request.
        addressId = getArgument("s_id").get("s_id").toString();
        openUrl(Cons.URL.BASE + "/main/addrecenter/updateAddre", Request.Method.GET,
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), addressId}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Every reply, whatever its index, is treated as detail data: zone_name sits at the top
        // level while the contact fields are nested inside addressInfo, so addressInfo is parsed a
        // second time.
        Map<String, Object> map = JsonFormat.formatJson(result, "addressInfo", "zone_name");
        Map<String, Object> map1 = JsonFormat.formatJson(map.get("addressInfo"), "id", "phone",
                "consigneename", "address");
        setText(new View[]{tvAddress, etName, etPhoneNum, etDetailAddress},
                new Object[]{map.get("zone_name"), map1.get("consigneename"), map1.get("phone"),
                        map1.get("address")});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ModifyAddressFrag.REQUEST_CODE is the inherited static field, so this matches the code
        // (2) that the modify screen returns with.
        if (requestCode == ModifyAddressFrag.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            openUrl(Cons.URL.BASE + "/main/addrecenter/updateAddre", Request.Method.GET,
                    new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), addressId}));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onLeftClickListener() {
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {

        startFragmentForResult(new ModifyAddressFrag().setArgument(
                new String[]{"s_id"}, new Object[]{addressId}), ModifyAddressFrag.REQUEST_CODE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key's down event is consumed, reporting RESULT_OK instead of the default
        // back handling; other keys and the up event go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            UltimateLogger.d(REQUEST_CODE + "多少");
            setResult(REQUEST_CODE, Activity.RESULT_OK, null);
            return true;
        } else return super.onKeyDown(keyCode, event);
    }
}

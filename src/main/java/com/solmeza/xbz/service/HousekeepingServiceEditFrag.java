/*
 * Reuses PropertyServiceFrag's order form to book one housekeeping category, given by the
 * "s_cateid" and "s_cate_name" arguments, with the property group hidden. Submitting first checks
 * that a time and an address are present and that the time is in the future. It then posts the
 * booking and any chosen photos to "/service/housekeep/appoint" as request 1. On reply 1 this
 * fragment is replaced by CheckoutSuccessFrag, which shows the visit time, message, category name
 * and appointment id; other replies go to the parent.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class HousekeepingServiceEditFrag extends PropertyServiceFrag {
    private Map<String, Object> map;
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The parent sets up first, so the title and hidden group applied after it take
        // precedence.
        super.initEvent(savedInstanceState);
        map = getArgument("s_cateid", "s_cate_name");
        setFlexTitle(map.get("s_cate_name").toString());
        setViewVisible(new int[]{R.id.lin_proper_group}, View.GONE);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        if (which == 1) {
            // The reply nests the category name inside a "category" object.
            Map out = JsonFormat.formatJson(result, "category", "visit_time", "message", "appointid");
            Map cate = JsonFormat.formatJson(out.get("category"), "cate_name");
            replaceFragment(new CheckoutSuccessFrag().setArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"}, new Object[]{out.get("visit_time"), out.get("message"), cate.get("cate_name"), out.get("appointid")}), true);
        } else super.onConnComplete(result, which, tag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit_order) {
            // The checks run in order, and the first one that fails shows a toast and sends
            // nothing.
            if (TextUtils.isEmpty(tvChooseTime.getText().toString())) {
                sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
            } else if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
            } else if (time < System.currentTimeMillis()) {
                sendMessage(null, "预约时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
            } else {
                // The image list's last item is not a picture, so size minus one files are
                // uploaded; with only that item none are sent.
                String[] key = new String[mUploadImageAdapter.getDatum().size() - 1];
                RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[mUploadImageAdapter.getDatum().size() - 1];
                for (int i = 0; i < key.length; i++)
                    params[i] = new RequestFileParams.FileParams(mUploadImageAdapter.getItem(i).toString(), RequestFileParams.DEFAULT_SIZE_KBS);
                // Every file goes under the same "file[]" field, so the server receives them as
                // one array.
                for (int i = 0; i < key.length; i++) key[i] = "file[]";
                // visit_time is parsed from the displayed text with the pattern "yyyy-MM-dd
                // HH:mm". Flag 1 routes the reply to the success branch of onConnComplete.
                openUrl(Cons.URL.BASE + "/service/housekeep/appoint", new RequestParams(new String[]{"sess_id", "cateid", "contact_name", "mobile", "address", "message", "visit_time"}, new String[]{getSessId(), map.get("s_cateid").toString(), consigneename, phone, tvAddress.getText().toString(), etIndividual.getText().toString(), String.valueOf(DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm"))}), new RequestFileParams(key, params), 1);
            }
        } else {
            // Every other click is handled by the parent form.
            super.onClick(v);
        }
    }
}

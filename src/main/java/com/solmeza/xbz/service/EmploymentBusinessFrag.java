/*
 * Reuses the CommunityNotifyFrag list for employment notices. It supplies its own title,
 * empty-list text, endpoint and field names. Tapping a row opens the notice detail page inside
 * UserAgreementFrag.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.UserAgreementFrag;

import java.util.Map;

/**
 * 就业创业
 */
public class EmploymentBusinessFrag extends CommunityNotifyFrag {

    @Override
    public void initFlexibleBar() {
        setFlexTitle("就业创业");
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // Lets the parent build the empty view first, then replaces only its text.
        super.buildEmptyView();
        ((TextView)lv.getEmptyView().findViewById(R.id.text1)).setText("暂无就业服务");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/poineering/listNotify", new RequestParams(new String[]{"sess_id"},
                new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        super.onConnComplete(result, which, tag);
        // Runs after the parent's handling and fills the adapter with this endpoint's fields,
        // keyed by "poineeringid" instead of the parent's id.
        adapter.insertAll(JsonFormat.formatArray(result, "poineeringid", "title",
                "is_emergency", "notice_time", "effective_time"), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = ((Map<String, Object>) data);
        Bundle bundle = new Bundle();
        // "keys" and "values" are paired by index, so "poineeringid" at index 1 matches the row's
        // id at index 1; both arrays must keep the same order.
        bundle.putStringArray("keys", new String[]{"sess_id", "poineeringid"});
        bundle.putStringArray("values", new String[]{getSessId(), map.get("poineeringid").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(
                new String[]{"s_title", "s_url"}, new Object[]{getString(R.string.text_community_notify),
                        Cons.URL.BASE + "/service/poineering/notifydetail"
                }).appendArguments(bundle), true);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Hides the progress view on every row; the inherited binding then fills the rest.
        holder.setVisibility(R.id.tv_progress, View.INVISIBLE);
        super.convertItem(data, holder, position);
    }
}

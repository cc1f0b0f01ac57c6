/*
 * Shows the user's shop-opening applications as a pull-to-refresh list with no flexible title bar.
 * openUrl sends a GET request with the session id. onConnComplete ends the refresh and replaces
 * the list with the parsed records. convertItem formats each record's creation time, its contact
 * fields and whether it has been viewed. buildEmptyView relies on lv, which is only assigned in
 * initView, and each pull to refresh runs openUrl again.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 我的店铺申请记录
 */
public class ApplyOrderFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    protected UltimateMaterialRecyclerView lv;

    @Override
    protected void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Map<String, Object> item = (Map<String, Object>) object;
        //创建时间
        holder.setText(R.id.tv_order_time, "创建时间:" + DateFormat.formatUnixDate(Long.valueOf(item.get("create_time").toString()), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_name, item.get("linkman"));
        holder.setText(R.id.tv_mobile, item.get("mobile"));
        holder.setText(R.id.tv_mailbox, item.get("mail"));
        holder.setText(R.id.tv_mailbox, item.get("mail"));
        holder.setText(R.id.tv_address, item.get("address"));
        // Only status "1" shows the not-viewed label; every other value, including unexpected
        // ones, shows as viewed.
        if (item.get("status").equals("1")) {
            holder.setText(R.id.tv_examine, "未查看");
        } else {
            holder.setText(R.id.tv_examine, "已查看");
        }
    }


    @Override
    public void initView() {
        super.initView();
        // Keeps the framework's recycler view in a field so buildEmptyView can attach the empty
        // view to it.
        lv = getUltimateRecycler();
    }

    @Override
    public void buildEmptyView() {
        // The empty view is set and shown first, and only then is its text1 view looked up and
        // given the no-records message.
        lv.setEmptyView(R.layout.lay_simple_textview);
        lv.showEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无开店记录");
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/serviceorder/shopApply", Request.Method.GET, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String jsonStr, int id, Object... params) {
        onRefreshComplete();
        insertAllData(JsonFormat.formatArray(jsonStr, new String[]{"id", "userid", "linkman", "mail", "mobile", "address", "create_time", "status", "zone_id", "create_time"}), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_apply_order_item;
    }

    @Override
    public void initEvent(Bundle savedInstance) {
        super.initEvent(savedInstance);
        setOnRefreshListener(this);
        // Removes the list's current item decoration so rows are drawn without it.
        removeCurrentItemDecoration();
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the whole list from the server, and onConnComplete replaces the old
        // rows.
        openUrl();
    }

}

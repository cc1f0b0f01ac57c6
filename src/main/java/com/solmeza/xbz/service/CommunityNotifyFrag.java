/*
 * Lists campus notices in a pull-to-refresh recycler. A refresh calls openUrl, which posts the
 * session id to the notice list endpoint. The response is parsed into maps with five keys and
 * inserted into the adapter. Each row shows the title, an ongoing or expired badge and the notice
 * time. Tapping a row opens the detail fragment with that notice's id. The recycler and adapter
 * are fetched from the base class after its own setup and are protected for use by subclasses.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class CommunityNotifyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    protected UltimateMaterialRecyclerView lv;
    protected UltimateRecycleAdapter adapter;

    @Override
    public void initView() {
        super.initView();
        // The recycler is fetched only after super.initView has built it.
        lv = getUltimateRecycler();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The adapter is read after super.initEvent, and onConnComplete and convertItem depend on
        // it.
        adapter = getAdapter();

        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        // Inflates a simple text layout as the empty view and shows it, then sets its text1 to the
        // no-notices message.
        lv.setEmptyView(R.layout.lay_simple_textview);
        lv.showEmptyView();
        ((TextView) (lv.getEmptyView().findViewById(R.id.text1))).setText("暂无公告");
    }

    /**
     * 初始化标题
     */
    @Override
    public void initFlexibleBar() {
        setFlexTitle("校园公告");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/notify/listnotify",
                new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}), false);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Each item is one of the maps produced by formatArray in onConnComplete.
        Map<String, Object> map = (Map<String, Object>) item;



        holder.setText(R.id.tv_title, map.get("title").toString());

        // The cast needs an Integer value; any other type throws. A value of 0 gives the expired
        // text on the grey background, and any other value, such as 1, gives the ongoing text on
        // the f14e65 background.
        int status = (int) map.get("effective_time");
        if (status==0){
            holder.setText(R.id.tv_progress, getString(R.string.text_out_of_date));
            holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_999999);
        }else {
            holder.setText(R.id.tv_progress, getString(R.string.text_ing));
            holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_f14e65);
        }


        holder.setText(R.id.tv_date, map.get("notice_time").toString());

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_communitynotify_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        // The base class handles the response before the rows are inserted.
        super.onConnComplete(json, which, tag);
        // Only these five keys are extracted. convertItem reads title, effective_time and
        // notice_time, and the click handler reads noticeid.
        adapter.insertAll(JsonFormat.formatArray(json, new String[]{"noticeid", "title", "is_emergency", "notice_time", "effective_time"}), true);

    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) item;

        // The value is passed as stored under s_noticeid, and the detail screen casts it to
        // String.
        replaceFragment(new CommunityNotifyDetailFrag().setArgument(new String[]{"s_noticeid"},
                new Object[]{map.get("noticeid")}), true);

    }


}

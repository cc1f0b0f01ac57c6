/*
 * Lists the user's red packets by reusing the recommendation list screen with its own divider,
 * request, parsing and row layout. Each response row becomes a map of fixed keys. convertItem
 * fills a card from that map and colours it to show whether the packet is still usable.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

import java.util.Map;

/**
 * 我的红包
 */
public class MyRedPicketFrag extends NewRecommendations
{
    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        super.initEvent(savedInstanceState);
        // Removes the divider that super.initEvent installed before adding this screen's own, so
        // two decorations never stack; this must stay after the super call.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        lv.addItemDecoration(new CustomItemDecoration(getActivity(), 1, 0));
        // Passes null as the item click listener, replacing the handling set up by the parent, so
        // rows are display-only.
        setOnItemClickListener(null);
    }
    
    @Override
    public void openUrl()
    {
        openUrl(Cons.URL.BASE + "/user/userclub/bonusIndex", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }
    
    @Override
    public void initFlexibleBar()
    {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_red_picket);
    }
    
    @Override
    public void buildEmptyView()
    {
        super.buildEmptyView();
        ((TextView)lv.getEmptyView().findViewById(R.id.text1)).setText("您还没有红包哦!");
    }
    
    @Override
    public void onConnComplete(String result, int which, Object[] tag)
    {
        // Stops the refresh indicator before the data is inserted, so an empty or failed parse
        // still ends the spinner.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "userid", "bonus_id", "bonus_money", "status", "bonus_name", "bonus_classify", "bonus_type", "shop_id", "money_limit", "send_type", "end_time", "shop_name"}), true);
    }
    
    @Override
    public int getItemViewRes()
    {
        return R.layout.lay_my_red_picket_item;
    }
    
    @Override
    public void convertItem(final Object item, UltimateRecycleHolder holder, int position)
    {
        Map<String, Object> map = (Map<String, Object>)item;
        holder.setText(R.id.tv_money, map.get("bonus_money"));
        // end_time is read as Unix seconds, the same unit the expiry check below multiplies by
        // 1000, and shown as yyyy-MM-dd.
        holder.setText(R.id.tv_date, getString(R.string.text_f_period_of_validity, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("end_time"))), "yyyy-MM-dd")));
        holder.setText(R.id.tv_cate, map.get("bonus_name"));
        // A bonus_type of "all" gets the general-use text; any other type shows the spending
        // threshold money_limit together with the face value bonus_money.
        if (map.get("bonus_type").equals("all"))
            holder.setText(R.id.tv_describe, getString(R.string.text_all_general));
        else
            holder.setText(R.id.tv_describe, getString(R.string.text_f_with_how_many_is_worth_much, map.get("money_limit"), map.get("bonus_money")));
        
        // A packet counts as usable only when status is "0" and it has not expired; end_time is in
        // seconds, so end_time 100 becomes 100000 ms before the comparison with the current time.
        if (map.get("status").toString().equals("0") && Long.valueOf(map.get("end_time").toString()) * 1000 > System.currentTimeMillis())
        {
            // Usable packets get the red filled card and a yellow icon.
            holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_stroke_c9c9c9_1_corner_6_solid_ff0000);
            holder.setTextColor(R.id.tv_ic_red_picket, getResources().getColor(R.color.c_ffd200));
        }
        else
        {
            // Used or expired packets get a grey card and a white icon.
            holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_corner_6_solid_c9c9c9);
            holder.setTextColor(R.id.tv_ic_red_picket, getResources().getColor(android.R.color.white));
        }
    }
}

/*
 * Lists work-study notices in CommunityNotifyFrag's list. Only the title, request URL and
 * empty-state text are changed here, and a tapped notice opens in HardWorkFrag.
 */
package com.solmeza.xbz.service;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 勤工俭学 
 * 
 */
public class HardworkingFrag extends CommunityNotifyFrag
{

    @Override
    public void initFlexibleBar()
    {
        setFlexTitle("勤工俭学");
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView()
    {
        // The empty view is set and shown before its text is changed, because text1 exists only
        // after the layout is inflated.
        lv.setEmptyView(R.layout.lay_simple_textview);
        lv.showEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无数据");
    }

    @Override
    public void openUrl()
    {
        openUrl(Cons.URL.BASE + "/service/studentdo/listNotify",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type)
    {
        Map<String, Object> map = (Map<String, Object>) data;
        // Only the notice id is passed on, and HardWorkFrag fetches the detail itself.
        replaceFragment(new HardWorkFrag().setArgument(new String[]{"s_noticeid"},
                new Object[]{map.get("noticeid")}), true);
    }

}

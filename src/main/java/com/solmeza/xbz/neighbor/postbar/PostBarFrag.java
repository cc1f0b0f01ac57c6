/*
 * Shows a sticky-header list of forums fetched from the server, with joined forums grouped ahead
 * of recommended ones. A list request posts the session id, and its response is flattened into one
 * list in which each row carries an attention flag and a header caption. The flag serves as the
 * header id for grouping and decides whether a row shows a join button. Tapping that button sends
 * a join request tagged 1, whose completion reloads the list. Tapping a row opens the forum detail
 * screen, and returning from it also reloads.
 */
package com.solmeza.xbz.neighbor.postbar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.SocialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostBarFrag extends UltimateStickyHeaderListFrag implements
        AdapterView.OnItemClickListener, OnRefreshListener
{

    @Override
    public void buildEmptyView()
    {
        // This view replaces the list when there is no data to show.
        setEmptyView(R.layout.lay_simple_textview);
        ((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无贴吧信息");
    }

    @Override
    public int getHeaderItemViewRes()
    {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public boolean getFlexibleVisibility()
    {
        return false;
    }

    @Override
    public void openUrl()
    {
        // Loads the list with only the session id. Any completion whose which is not 1 is parsed
        // as this list in the default branch of onConnComplete.
        openUrl(Cons.URL.BASE + "/sns/forum/getForum", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void initFlexibleBar()
    {
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag)
    {
        switch (which)
        {
            case 1:
                // joining a forum finished, reload the list
                openUrl();
                break;
            default:
                // Ends the pull-to-refresh state before parsing, so the indicator stops even if
                // both groups turn out empty.
                onRefreshComplete();
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"my_forum", "recommend_forum"});
                List<Map<String, Object>> data = new ArrayList<>();
                List<Map<String, Object>> myForum = JsonFormat.formatArray(map.get("my_forum"),
                        new String[]{"forumid", "title", "create_time", "total_number", "today_number", "add_number", "image"});
                // A missing or empty group adds no rows, so its header never appears.
                if (!UltimateUtils.isListEmpty(myForum))
                {
                    for (Map<String, Object> myFItem : myForum)
                    {
                        // The caption includes the group size. For example, with three joined
                        // forums each of the three rows gets the same caption built with 3, since
                        // convertHeaderItem reads the caption from row data.
                        myFItem.put("headerName", getString(R.string.text_f_join, myForum.size()));
                        // Marks the row as joined: 1 becomes its header id and hides its join
                        // button.
                        myFItem.put("attention", 1);
                        data.add(myFItem);
                    }
                }
                List<Map<String, Object>> recommendForum = JsonFormat.formatArray(map.get("recommend_forum"),
                        new String[]{"forumid", "title", "create_time", "total_number", "today_number", "add_number", "image"});
                if (!UltimateUtils.isListEmpty(recommendForum))
                {
                    for (Map<String, Object> recommendItem : recommendForum)
                    {
                        recommendItem.put("headerName", getString(R.string.text_recommend_post_bar));
                        // 0 groups these rows under a second header and keeps their join button
                        // visible.
                        recommendItem.put("attention", 0);
                        data.add(recommendItem);
                    }
                }
                // Joined rows are added before recommended ones, so rows sharing a header id stay
                // next to each other.
                insertAllData(data, true);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which)
    {
        // Requests tagged 1, which are joins, always show the window. Other requests defer to the
        // base class.
        return which == 1 || super.isShowWindow(which);
    }

    @Override
    public int getItemViewRes()
    {
        return R.layout.lay_post_bar_child;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // PostBarInfoFrag.REQUEST_CODE matches the detail screen opened in onItemClick; coming back reloads in
        // case the user joined there.
        if (requestCode == PostBarInfoFrag.REQUEST_CODE) openUrl();
    }

    @Override
    protected long genHeaderId(Object data, int position)
    {
        // Reads back the Integer stored at parse time as text and converts it to a number, giving
        // 1 for joined and 0 for recommended.
        return Integer.valueOf(((Map) data).get("attention").toString());
    }

    @Override
    protected void convertItem(Object data, final Holder holder, int position)
    {
        Compatible.compatSize(holder.getView(R.id.iv_post), 130);
        // Rows are the maps built in onConnComplete, so every key read below was set by
        // JsonFormat.formatArray or by the parse loop.
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_post_name, map.get("title"));
        holder.setText(R.id.tv_member, getString(R.string.text_f_member_num, map.get("add_number")));
        holder.setText(R.id.tv_topic, getString(R.string.text_f_topic, map.get("today_number")));
        holder.setImageViewByAddress(map.get("image"), R.id.iv_post, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // The cast holds because the parse loops store attention as an Integer. INVISIBLE keeps
        // the button's space, so both kinds of row share one layout.
        if (((Integer) map.get("attention")) == 1) holder.setVisibility(R.id.tv_attention, View.INVISIBLE);
        else
        {
            // The visibility is set again here because row views can be reused, and one hidden for
            // a joined forum would otherwise stay hidden.
            holder.setVisibility(R.id.tv_attention, View.VISIBLE);
            holder.getView(R.id.tv_attention).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sending with tag 1 routes the reply to the reload case and makes
                    // isShowWindow return true.
                    openUrl(Cons.URL.BASE + "/sns/forum/addForum", new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), map.get("forumid").toString()}), 1);
                }
            });
        }
    }

    @Override
    protected void convertHeaderItem(Object data, Holder holder, int position)
    {
        holder.setText(R.id.tv_post_status, ((Map) data).get("headerName"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Each extra is sent as a string, with the attention flag included. The launch goes
        // through the parent fragment, which must be an UltimateFragment for the cast to succeed.
        Map<String, Object> child = (Map<String, Object>) parent.getItemAtPosition(position);
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id", "s_name", "s_attention"},
                new Object[]{"key_ultimate_frag_jump", PostBarInfoFrag.class, child.get("forumid").toString(), child.get("title").toString(), child.get("attention").toString()},
                PostBarInfoFrag.REQUEST_CODE);
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh reruns the same list request. The response clears the refresh state in
        // onConnComplete.
        openUrl();
    }
}

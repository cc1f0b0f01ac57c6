/*
 * Shows one community event fetched from /sns/event/eventDetail, using the session id and the
 * "s_id" argument as the event id. The status view doubles as a register or cancel button: onClick
 * picks the request from isJoin and tags register with flag 1 and cancel with flag 2.
 * onConnComplete handles those flags by reloading the details and flipping isJoin. Any other
 * result is parsed as the detail JSON, which fills the text fields, sets isJoin from is_join,
 * decides the button's state, and fills a grid with participants' photos.
 */
package com.solmeza.xbz.neighbor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

public class ActivityDetailsFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Set from is_join on each detail load and flipped after each register or cancel reply.
     */
    private boolean isJoin;

    @Override
    public int setContentView() {
        return R.layout.lay_activity_detail;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("活动详情");
        super.initEvent(savedInstanceState);
        // The status view is the only click target, so onClick needs no id check.
        setOnClick(this, R.id.tv_status);
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        // Register succeeded: reload the details so the counts refresh, and switch the label to
        // cancel at once; the reload then rewrites the label from is_join.
        if (flag == 1) {//报名
            openUrl();
            setText(R.id.tv_status, "取消报名");
            isJoin = true;
        } else if (flag == 2) {
            openUrl();
            setText(R.id.tv_status, "报名");
            isJoin = false;
        } else {
            Map<String, Object> map = JsonFormat.formatJson(result, "eventDetail", "join_people");
            // The eventDetail value is parsed again into a map of the listed fields; content is
            // itself nested JSON and is handled further down.
            Map<String, Object> eventDetail = JsonFormat.formatJson(map.get("eventDetail"), "is_join", "eventid", "userid", "title", "address", "content"
                    , "person_limit", "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "by_me", "person_limit");
            setText(R.id.tv_project_name, eventDetail.get("title"));
            setText(R.id.tv_company, eventDetail.get("nickname"));
            setText(R.id.tv_address, eventDetail.get("address"));
            setText(R.id.tv_name_num, eventDetail.get("attend_count") + "人");
            // start_time and end_time are Unix seconds. Going through String.valueOf lets
            // Long.valueOf parse them whatever boxed type the JSON map returned.
            setText(R.id.tv_show_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("start_time"))), "yyyy年MM月dd日 HH:mm"));
            setText(R.id.tv_organization, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("end_time"))), "yyyy年MM月dd日 HH:mm"));
            // The (int) cast needs is_join to be an Integer, otherwise it throws
            // ClassCastException; 1 means joined.
            isJoin = ((int) eventDetail.get("is_join") == 1);
            setText(R.id.tv_status, (isJoin ? "取消报名" : "报名"));

            // 结束时间
            if (Long.valueOf(eventDetail.get("end_time").toString()) * 1000 < System.currentTimeMillis()) {
                setText(R.id.tv_status, "已结束");
                setEnable(R.id.tv_status, false);
            }
            // 截止时间
            else if (Long.valueOf(eventDetail.get("deadline").toString()) * 1000 < System.currentTimeMillis()) {
                setText(R.id.tv_status, "报名截止");
                setEnable(R.id.tv_status, false);
            }
            // 我发布的
            else if (eventDetail.get("by_me").equals(1)) {
                setViewVisible(R.id.tv_status, View.GONE);
            }
            // 正常
            else {
                // Only this branch makes the button visible; the ended and deadline branches
                // disable it but leave it shown.
                setViewVisible(R.id.tv_status, View.VISIBLE);
            }

            // Only the "text" part of the content JSON is displayed.
            setText(R.id.tv_content, JsonFormat.formatJson(eventDetail.get("content"), "text", "images").get("text"));
            GridView gv = (GridView) findViewById(R.id.gv);
            // Each participant becomes a map; the adapter reads only "photo".
            List<Map<String, Object>> face = JsonFormat.formatArray(map.get("join_people"), "nickname", "photo", "age", "sex", "mobile");
            gv.setAdapter(new ImagePortraitAdapter(getActivity(), face, R.layout.lay_simple_round_imageview));
            ((ScrollView) getContentView()).smoothScrollTo(0, 0);
        }
    }


    @Override
    public boolean isShowWindow(int flag) {
        // Returns true for the register and cancel requests and leaves other flags to the base
        // class.
        if (flag == 1 || flag == 2)
            return true;
        return super.isShowWindow(flag);
    }

    @Override
    public void openUrl() {
        // Also called after each register or cancel reply to refresh the page.
        openUrl(Cons.URL.BASE + "/sns/event/eventDetail"
                , new RequestParams(new String[]{"sess_id", "eventid"}
                        , new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void onClick(View v) {
        if (isJoin) {
            openUrl(Cons.URL.BASE + "/sns/event/cancel"
                    , new RequestParams(new String[]{"sess_id", "eventid"}
                            , new String[]{getSessId(), getArguments().getString("s_id")}), 2);
        } else {
            openUrl(Cons.URL.BASE + "/sns/event/register"
                    , new RequestParams(new String[]{"sess_id", "eventid"}
                            , new String[]{getSessId(), getArguments().getString("s_id")}), 1);
        }
    }


    /**
     * Each participant cell is a square sized through Compatible.compatSize with 136, showing the
     * photo loaded from its HTTP address.
     */
    private class ImagePortraitAdapter extends CommonAdapter {

        public ImagePortraitAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) data;
            Compatible.compatSize(holder.getContentView(), 136);

            holder.setImageViewByAddress(map.get("photo"), (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }
}

/*
 * Shows a pull-to-refresh list of neighbourhood events and lets the user sign up, cancel a
 * sign-up, open an event or start publishing one. openUrl posts the session id to the event index,
 * and onConnComplete feeds the parsed rows to the adapter, where convertItem works out each row's
 * status and action button from its start, end and deadline times. The sign-up and cancel
 * listeners post with which codes 1 and 2. onConnComplete matches on those codes to toast and then
 * reload the whole list. The floating button and onRightClickListener open the release flow, and
 * onActivityResult refreshes the list when that flow returns RESULT_OK.
 */
package com.solmeza.xbz.neighbor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.SocialActivity;

import java.util.Map;

/**
 * @类名: ActivityFrag
 * @描述:  活动列表
 */
public class ActivityFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener {

    @Override
    public View setCustomContentView() {
        // The root is a vertical LinearLayout so other views can be stacked with the list; the
        // list gets height 0 and weight 1 so it fills whatever vertical space is left.
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(lv);
        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_dynamic_floating);
        // The floating button takes the same path as onRightClickListener, so both open the
        // release screen.
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClickListener();
            }
        });
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown before its two TextViews are looked up and given the
        // "no activities" text and icon glyph.
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        View emptyView = getEmptyView();
        TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
        TextView tvText = (TextView) emptyView.findViewById(R.id.text1);
        tvText.setText(R.string.text_no_any_activities);
        tvIc.setText(R.string.text_ic_coffee);
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public void openUrl() {
        // Loads the full event list for the current session; its response reaches onConnComplete
        // with a which value other than 1 or 2.
        openUrl(Cons.URL.BASE + "/sns/event/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);

    }

    @Override
    public void onRightClickListener() {
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", ActivityReleaseFrag.class}, ActivityReleaseFrag.REQUEST_CODE);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Sign-up (1) and cancel (2) responses carry no list data, so each reloads the list to
        // pick up the new is_join and attend_count values.
        if (which == 1) {
            sendMessage(null, getString(R.string.text_sign_up_success), null, MessageHandler.WHAT_TOAST);
            openUrl();
        } else if (which == 2) {
            sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
            openUrl();
        } else {
            // Any other which value is taken as the list response: the refresh indicator is
            // stopped and the JSON array is reduced to the listed keys before insertAllData.
            onRefreshComplete();
            insertAllData(JsonFormat.formatArray(result, new String[]{"eventid", "userid", "title", "address", "content", "person_limit", "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "is_join", "by_me"}), true);

        }
    }
    @Override
    public boolean isShowWindow(int which) {
        // Sign-up requests (which 1) always return true here; every other request, including
        // cancel, defers to the parent class.
        return which == 1 || super.isShowWindow(which);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_activity_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        // Each row's data is the map built in onConnComplete; its eventid is passed as s_id so
        // SocialActivity can open ActivityDetailsFrag. Request code 0 matches no case in
        // onActivityResult.
        Map<String, Object> map = (Map<String, Object>) data;
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"}, new Object[]{"key_ultimate_frag_jump", ActivityDetailsFrag.class, map.get("eventid").toString()}, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK carrying ActivityReleaseFrag.REQUEST_CODE (112) triggers a refresh;
        // other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ActivityReleaseFrag.REQUEST_CODE:
                    autoRefresh();
                    break;
            }
        }
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        // The image is scaled to a 390×456 design size and the status label to a 200 width.
        Compatible.compatSize(holder.getView(R.id.iv_img), 390, 456);
        Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_activity_name, map.get("title"));
        holder.setText(R.id.tv_by, getString(R.string.text_f_by, UltimateUtils.getString(map.get("nickname"))));
        // start_time, end_time and deadline arrive as Unix seconds; each is parsed from its string
        // form and shown as MM-dd HH:mm.
        holder.setText(R.id.tv_date, getString(R.string.text_f_date_between, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("start_time"))), "MM-dd HH:mm"), DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("end_time"))), "MM-dd HH:mm")));
        holder.setText(R.id.tv_sign_up, getString(R.string.text_f_registration_forms_must, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("deadline"))), "MM-dd HH:mm")));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_people, map.get("attend_count")));
        // The image address is the images entry of the JSON held in the content field, loaded over
        // HTTP as a T_300 thumbnail.
        holder.setImageViewByAddress(JsonFormat.formatJson(map.get("content"), new String[]{"images"}).get("images"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // The times are multiplied by 1000 to get milliseconds, so they can be compared with
        // System.currentTimeMillis.
        long startTime = Long.valueOf(map.get("start_time").toString()) * 1000;
        long endTime = Long.valueOf(map.get("end_time").toString()) * 1000;
        long deadLine = Long.valueOf(map.get("deadline").toString()) * 1000;
        long curTime = System.currentTimeMillis();
        // 根据当前时间与活动开始、结束、报名截止时间设置状态和报名按钮
        holder.getView(R.id.tv_status_action).setOnClickListener(null);
        // The click listener was cleared just above, because holders are reused across rows. This
        // branch covers a running event whose sign-up is still open. For example, start=1000s,
        // end=5000s, deadline=3000s and now=2000s all land here.
        if (curTime > startTime && curTime < endTime && curTime < deadLine) {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
            // A user who has not joined gets a sign-up button bound to this row's eventid.
            if (map.get("is_join").equals(0)) {
                holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(map.get("eventid").toString()));
            } else if(!map.get("by_me").equals(1)){
                holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new UnSignUpClickListener(map.get("eventid").toString()));
            }

        } else if (curTime > endTime) {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_c9c9c9);
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setText(R.id.tv_status, getString(R.string.text_has_end));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_888888));
        } else if (curTime < startTime) {
            holder.setText(R.id.tv_status, getString(R.string.text_unstart));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fe0000));
            // The deadline has passed before the start, so the button shows "registration closed"
            // and has no listener.
            if (curTime > deadLine) {
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_343434_1px_corner_2_soild_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_343434));
                holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            } else {
                // Sign-up is still open, so the join and cancel rules match the running-event
                // branch above.
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
                holder.setTextColor(R.id.tv_status_action, Color.WHITE);
                if (map.get("is_join").equals(0)) {
                    holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(map.get("eventid").toString()));
                } else if(!map.get("by_me").equals(1)){
                    holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new UnSignUpClickListener(map.get("eventid").toString()));
                }
            }
        } else if (curTime >= deadLine && curTime > startTime && curTime < endTime) {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_999999);
            holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
        } else {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_c9c9c9_1_corner_2_soild_white);
            holder.setText(R.id.tv_status, getString(R.string.text_end_of_registration));
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_343434));
        }

    }


    /**
     * Holds one event id and posts a sign-up for it; the reply comes back to onConnComplete as
     * which 1.
     */
    private class SignUpClickListener implements android.view.View.OnClickListener {
        private final String mEventId;

        public SignUpClickListener(String eventId) {
            mEventId = eventId;
        }

        @Override
        public void onClick(View v) {
            openUrl(Cons.URL.BASE + "/sns/event/register", new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), mEventId}), 1);
        }
    }

    /**
     * Holds one event id and posts a sign-up cancel for it; the reply comes back to onConnComplete
     * as which 2.
     */
    private class UnSignUpClickListener implements android.view.View.OnClickListener {
        private final String mEventId;

        public UnSignUpClickListener(String eventId) {
            mEventId = eventId;
        }

        @Override
        public void onClick(View v) {
            openUrl(Cons.URL.BASE + "/sns/event/cancel", new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), mEventId}), 2);
        }
    }
}

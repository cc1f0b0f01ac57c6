/*
 * Reuses the friend list to pick friends to invite into the group named by the s_group_id
 * argument. openUrl loads the candidates, and the default branch of onConnComplete sorts them and
 * puts them in the list. Tapping a row toggles it in inviteMap, which is keyed by list position,
 * and adds or removes that friend's avatar in a scrollable header strip. The confirm text shows
 * the selection count and is enabled while the selection is non-empty. Confirming posts the
 * selected mobiles to the join endpoint with code 1, and on success the screen sets result 19 with
 * RESULT_OK, which the group info screen listens for.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInviteFriendsFrag extends ChatFriendsListFrag implements View.OnClickListener {
    /**
     * Maps a list position to that friend's mobile. Its size drives the count on the confirm text.
     */
    private Map<Integer, Object> inviteMap;
    /**
     * Caches one avatar view per position, so selecting a row again reuses its view instead of
     * inflating a new one. Entries are only detached from the strip, never removed from this map.
     */
    private Map<Integer, ImageView> headerImageMap;
    private LinearLayout headerImageGroup;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_invite_friends);
        setFlexRightText("确定");
        // Confirm stays disabled until the first friend is picked.
        setFlexRightTextEnable(false);
        getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        inviteMap = new HashMap<>();
        headerImageMap = new HashMap<>();
    }

    @Override
    public boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // The header is a horizontal scroller, with its scrollbar hidden, around a row of the
        // selected friends' avatars.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        headerImageGroup = new LinearLayout(getActivity());
        headerImageGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerImageGroup.setLayoutParams(layoutParams);
        headerImageGroup.setGravity(Gravity.CENTER_VERTICAL);
        horizontalScrollView.addView(headerImageGroup);

        // Pull-to-refresh is turned off.
        setRefreshEnable(false);

        addParallaxHeaderView(horizontalScrollView);
        setOnItemLongClickListener(null);
    }

    @Override
    public void openUrl() {
        // The group id comes from the s_group_id argument. The reply arrives without code 1, so
        // the else branch handles it.
        openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/inviteUserlist",
                new RequestParams(new String[]{"sess_id", "groupid"}, new String[]{getSessId(), (String) getArgument("s_group_id").get("s_group_id")}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        if (which == 1) {
            sendMessage(null, getString(R.string.text_invite_friends_success), null, MessageHandler.WHAT_TOAST);
            // Reports code 19 with RESULT_OK to the caller so it can reload.
            setResult(19, Activity.RESULT_OK, null);
        } else {
            onRefreshComplete();
            List<Map<String, Object>> friends = JsonFormat.formatArray(result, "userid", "mobile", "photo", "nickname", "signature");
            // Sorts the candidates before they go into the list.
            comparatorList(friends);
            insertAllData(friends, true);
        }
    }

    @Override
    public void onRightClickListener() {
        // Joins the selected mobiles and drops the trailing comma. For example, two picks m1 and
        // m2 give "m1,m2," and then "m1,m2". The order is the HashMap's order, not the order of
        // selection.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Object> entry : inviteMap.entrySet())
            sb.append(entry.getValue()).append(",");
        sb.deleteCharAt(sb.length() - 1);
        openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/joinGroup",
                new RequestParams(new String[]{"sess_id", "groupid", "mobile"}, new String[]{getSessId(), getArguments().getString("s_group_id"), sb.toString()}), 1);
    }

    @Override
    public boolean isShowWindow(int which) {
        // The join request (code 1) shows the window; other codes are left to the superclass.
        return which == 1 || super.isShowWindow(which);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map map = (Map) data;
        TextView tv = (TextView) view.findViewById(R.id.tv_ic);
        // Tracks selection by position. A missing entry means the row is picked now; an existing
        // entry means it is unpicked.
        if (inviteMap.get(position) == null) {
            inviteMap.put(position, map.get("mobile"));
            tv.setText(R.string.text_ic_big_tick);
            tv.setTextColor(getResources().getColor(R.color.c_18b4ed));
            setFlexRightTextEnable(true);
            // With three picks the text reads 确定(3).
            setFlexRightText("确定" + "(" + inviteMap.size() + ")");
            addImage(map, position);
        } else {
            inviteMap.remove(position);
            tv.setText(R.string.text_ic_hollow_circle);
            tv.setTextColor(getResources().getColor(R.color.c_999999));
            // When the last pick is removed, confirm is disabled and its plain label restored.
            if (inviteMap.size() <= 0) {
                setFlexRightTextEnable(false);
                setFlexRightText("确定");
            } else {
                setFlexRightText("确定" + "(" + inviteMap.size() + ")");
            }
            removeImage(position);
        }
    }

    private void addImage(Map map, int position) {
        // Reuses the cached view, so its image, padding and click handler are set up only once per
        // position.
        ImageView iv = headerImageMap.get(position);
        if (iv == null) {
            iv = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_round_imageview, null);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Compatible.compatSize(iv, 160);
            iv.setPadding((int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(5));
            UltimateImageLoaderHelper.loadImage(map.get("photo"), iv, UltimateImageLoaderHelper.LoadType.HTTP);
            // The tag holds the list position, which onClick reads back to know which pick to
            // remove.
            iv.setTag(position);
            setOnClick(this, iv);
            headerImageMap.put(position, iv);
        }
        // The avatar is appended to the end of the strip, so the strip follows the order of
        // picking.
        headerImageGroup.addView(iv);
    }

    private void removeImage(int position) {
        // Detaches the avatar and drops the pick, then refreshes the list so convertItem redraws
        // the tick marks from inviteMap.
        headerImageGroup.removeView(headerImageMap.get(position));
        inviteMap.remove(position);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        removeImage((Integer) v.getTag());
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        super.convertItem(item, holder, position);
        holder.setImageViewByAddress(((Map) item).get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setVisibility(R.id.tv_ic, View.VISIBLE);
        // Each bind re-syncs the confirm button's enabled state with whether inviteMap is empty.
        if (UltimateUtils.isMapEmpty(inviteMap))
            setFlexRightTextEnable(false);
        else setFlexRightTextEnable(true);
        // The tick or hollow circle is derived from inviteMap for this position, so recycled rows
        // show the right mark.
        if (inviteMap.get(position) == null) {
            holder.setTextColor(R.id.tv_ic, getResources().getColor(R.color.c_999999));
            holder.setText(R.id.tv_ic, getString(R.string.text_ic_hollow_circle));
        } else {
            holder.setTextColor(R.id.tv_ic, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_ic, getString(R.string.text_ic_big_tick));
        }
    }
}

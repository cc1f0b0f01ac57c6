/*
 * Shows one chat group's details and handles the actions on it. refreshData fetches the group
 * info, and the default branch of onConnComplete fills the views and the four-photo grid from that
 * reply. The same callback handles code 1 (a report success toast) and code 2 (after dissolving or
 * leaving the group, it toasts and closes the screen). The b_browse and b_look arguments choose
 * the mode: browse shows only the apply button, which sends a join request through onBackground;
 * look hides lin_temp; otherwise the settings menu and send-message rows are active. Child screens
 * are started with request code 19, and an OK result for that code reloads the info. mIsLord comes
 * from the reply and decides whether the menu, the confirm dialog and the endpoint dissolve the
 * group or leave it.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;
import com.solmeza.xbz.neighbor.dynamic.ReportFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群组信息
 *
 */
public class ChatGroupMgr extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, IOSListDialog.OnIOSItemClickListener {

    /**
     * 是否是群主
     */
    private int mIsLord = -1;
    /**
     * 群组头像
     */
    private String mGroupPhoto;
    /**
     * 举报ID
     */
    private String mId;
    /**
     * Holds at most four member photo addresses for the grid.
     */
    private SimpleImageAdapter adapter;
    private String groupId;
    private String groupName;

    @Override
    public int setContentView() {
        return R.layout.lay_chat_group_mgr;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // b_browse and b_look are unboxed to boolean below, so a caller must supply both keys.
        Map<String, Object> argument = getArgument("s_group_id", "s_group_name", "b_browse", "b_look");
        setOnFlexibleClickListener();
        // groupName is kept in a field because the invite screen and the chat screen reuse it.
        setFlexTitle(groupName = (String) argument.get("s_group_name"));
        groupId = (String) argument.get("s_group_id");

        GridView gv = (GridView) findViewById(R.id.gv);
        adapter = new SimpleImageAdapter(getActivity(), new ArrayList<>(), R.layout.lay_simple_round_imageview);
        gv.setAdapter(adapter);
        gv.setClickable(true);

        mCompatible.compatSize(R.id.iv_portrait, 86);

        // Browse takes priority over look; when both are false, the settings and send-message rows
        // become clickable.
        if ((boolean) argument.get("b_browse")) {
            setViewVisible(new int[]{R.id.lin_equipment, R.id.lin_send_msg, R.id.tv_apply}, new int[]{View.GONE, View.GONE, View.VISIBLE});
            setOnClick(this, R.id.tv_apply);
        } else if ((boolean) argument.get("b_look")) {
            setViewVisible(new int[]{R.id.lin_temp}, new int[]{View.GONE});
        } else {
            setOnClick(this, R.id.lin_equipment, R.id.lin_send_msg);
        }

        // These rows respond in every mode.
        setOnClick(this, R.id.tv_member, R.id.lin_invite_members, R.id.lin_lord, R.id.lin_introduce, R.id.tv_introduce);

        // The first load. Later loads come from onActivityResult.
        refreshData();
    }

    private void refreshData() {
        // This call passes no request code, unlike the dissolve and exit call, which uses 2, so
        // the default branch of onConnComplete parses its reply.
        openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/getGroupinfo",
                new RequestParams(new String[]{"sess_id", "groupid"}, new String[]{getSessId(), groupId}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                sendMessage(null, getString(R.string.text_report_success), null, MessageHandler.WHAT_TOAST);
                break;
            case 2:
                // mIsLord is read when the reply arrives, so the toast matches the action that was
                // chosen.
                sendMessage(null, mIsLord == 1 ? getString(R.string.text_have_dissolve_that_group) : getString(R.string.text_have_exit_that_group), null, MessageHandler.WHAT_TOAST);
                finish();
                break;
            default:
                // The key names must match the reply's JSON exactly, including menbers.
                Map<String, Object> map = JsonFormat.formatJson(result, "groupid", "id", "describe", "userid", "create_time", "menbers", "count", "is_master", "photo");
                List<Map<String, Object>> members = JsonFormat.formatArray(map.get("menbers"), "nickname", "userid", "mobile", "photo", "signature", "by_me");
                // is_master must parse as an int for this cast.
                mIsLord = (int) map.get("is_master");
                mGroupPhoto = "" + map.get("photo");
                mId = "" + map.get("id");

                String url = null, name = null;
                int size = 0;
                // Limits the grid to four portraits. For example, 7 members give 4 portraits and 2
                // members give 2.
                if (members.size() >= 4) size = 4;
                else size = members.size();
                List portraits = new ArrayList();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> member = members.get(i);
                    // The name and photo come from the member whose by_me is 1, but only among the
                    // first four. If none of them has that flag, both stay null.
                    if ((int) member.get("by_me") == 1) {
                        url = (String) member.get("photo");
                        name = (String) member.get("nickname");
                    }
                    portraits.add(member.get("photo"));
                }
                adapter.addAllDatum(portraits, true);
                setText(new int[]{R.id.tv_group_no, R.id.tv_num, R.id.tv_group_lord_name, R.id.tv_introduce, R.id.tv_time},
                        new Object[]{map.get("id"), map.get("count"), name, map.get("describe"), DateFormat.formatUnixDate(isEmpty(map.get("create_time")) ? 0 : Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd")});
                UltimateImageLoaderHelper.loadImage(url, (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Request code 3 also shows the window; every other code is left to the superclass.
        return which == 3 || super.isShowWindow(which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every child screen here uses request code 19, so an OK result from any of them
            // reloads the group info.
            case R.id.tv_member:
            case R.id.gv:   // 成员列表
                startFragmentForResult(new ChatGroupMemberFrag()
                        .setArgument(new String[]{"s_group_id"}, new Object[]{groupId}), 19);
                break;

            case R.id.lin_invite_members:   // 邀请成员
                startFragmentForResult(new ChatInviteFriendsFrag()
                        .setArgument(new String[]{"s_group_id", "s_group_name"}, new Object[]{groupId, groupName}), 19);
                break;

            case R.id.lin_introduce:
                startFragmentForResult(new ChatGroupIntroduceFrag()
                        .setArgument(new String[]{"s_group_id", "s_text"}, new Object[]{groupId, getTextViewText(R.id.tv_introduce)}), 19);
                break;

            // Toggles the description text. If it is cut off with an ellipsis, it expands to
            // unlimited lines; otherwise it collapses to four lines ending in an ellipsis.
            case R.id.tv_introduce:
                TextView tv = (TextView) v;
                if (tv.getEllipsize() == TextUtils.TruncateAt.END) {
                    tv.setMaxLines(Integer.MAX_VALUE);
                    tv.setEllipsize(null);
                } else {
                    tv.setMaxLines(4);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;

            case R.id.tv_apply:
                run(0);
                break;

            case R.id.lin_send_msg:
                // This screen is popped before the group chat opens. The chat gets the group name
                // as its title, the group id as the receiver and the group photo.
                popBackStack();
                startActivity(ChatActivity.class,
                        new String[]{"s_title", "i_chatType", "s_receiver", "s_receiver_photo"},
                        new Object[]{groupName, ChatActivity.CHATTYPE_GROUP, groupId, mGroupPhoto}, false);
                break;

            // 设备
            case R.id.lin_equipment:
                // The menu is offered only after the info reply has set mIsLord. Item 0 reports
                // the group; item 1 dissolves or leaves it, and its label depends on mIsLord.
                if (mIsLord != -1)
                    showDialog(2, new IOSListDialog(getActivity())
                            .addListItem(getString(R.string.text_report), 0)
                            .addListItem(mIsLord == 1 ? getString(R.string.text_dissolve_this_group) : getString(R.string.text_exit_this_group), 0)
                            .setOnIOSItemClickListener(this)
                            .setTag("equipment"));
                break;
        }
    }

    @Override
    public void onBackground(int which, Object... tag) {
        try {
            // If the apply call throws, the catch skips saving the local record and shows the
            // failure toast. onBackground ignores which and tag.
            EMGroupManager.getInstance().applyJoinToGroup(groupId, "求加入");
            //保存InviteMessage对象到db
            InviteMessage inviteMsg = new InviteMessage();
            // Stores an APPLY record locally, with the current account taken from the user_info
            // preference as the sender.
            inviteMsg.setStatus(InviteMessage.InviteMesageStatus.APPLY);
            inviteMsg.setReason("求加入");
            inviteMsg.setFrom(getPreference("user_info", "s_account").get("s_account").toString());
            inviteMsg.setGroupName(groupName);
            inviteMsg.setTime(System.currentTimeMillis());
            inviteMsg.setGroupId(groupId);
            new InviteMessageDao(getActivity()).saveMessage(inviteMsg);
            sendMessage(null, "申请成功,等待群主同意!", null, MessageHandler.WHAT_TOAST);
        } catch (EaseMobException e) {
            e.printStackTrace();
            sendMessage(null, "申请失败,请稍后再试!", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 19 with RESULT_OK reloads the info; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 19)
            refreshData();
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        switch (v.getId()) {
            case R.id.tv_positive:
                // On confirm, the group master deletes the group and any other member removes
                // themselves. Code 2 sends the reply to the matching branch of onConnComplete.
                openUrl(Cons.URL.BASE + "/sns" + (mIsLord == 1 ? "/hxgroupTwo/deleteGroup" : "/hxgroupTwo/removeGroupUser"),
                        new RequestParams(new String[]{"sess_id", "groupid"}, new String[]{getSessId(), groupId}), 2);
                break;
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // The positions follow the order in which the menu items were added: 0 is report and 1 is
        // dissolve or exit.
        switch (position) {
            case 0:
                // mId is the group's id from the info reply, sent to the report screen with the
                // group flag.
                replaceFragment(new ReportFrag().setArgument(new String[]{"s_flag", "s_id"}, new Object[]{"group", mId}), true);
                break;

            case 1:
                // No dialog is passed here, so the confirm dialog comes from onCreateDialog.
                showDialog(1, null, null);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Ignores id and tag and always builds the dissolve-or-exit confirmation. Its title
        // matches the menu item's label.
        return new IOSAlertDialog(getActivity())
                .setTitle(mIsLord == 1 ? getString(R.string.text_dissolve_this_group) : getString(R.string.text_exit_this_group))
                .setTag("exitGroup")
                .setOnIOSAlertClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back on key-down runs the same handler as the left title-bar button and consumes the
        // event. Key-up and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Binds each item, a photo address, straight into the row's root view as a round thumbnail.
     */
    private class SimpleImageAdapter extends CommonAdapter {

        public SimpleImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 126);
            holder.setImageViewByAddress(item, (ImageView) holder.getContentView(),
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }
}

/*
 * Reuses the friend invitation screen for group notices. It replaces the title, the message
 * filter, row binding and the accept target, and inherits refresh handling, the per-row profile
 * lookup, back handling and long-press deletion. A refresh clears the unread count of the
 * "item_groups" contact entry and keeps only messages that carry a group id. Rows name the group.
 * Only BEAPPLYED can be acted on, and it opens ChatGroupApplyVerificationFrag, while BEINVITEED is
 * shown as already joined.
 */
package com.solmeza.xbz.neighbor.friends;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

public class NewGroupFrag extends NewFriendsFrag {

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_group_notify);
        setOnFlexibleClickListener();
    }

    @Override
    protected void refreshData() {
        // The contact map must hold the "item_groups" key, because the result of get is
        // dereferenced directly.
        CommunityApplication.getInstance().getContactList().get("item_groups")
                .setUnreadMsgCount(0);
        InviteMessageDao dao = new InviteMessageDao(getActivity());
        List<InviteMessage> messagesList = dao.getMessagesList();
        List<InviteMessage> data = new ArrayList<>();
        for (int i = 0; i < messagesList.size(); i++) {
            InviteMessage inviteMessage = messagesList.get(i);
            // The inverse of the parent's filter, so group messages appear here and never in the
            // friend list.
            if (inviteMessage.getGroupId() != null)
                data.add(inviteMessage);
        }
        insertAllData(data, true);
        onRefreshComplete();
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) data;
        holder.setEnable(R.id.tv_status, false);
        // The same profile lookup as the parent; its tag gives the inherited onConnComplete and
        // onConnError the portrait and nickname views to fill.
        openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser",
                new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}),
                false, new Object[]{holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname)});
        // The row text is built from the group name, and any reason on the message is not shown.
        holder.setText(R.id.tv_msg, getString(R.string.text_f_apply_to_add_the_group_of, msg.getGroupName()));
        // Only a request to join one of the user's groups waits for a decision here, unlike the
        // parent, which also lets BEINVITEED be acted on.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {//如果有权验证
            holder.setText(R.id.tv_status, getString(R.string.text_accept));
            holder.setTextColor(R.id.tv_status, Color.WHITE);
            holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_primary_status_corner_6_selector);
            holder.setEnable(R.id.tv_status, true);
            holder.setOnClickListener(R.id.tv_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick(msg);
                }
            });
        } else {
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setBackgroundDrawable(R.id.tv_status, null);
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.APPLY) {
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {//接受加群邀请
                holder.setText(R.id.tv_msg, String.format("你已加入群:%s", msg.getGroupName()));
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            }
        }
    }

    @Override
    protected void onStatusClick(InviteMessage msg) {
        // Passes only the message; the same request code 11 means the inherited onActivityResult
        // reloads the list on return.
        startFragmentForResult(new ChatGroupApplyVerificationFrag()
                .setArgument(new String[]{"mInviteMsg"}, new Object[]{msg}), 11);
    }
}

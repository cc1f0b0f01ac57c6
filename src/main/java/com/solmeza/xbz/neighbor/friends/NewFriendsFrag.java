/*
 * Shows the friend invitation messages stored by InviteMessageDao in a recycler list and lets the
 * user act on them. A refresh, whether pulled, started through openUrl or caused by a returning
 * result, clears the unread count of the "item_new_friends" contact entry, reloads the messages
 * whose group id is null and hands them to the list. Binding each row fires a searchUser request
 * whose tag carries that row's portrait and nickname views, and onConnComplete or onConnError
 * fills those views. Rows awaiting the user's decision open ChatApplyNewMemberFrag for a result,
 * and a long press asks for confirmation through dialog 1 before deleting the message from storage
 * and from the list.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemLongClickListener, IOSAlertDialog.OnIOSAlertClickListener {

    /**
     * Static handle to the live instance, set in initEvent and cleared in onDestroy, so it is
     * non-null only between those two calls.
     */
    public static NewFriendsFrag mInstance;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mInstance = this;
        // No item click handler: rows react only through their status button and a long press.
        setOnItemClickListener(null);
        setOnRefreshListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    public void openUrl() {
        // refreshData updates the list, so it must run on the main thread; a call from any other
        // thread is posted through runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshData();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }

    protected void refreshData() {
        // The contact map must hold the "item_new_friends" key, because the result of get is
        // dereferenced directly.
        CommunityApplication.getInstance().getContactList().get("item_new_friends")
                .setUnreadMsgCount(0);
        InviteMessageDao dao = new InviteMessageDao(getActivity());
        List<InviteMessage> messagesList = dao.getMessagesList();
        List<InviteMessage> data = new ArrayList<>();
        // Keeps only messages without a group id; NewGroupFrag applies the opposite test, so each
        // stored message lands in one of the two screens.
        for (int i = 0; i < messagesList.size(); i++) {
            InviteMessage inviteMessage = messagesList.get(i);
            if (inviteMessage.getGroupId() == null)
                data.add(inviteMessage);
        }
        insertAllData(data, true);
        onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_new_friends_item;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_new_friends);
        setOnFlexibleClickListener();
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Parses the reply as an array of objects with photo and nickname fields and uses only the
        // first one; a null or empty array goes to onConnError so the row's views are reset.
        List<?> list = JsonFormat.formatArray(result, new String[]{"photo", "nickname"});
        if (list == null || list.isEmpty()) {
            onConnError(result, which, tag);
            return;
        }
        Map<String, Object> map = (Map<String, Object>) list.get(0);
        // The tag order matches the array built in convertItem: index 0 is the portrait ImageView
        // and index 1 the nickname TextView.
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) tag[0], UltimateImageLoaderHelper.THUMBNAIL.T_500);
        setText((TextView) tag[1], map.get("nickname"));
    }

    @Override
    public boolean isShowWindow(int flag) {
        // Reports true for flag 1 and leaves every other flag to the superclass.
        return flag == 1 || super.isShowWindow(flag);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // Loading an empty address and setting null text blank out the portrait and nickname of
        // the row that made the request.
        UltimateImageLoaderHelper.loadImage("", (ImageView) tag[0], null, null, null, null, null);
        setText((TextView) tag[1], null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code is, so a status changed in the child screen
        // shows up here.
        onRefresh();
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) data;
        // The status button starts disabled on every bind and is enabled again only for states the
        // user can act on, so a reused holder keeps no live button from an earlier row.
        holder.setEnable(R.id.tv_status, false);
        // One profile lookup per bind, keyed by the session id and the sender id from
        // msg.getFrom().
        openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser",
                new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}),
                false, new Object[]{holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname)});
        // A message without a reason falls back to the default request text.
        holder.setText(R.id.tv_msg, msg.getReason() == null ? getString(R.string.text_request_to_add_you_as_a_friend) : msg.getReason());
        // BEINVITEED and BEAPPLYED mean the decision is the user's, so the button turns into a
        // white-on-primary Accept button.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {//如果有权验证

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
            // Every other state shows a grey label with no background and no action.
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setBackgroundDrawable(R.id.tv_status, null);
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_have_add));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.APPLY) {
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            }
        }
    }

    protected void onStatusClick(InviteMessage msg) {
        // Passes the sender id and the whole message to the child screen; request code 11 is not
        // checked, since onActivityResult reloads on any result.
        startFragmentForResult(new ChatApplyNewMemberFrag()
                .setArgument(new String[]{"s_mobile", "mInviteMsg"}, new Object[]{msg.getFrom(), msg}), 11);
    }

    @Override
    public void onLeftClickListener() {
        // The bar's left button and the back key both finish with RESULT_CANCELED and no data.
        setActivityResult(Activity.RESULT_CANCELED, null);
    }

    /**
     * 响应返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of the back key is consumed; all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    //删除邀请消息
    @Override
    public void onRecycleItemLongClickListener(Object data, View view, int position, long id, int type) {
        // The bundle carries the sender id and adapter position to onPrepareDialog, which puts
        // them on the dialog as tag and flag so that onIOSClick gets them back.
        Bundle bundle = new Bundle();
        bundle.putString("from", ((InviteMessage) data).getFrom());
        bundle.putInt("position", position);
        showDialog(1, new IOSAlertDialog(getActivity()).setTitle("是否删除此消息?").setOnIOSAlertClickListener(this), bundle, null);
    }

    /**
     * Runs before dialog 1 is shown and copies the bundle values onto the IOSAlertDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object bundle2) {
        ((IOSAlertDialog) dialog).setTag(args.getString("from")).setFlag(args.getInt("position"));
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        if (v.getId() == R.id.tv_positive) {
            // Storage is deleted by sender id, while the list drops only the row at the saved
            // position.
            new InviteMessageDao(getActivity()).deleteMessage(tag.toString());
            itemRemove(flag);
        }
    }
}

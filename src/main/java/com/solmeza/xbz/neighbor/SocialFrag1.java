/*
 * Hosts the neighbor section. A four-entry grid, set as the custom title, switches child fragments
 * into R.id.content, and the plus button on the right opens SocialActivity with AddFrag. It also
 * wires the Easemob chat client: initEvent adds a connection listener and seeds a placeholder
 * contact, onResume registers for message events, onStop unregisters them, and onDestroy removes
 * the connection listener and logs out. When the connection drops because the account was removed
 * or logged in elsewhere, the listener moves to the UI thread, logs out, raises a static flag and
 * shows a dialog whose button leads to the main entry screen.
 */
package com.solmeza.xbz.neighbor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.DemoHXSDKHelper;
import com.solmeza.xbz.hx.HXSDKHelper;
import com.solmeza.xbz.hx.db.UserDao;
import com.solmeza.xbz.hx.domain.User;
import com.solmeza.xbz.neighbor.activity.ActivityFrag;
import com.solmeza.xbz.neighbor.dynamic.DynamicFrag;
import com.solmeza.xbz.neighbor.friends.AddFrag;
import com.solmeza.xbz.neighbor.friends.FriendFrag;
import com.solmeza.xbz.neighbor.postbar.PostBarFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFrag1 extends UltimateFragment implements
        EMEventListener, AdapterView.OnItemClickListener {

    //当前登录账号在其它设备登录
    public static boolean isConflict = false;
    //账号被移除
    public static boolean isCurrentAccountRemoved = false;

    /**
     * Kept so that onDestroy removes the same listener instance that initHX added; it stays null
     * if initHX never ran.
     */
    private EMConnectionListener mConnectionListener;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Hides the left text and shows the plus string as the right text at size 60.
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        getFlexibleBar().getLeftTextView().setVisibility(View.GONE);
        setFlexRightText(R.string.text_ic_plus);
        // Each menu entry is a map: the adapter renders "name" and onItemClick reads "class" to
        // pick the child fragment, so list order is the grid order.
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> item;

        item = new HashMap<>();
        item.put("class", DynamicFrag.class);
        item.put("name", getString(R.string.text_dynamic));
        item.put("notify", false);
        data.add(item);

        item = new HashMap<>();
        item.put("class", PostBarFrag.class);
        item.put("name", getString(R.string.text_post_bar));
        item.put("notify", false);
        data.add(item);

        item = new HashMap<>();
        item.put("class", ActivityFrag.class);
        item.put("name", getString(R.string.text_activity));
        item.put("notify", false);
        data.add(item);

        item = new HashMap<>();
        item.put("class", FriendFrag.class);
        item.put("name", getString(R.string.text_friends));
        item.put("notify", false);
        data.add(item);

        // Four columns put all four entries on one row; the width is 830 passed through
        // Compatible.compatibleSize, and the height wraps the content.
        GridView gv = new GridView(getActivity());
        gv.setNumColumns(4);
        gv.setLayoutParams(new RelativeLayout.LayoutParams(Compatible.compatibleSize(830), RelativeLayout.LayoutParams.WRAP_CONTENT));
        gv.setHorizontalSpacing(0);
        gv.setAdapter(new MenuSingleChooseAdapter(getActivity(), data, R.layout.lay_simple_textview));
        gv.setOnItemClickListener(this);

        // The grid stands in for the title bar's title.
        setCustomFlexTitle(gv);
        initHX();
        // Shows the first entry, DynamicFrag, straight away so the content area starts filled; the
        // cast is unchecked because the map values are typed Object.
        replaceChildFragment((Class<? extends android.support.v4.app.Fragment>) data.get(0).get("class"), R.id.content, true);
    }


    /**
     * 环信登录后操作
     */
    private void initHX() {
        //设置连接listener
        EMChatManager.getInstance().addConnectionListener(mConnectionListener = new MyConnectionListener());
        // 添加"新的朋友"，它不是真正的用户
        Map<String, User> userMap = new HashMap<String, User>();
        // The placeholder user is keyed "item_new_friends". It is saved to the local contact table
        // and handed to the application inside a map holding only this entry.
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        newFriends.setNick(getString(R.string.text_new_friends));
        userMap.put("item_new_friends", newFriends);

        new UserDao(getActivity()).saveContact(newFriends);
        CommunityApplication.getInstance().setContactList(userMap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped position as chosen so convert redraws it highlighted, then swaps in
        // that entry's fragment class; tapping the chosen entry again still replaces the fragment.
        MenuSingleChooseAdapter adapter = (MenuSingleChooseAdapter) parent.getAdapter();
        adapter.chooseItem(position);
        replaceChildFragment((Class) ((Map) adapter.getItem(position)).get("class"), R.id.content, true);
    }


    @Override
    public void onRightClickListener() {
        // Keys and values are parallel arrays: "what_ultimate_key" pairs with
        // "key_ultimate_frag_jump" and "ultimate_jump_class" pairs with AddFrag.class.
        startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", AddFrag.class}, false);
    }


    @Override
    public void onEvent(EMNotifierEvent event) {
        // EventNewMessage has no break, so after notifying it falls through and also refreshes the
        // badge, as offline messages and conversation-list changes do; any other event is ignored.
        switch (event.getEvent()) {
            case EventNewMessage:
                //获取消息
                EMMessage message = (EMMessage) event.getData();
                //提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
            case EventOfflineMessage:
            case EventConversationListChanged:
                refreshUI();
                break;
            default:
                break;
        }
    }

    private void refreshUI() {
        // Posted to the UI thread because the badge is a view; this class only ever turns the
        // badge on and never hides it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示未读消息标记
                setFlexLeftBadgeVisible(true);
            }
        });
    }


    /**
     * Single-choice menu cells, each scaled to height 116. The chosen cell gets opaque white text
     * at size 60, and the others get white at alpha 0x50 and size 50.
     */
    private class MenuSingleChooseAdapter extends SingleChooseAdapter {

        public MenuSingleChooseAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, Holder holder, int position, boolean isChoose) {
            Compatible.compatHeight(holder.getContentView(), 116);
            holder.setText(holder.getContentView(), ((Map<String, Object>) data).get("name"));
            if (isChoose) {
                holder.setTextColor(holder.getContentView(), 0xFFFFFFFF);
                holder.setTextSize(holder.getContentView(), 60);
            } else {
                holder.setTextColor(holder.getContentView(), 0x50FFFFFF);
                holder.setTextSize(holder.getContentView(), 50);
            }
        }
    }

    /**
     * 在其它设备(同类型设备)上登录
     */
    private void showConflictDialog() {
        // Logs out before raising the static flag, then shows dialog id 1, which onCreateDialog
        // builds as the conflict notice.
        UltimateLogger.d("异地登录");
        CommunityApplication.getInstance().logout(null);
        isConflict = true;
        showDialog(1);
    }

    /***
     * 账号被服务器移除
     */
    private void showAccountRemovedDialog() {
        // Same order as the conflict path, but dialog id 2 is the account-removed notice.
        UltimateLogger.d("账号移除");
        CommunityApplication.getInstance().logout(null);
        isCurrentAccountRemoved = true;
        showDialog(2);
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog;
        // Ids 1 and 2 are the notices raised by the disconnect handlers. Both send the user to the
        // main entry screen whichever button was pressed, since the click's flag is ignored; other
        // ids fall back to the base class.
        switch (id) {
            case 1:
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_logoff_notification)).setMessage(getString(R.string.text_connect_conflict)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    @Override
                    public void onIOSClick(View v, Object tag, int flag) {
                        startMainEntryAct();
                    }
                });
                break;
            case 2:
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_remove_the_notification)).setMessage(getString(R.string.text_em_user_remove)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    @Override
                    public void onIOSClick(View v, Object tag, int flag) {
                        startMainEntryAct();
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id, args, tag);
                break;
        }
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        //环信
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.pushActivity(getActivity());

        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged});
    }

    @Override
    public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initEvent added the listener; logging
        // out here ends the chat session whenever the fragment is destroyed.
        if (mConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
        }
        CommunityApplication.getInstance().logout(null);

    }

    /**
     * Logs every connection callback; a disconnect is handed to the UI thread because it may show
     * a dialog.
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            UltimateLogger.d("[onConnected]");
        }

        @Override
        public void onDisconnected(final int error) {
            UltimateLogger.d("[onDisconnected]" + error);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only -1023 (account removed) and -1014 (login elsewhere) lead to a logout
                    // and a dialog; any other disconnect code is only logged.
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        // 显示帐号在其他设备登陆dialog
                        showConflictDialog();
                    }
                }
            });
        }
    }

}

/*
 * Wraps chat SDK start-up, login and logout. It keeps the chat id and password in the hx_info
 * preferences, and isLogined and auto-login are decided from them. The last instance constructed
 * becomes the static singleton, and onInit must run before the notifier or the context are used.
 */
package com.solmeza.xbz.hx;

import android.content.Context;
import android.text.TextUtils;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信SDK的初始化、登录与登出；环信账号是手机号，密码是用户id
 */
public class HXSDKHelper {

    private static final String PREF_HX = "hx_info";
    private static HXSDKHelper me;
    protected Context appContext;
    private HXNotifier notifier;

    protected HXSDKHelper() {
        // Each construction replaces the singleton; getInstance returns null until a helper has
        // been constructed.
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized void onInit(Context context) {
        appContext = context;
        EMChat.getInstance().init(context);
        notifier = new HXNotifier(context);
        // 已保存账号时自动登录
        if (isLogined()) {
            // The null callback means the result of this automatic login is not reported.
            EMChatManager.getInstance().login(getHXId(), getPassword(), null);
        }
    }

    /**
     * @param password 用户id
     */
    public void login(String password, EMCallBack callBack) {
        // The chat id is the account saved in user_info, not the one saved by setHXId.
        String hxId = String.valueOf(UltimatePreferenceHelper.get("user_info", "s_account").get("s_account"));
        EMChatManager.getInstance().login(hxId, password, callBack);
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(getHXId()) && !TextUtils.isEmpty(getPassword());
    }

    public void logout(EMCallBack callBack) {
        // Clearing the saved password first makes isLogined false, so the next onInit does not log
        // in, even though the chat id stays saved.
        setPassword("");
        EMChatManager.getInstance().logout(callBack);
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public void setHXId(String hxId) {
        UltimatePreferenceHelper.editPreference(PREF_HX, new String[]{"s_hx_id"}, new Object[]{hxId});
    }

    public void setPassword(String password) {
        UltimatePreferenceHelper.editPreference(PREF_HX, new String[]{"s_hx_pwd"}, new Object[]{password});
    }

    public String getHXId() {
        return (String) UltimatePreferenceHelper.get(PREF_HX, "s_hx_id").get("s_hx_id");
    }

    public String getPassword() {
        return (String) UltimatePreferenceHelper.get(PREF_HX, "s_hx_pwd").get("s_hx_pwd");
    }
}

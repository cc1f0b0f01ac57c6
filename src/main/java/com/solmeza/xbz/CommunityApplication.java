/*
 * Application subclass that sets up the app in init. It stores itself as a static instance and
 * reads the server base URL from resources. It sets the login activity and login fragment as
 * UltimateOptions' start classes. It then starts the chat helper and registers for push, saving
 * the push token to preferences. It also keeps the in-memory contact map that DemoHXSDKHelper
 * reads for unread counts, and forwards account and logout calls to the HXSDKHelper singleton.
 */
package com.solmeza.xbz;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.DemoHXSDKHelper;
import com.solmeza.xbz.hx.HXSDKHelper;
import com.solmeza.xbz.hx.domain.User;
import com.solmeza.xbz.loginRegister.LoginActivity;
import com.solmeza.xbz.loginRegister.LoginFrag;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

/**
 * 应用入口：服务器地址、会话失效时的跳转、环信与信鸽推送的初始化
 */
public class CommunityApplication extends UltimateApplication {

    private static CommunityApplication mInstance;
    /**
     * Held only in memory and null until setContactList is called; while it is null,
     * DemoHXSDKHelper skips unread counting.
     */
    private Map<String, User> mContactList;

    public static CommunityApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void init() {
        // Set before the helpers start, since DemoHXSDKHelper's invite handling reaches the
        // contact list through getInstance.
        mInstance = this;
        Cons.URL.BASE = getString(R.string.server_base_url);
        // 201: 会话失效，回到登录；600: 账号在别处登录，单独打开登录页
        UltimateOptions.setOnStartEntryActClass(LoginActivity.class);
        UltimateOptions.setOnStartSingleClass(LoginFrag.class);
        // Constructing the helper also makes it the HXSDKHelper singleton, so setUserName,
        // setPassword and logout rely on this line having run.
        new DemoHXSDKHelper().onInit(this);
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object token, int flag) {
                // The token is saved as a string under s_xg_token; a failed registration saves
                // nothing.
                UltimatePreferenceHelper.editPreference(Cons.PreInfo.XG_INFO, new String[]{"s_xg_token"}, new Object[]{String.valueOf(token)});
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder imageBuilder) {
    }

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder imageBuilder) {
        imageBuilder.showImageOnFail(R.drawable.icon_image_fail);
    }

    public void setUserName(String userName) {
        // Saved to preferences; together with a non-empty password, it makes the next init log in
        // automatically.
        HXSDKHelper.getInstance().setHXId(userName);
    }

    public void setPassword(String password) {
        HXSDKHelper.getInstance().setPassword(password);
    }

    public Map<String, User> getContactList() {
        return mContactList;
    }

    public void setContactList(Map<String, User> contactList) {
        mContactList = contactList;
    }

    public void logout(EMCallBack callback) {
        HXSDKHelper.getInstance().logout(callback);
    }
}

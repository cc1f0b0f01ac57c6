/*
 * Login screen that checks that both fields are filled, saves them, and calls the server login
 * endpoint. On a reply it saves the session and user ids and, if the profile has a nickname and
 * photo, logs into the HXSDKHelper chat service with the user id. MainActivity opens only once
 * both the server login (isLogin) and the chat login (isHXLogin) are set. A chat error of -1005
 * sends a reset request tagged 1, and its completion sends the login request again. If the
 * nickname or photo is empty, the user goes to RegisterThirdFrag instead.
 */
package com.solmeza.xbz.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.HXSDKHelper;
import com.solmeza.xbz.main.MainActivity;

import java.util.Map;

public class LoginFrag extends UltimateNetFrag implements EMCallBack, View.OnClickListener {

    /**
     * startMainAct reads both flags. isLogin is set on the server reply and cleared on chat error
     * -1005, and isHXLogin is set on chat success.
     */
    private boolean isLogin, isHXLogin;
    private EditText etAccount, etPassword;

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initView() {
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_login;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The "login_size" metadata must be two integers separated by a comma, such as "w,h". A
        // missing comma or a non-number throws here.
        String[] imgSize = UltimateService.getStringMateData(getActivity(), "login_size").split(",");
        mCompatible.compatSize(R.id.iv_img, Integer.parseInt(imgSize[0]), Integer.parseInt(imgSize[1]));
        mCompatible.compatSize(R.id.lin_num_pwd, 892, 294);
        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.v_temp1}, new int[]{240, 100});
        Compatible.compatHeight(new View[]{etPassword, etAccount, findViewById(R.id.btn_login),
                findViewById(R.id.tv_register)}, new int[]{135, 135, 135, 135});
        mCompatible.compatWidth(new int[]{R.id.btn_login, R.id.tv_register, R.id.rl_but}, 892);
        compatTextSize(new TextView[]{etAccount, etPassword});
        setOnClick(this, new int[]{R.id.btn_login, R.id.tv_register, R.id.tv_forget_password, R.id.tv_visitors_to_login});
        // Fills the fields with the account and password saved by the last login click.
        Map<String, Object> map = getPreference("user_info", new String[]{"s_password", "s_account", "b_save_pwd"});
        etAccount.setText(map.get("s_account").toString());
        etPassword.setText(map.get("s_password").toString());
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Request 1 is the chat reset sent from onError. When it finishes, the login request is
        // sent again with the current field text, so the flow starts over. Every other reply is
        // handled as the login response.
        if (which == 1) {
            openUrl(Cons.URL.BASE + "/user/auth/login", Request.Method.GET, new RequestParams(new String[]{"mobile", "password"}, new String[]{
                    etAccount.getText().toString(), etPassword.getText().toString()}));
        } else {
            isLogin = true;
            Map<String, Object> loginData = JsonFormat.formatJson(result, new String[]{"sess_id", "userid", "user_photo", "nickname"});
            // The session id and user id are saved before the profile check, so they are kept even
            // when the flow goes on to RegisterThirdFrag.
            editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{loginData.get("sess_id"), loginData
                    .get("userid")});
            // An empty nickname or photo skips the chat login, so isHXLogin stays false and
            // MainActivity is not opened from here.
            if (isEmpty(loginData.get("nickname")) || isEmpty(loginData.get("user_photo"))){
                dismissProgressPopup();
                replaceFragment(new RegisterThirdFrag(), true);
                return;
            }
            editPreference("user_info", new String[]{"s_nickname", "s_photo"},
                    new Object[]{loginData.get("nickname"), loginData.get("user_photo")});
            // The user id is also the chat account name. The result comes back to onSuccess or
            // onError because this fragment is the EMCallBack.
            HXSDKHelper.getInstance().login(String.valueOf(loginData.get("userid")), this);
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // A failed request only hides the progress popup. No flag is changed and nothing is
        // retried.
        dismissProgressPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // Account is checked before password, so only the first empty field gets a toast.
            if (isEmpty(etAccount.getText())){
                sendMessage(null, getString(R.string.text_please_input_account), null, MessageHandler.WHAT_TOAST);
                break;
            }
            if (isEmpty(etPassword.getText())){
                sendMessage(null, getString(R.string.text_please_input_pwd), null, MessageHandler.WHAT_TOAST);
                break;
            }
            // The values are saved before the request is sent, so the form is prefilled next time
            // even if the login fails.
            editPreference("user_info", new String[]{"s_password", "s_account"},
                    new Object[]{etPassword.getText().toString(), etAccount.getText().toString()});
            openUrl(Cons.URL.BASE + "/user/auth/login", Request.Method.GET, new RequestParams(new String[]{"mobile", "password"}, new String[]{
                    etAccount.getText().toString(), etPassword.getText().toString()}));
            break;
        case R.id.tv_register:
            replaceFragment(new RegisterFirstFrag(), true);
            break;
        case R.id.tv_forget_password:
            replaceFragment(new ForgetPwdFrag(), true);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // The progress window is requested for every call, and closing it is left to the
        // dismissProgressPopup calls in this class.
        return true;
    }

    @Override
    public boolean isDismissWindow(int which) {
        return false;
    }

    @Override
    public void onSuccess() {
        // The chat callback can arrive after the fragment has been detached. In that case nothing
        // happens and MainActivity is not started.
        if (isFragAttach()) {
            isHXLogin = true;
            startMainAct();
        }
    }

    @Override
    public void onError(int code, String message) {
        // -1005 clears isLogin and asks the server, with the stored session id, to reset the chat
        // account under tag 1. Other errors only hide the popup, through runOnUiThread so that
        // this works from the SDK's callback thread.
        if (code == -1005) {
            isLogin = false;
            openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/resetHuanxin", new RequestParams(new String[]{"sess_id"},
                    new String[]{getSessId()}), 1);
        } else if (isFragAttach()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressPopup();
                }
            });
        }
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    private void startMainAct() {
        // Both flags are needed, so a server login without a chat login, or the reverse, never
        // opens the main screen.
        if (isLogin && isHXLogin) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressPopup();
                }
            });
            CommunityApplication.getInstance().setUserName( String.valueOf(getPreference("user_info", new String[]{"s_account"}).get("s_account")));
            // The application's password is set to the stored user id, the same value used as the
            // chat login at the HXSDKHelper call.
            CommunityApplication.getInstance().setPassword( String.valueOf(getPreference("app_info",new String[]{"s_userid"}).get("s_userid")) );
            // Chat groups and conversations are loaded before MainActivity starts, so they are
            // ready when it opens.
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
            startActivity(MainActivity.class, null, null, true);
        }
    }
}

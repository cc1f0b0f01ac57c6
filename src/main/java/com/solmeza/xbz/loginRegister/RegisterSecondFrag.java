/*
 * Drives the second registration step: the user requests an SMS verification code, then enters the
 * phone number, the code and the password twice. The verify-code reply is saved in preferences
 * with its send time, so the 60 second resend countdown survives reopening the screen; the
 * countdown is run by this class as a Runnable posted once per second. Submitting checks the
 * fields locally and posts the register request as request 1. Its reply stores session and account
 * data and starts a chat login, whose EMCallBack methods close the progress popup and, on success,
 * move to the third step. Subclasses change the title, button text, endpoints and user-id handling
 * by overriding the public hook methods.
 */
package com.solmeza.xbz.loginRegister;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Map;

public class RegisterSecondFrag extends UltimateNetFrag implements Runnable, View.OnClickListener, EMCallBack {

    public EditText etPhoneNum, etPasswordFirst, etPasswordAgain, etVerifyCode;
    public Button btnVerifyCode;
    private Button btnNext;
    /**
     * verifyCode and mobile hold the code and number from the last verify-code reply; zondId is
     * the zone argument sent with registration.
     */
    private String verifyCode, mobile, zondId;
    /**
     * Milliseconds left on the resend countdown; run() shows it in seconds and lowers it by 1000
     * on each tick.
     */
    private long endTime;

    @Override
    public void initView() {
        btnNext = (Button) findViewById(R.id.btn_next);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPasswordFirst = (EditText) findViewById(R.id.et_password_first);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        etVerifyCode = (EditText) findViewById(R.id.et_verifiCode);
        btnVerifyCode = (Button) findViewById(R.id.btn_get_verificationCode);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_register_second;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setTopTitle();
        Compatible.compatHeight(
                new View[]{btnNext, etPasswordFirst, etPasswordAgain, etVerifyCode, etPhoneNum},
                new int[]{120, 120, 120, 120, 120});
        compatTextSize(new TextView[]{btnNext, etVerifyCode, etPasswordAgain, etPasswordFirst, etPhoneNum, btnVerifyCode});
        zondId = getArgument(new String[]{"s_zoneId"}).get("s_zoneId").toString();
        setBtnText(btnNext);
        setOnClick(this, new View[]{btnNext, btnVerifyCode});
        // Restoring the last code and number lets the match check in onClick still work after the
        // screen is recreated.
        verifyCode = getPreference("ui_display", new String[]{"s_code_verify"}).get("s_code_verify").toString();
        mobile = getPreference("ui_display", new String[]{"s_verify_mobile"}).get("s_verify_mobile").toString();
        // time passed since the last verification code was requested
        long elapsed = System.currentTimeMillis() - (Long) getPreference("ui_display",new String[]{"l_verify_code_60"}).get("l_verify_code_60");
        // If under 60 seconds have passed, the countdown resumes with the remainder: 15000 ms
        // elapsed leaves endTime 45000, so the button shows 45 and unlocks about 45 seconds later.
        if (elapsed < 60 * 1000) {
            endTime = 60 * 1000 - elapsed;
            disableVerify();
        }
    }

    /**
     * Hook for subclasses, with the registration title as the default.
     */
    public void setTopTitle() {
        setFlexTitle(R.string.text_passwordSetting);
    }

    /**
     * Left empty so the layout's own label stays; subclasses override it.
     */
    public void setBtnText(Button btnNext) {
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Request 1 is the register call from confirmPwd. The session id and user id in its reply
        // go to app_info, and the typed phone and password go to user_info, before the chat login
        // with that user id.
        if (which == 1) {
            Map<String, Object> regData = JsonFormat.formatJson(result, new String[]{"sess_id", "userid"});
            editPreference("app_info", new String[]{"s_sess_id", "s_userid"},
                    new Object[]{regData.get("sess_id"), regData.get("userid")});
            editPreference("user_info", new String[]{"s_password", "s_account"},
                    new Object[]{etPasswordFirst.getText().toString(), etPhoneNum.getText().toString()});
            HXSDKHelper.getInstance().login(String.valueOf(regData.get("userid")), this);
        } else {
            // Any other reply is handled as the verify-code reply: its send time is stored for the
            // countdown, and the returned number and code are kept in fields and preferences for
            // the match check.
            sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
            editPreference("ui_display", new String[]{"l_verify_code_60"}, new Object[]{System.currentTimeMillis()});
            Map<String, Object> data = JsonFormat.formatJson(result, new String[]{"mobile", "code_verify", "userid"});
            mobile = data.get("mobile").toString();
            verifyCode = data.get("code_verify").toString();
            editPreference("ui_display", new String[]{"s_code_verify"}, new Object[]{verifyCode});
            editPreference("ui_display", new String[]{"s_verify_mobile"}, new Object[]{mobile});
            // Hook for subclasses that need the user id from this reply.
            getUserId(data);
            endTime = 60 * 1000;
            disableVerify();
        }
    }

    /**
     * Schedules the first tick one second later, then locks the button and shrinks its text to fit
     * the countdown label.
     */
    private void disableVerify() {
        postDelay(this, 1000);
        btnVerifyCode.setEnabled(false);
        btnVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(30));
    }

    public void getUserId(Map<String, Object> data) {
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public boolean isDismissWindow(int which) {
        // Keeps the popup open after registration so it stays up during the chat login; onSuccess
        // or onError close it.
        if (which == 1) {
            return false;
        }
        return super.isDismissWindow(which);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // A failed request only closes the popup and leaves the fields and countdown as they were.
        dismissProgressPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verificationCode:
                if (isEmpty(etPhoneNum.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_fillPhoneNum), null, MessageHandler.WHAT_TOAST);
                } else {
                    getVerifyCode();
                }
                break;
            case R.id.btn_next:
                // Checks run in order: all four fields are filled, the two passwords are equal,
                // each is at least 6 characters, then the phone and code equal those from the last
                // verify-code reply. Only when all pass is confirmPwd sent; for example, "12345"
                // typed twice fails at the length check.
                if (isEmpty(etPhoneNum.getText().toString()) || isEmpty(etPasswordFirst.getText().toString()) ||
                        TextUtils.isEmpty(etPasswordAgain.getText().toString()) || TextUtils.isEmpty(etVerifyCode.getText().toString())) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_please_improvedInfo), null), MessageHandler.WHAT_TOAST);
                } else if (!etPasswordFirst.getText().toString().equals(etPasswordAgain.getText().toString())) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_password_differ), null), MessageHandler.WHAT_TOAST);
                } else if (etPasswordFirst.getText().toString().length() < 6 || etPasswordAgain.getText().toString().length() < 6) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_password_minLength), null), MessageHandler.WHAT_TOAST);
                } else if (!etPhoneNum.getText().toString().equals(mobile) || !etVerifyCode.getText().toString().equals(verifyCode)) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "手机号与验证码不匹配", null), MessageHandler.WHAT_TOAST);
                } else {
                    confirmPwd();
                }
                break;
            default:
                break;
        }
    }

    public void getVerifyCode() {
        openUrl(Cons.URL.BASE + "/user/auth/getVerityCode", new RequestParams(new String[]{"mobile"}, new String[]{
                etPhoneNum.getText().toString()}));
    }

    public void confirmPwd() {
        // client_id is always "1". The call is sent as request 1, so onConnComplete and
        // isDismissWindow treat its reply as registration.
        openUrl(Cons.URL.BASE + "/user/auth/register", new RequestParams(new String[]{"mobile", "password", "client_id", "zone_id", "code_verify"},
                new String[]{etPhoneNum.getText().toString(), etPasswordFirst.getText().toString(), "1", zondId, etVerifyCode.getText().toString()}), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops pending ticks from touching the button after the fragment is
        // destroyed.
        removeCallback(this);
    }

    @Override
    public void run() {
        // At zero the countdown stops, and the button gets back its normal label, enabled state
        // and text size.
        if (endTime <= 0) {
            removeCallback(this);
            btnVerifyCode.setText(R.string.text_testGetCode);
            btnVerifyCode.setEnabled(true);
            btnVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        } else {
            // The label shows the seconds before endTime is lowered, so a 60000 start shows 60
            // first and reaches the reset after 60 more ticks.
            btnVerifyCode.setText(getString(R.string.text_f_obtain_verify_code, endTime / 1000));
            postDelay(this, 1000);
            endTime -= 1000;
        }
    }

    @Override
    public void onSuccess() {
        // Popup dismissal is posted with runOnUiThread so it runs on the UI thread whichever
        // thread delivers this callback. The account and user id saved in onConnComplete are then
        // handed to the application, and groups and conversations are loaded before the third step
        // replaces this fragment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressPopup();
            }
        });
        CommunityApplication.getInstance().setUserName( String.valueOf(getPreference("user_info", new String[]{"s_account"}).get("s_account")));
        CommunityApplication.getInstance().setPassword( String.valueOf(getPreference("app_info",new String[]{"s_userid"}).get("s_userid")) );
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        replaceFragment(new RegisterThirdFrag(), true);
    }

    @Override
    public void onError(int code, String message) {
        // Shows the chat login's error text and closes the popup that isDismissWindow kept open
        // for request 1.
        sendMessage(null, message, null, MessageHandler.WHAT_TOAST);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressPopup();
            }
        });
    }

    @Override
    public void onProgress(int progress, String status) {
    }

}

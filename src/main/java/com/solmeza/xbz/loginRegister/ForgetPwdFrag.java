/*
 * Reuses the registration screen to reset a password. It swaps the title and button label,
 * requests the verification code from a different endpoint, and submits the new password instead
 * of registering. The parent's reply handler stores the verify-code reply and calls getUserId,
 * which here keeps the user id, so a code must be requested before confirmPwd can send that id. A
 * successful save (request 1) shows a toast and leaves the screen, and other replies go to the
 * parent.
 */
package com.solmeza.xbz.loginRegister;

import android.widget.Button;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class ForgetPwdFrag extends RegisterSecondFrag {

    private String userId;

    @Override
    public void setTopTitle() {
        setFlexTitle(R.string.text_forget_password);
    }

    @Override
    public void setBtnText(Button btnNext) {
        btnNext.setText(getString(android.R.string.ok));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        if (which == 1) {
            sendMessage(null, getString(R.string.text_change_pwd_success), null, MessageHandler.WHAT_TOAST);
            popBackStack();
        } else {
            super.onConnComplete(result, which, tag);
        }
    }

    @Override
    public boolean isDismissWindow(int which) {
        return true;
    }

    @Override
    public void getUserId(Map<String, Object> data) {
        userId = data.get("userid").toString();
    }

    @Override
    public void confirmPwd() {
        openUrl(Cons.URL.BASE + "/user/auth/savePwd",
                new RequestParams(new String[]{"newPwd", "confirmPwd", "userid", "mobile", "code_verify"},
                        new String[]{etPasswordFirst.getText().toString(), etPasswordAgain.getText().toString(), userId,
                                getTextViewText(etPhoneNum), getTextViewText(etVerifyCode)}), 1);
    }

    @Override
    public void getVerifyCode() {
        openUrl(Cons.URL.BASE + "/user/auth/getVerity", new RequestParams(new String[]{"mobile"},
                new String[]{etPhoneNum.getText().toString()}));
    }
}

/*
 * Reuses FeedBackFrag's text editor to edit the personal signature. It posts the text to
 * "/user/myinfo/upSignature" when the right button is pressed. On success it returns REQUEST_CODE
 * with RESULT_OK.
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

public class SignatureFrag extends FeedBackFrag {

    /**
     * Request code sent with the result so the caller can tell this screen's reply apart.
     */
    public static final int REQUEST_CODE = 13;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        //替换标题
        setFlexTitle(R.string.text_individuality_signature);
        setFlexRightText(R.string.text_save);

        //设置上一个界面传入的值
        String signature = getArguments().getString("s_signature");
        // An existing signature is shown for editing; otherwise only a hint is shown.
        if (!isEmpty(signature)) {
            editText.setText(signature);
        } else {
            editText.setHint("请输入个性签名!");
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        sendMessage(null, getString(R.string.text_publish_success), null, MessageHandler.WHAT_TOAST);
        // Reported only after the upload succeeds; an error sends no result.
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        openUrl(Cons.URL.BASE + "/user/myinfo/upSignature", new RequestParams(new String[]{"sess_id", "signature"},
                new String[]{getSessId(), editText.getText().toString()}));
    }
}

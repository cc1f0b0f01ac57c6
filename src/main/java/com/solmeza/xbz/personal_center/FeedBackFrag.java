package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.widget.EditText;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 * 意见反馈：一个输入框，右上角提交。SignatureFrag、EditReceiptFrag、FriendsNoteFrag 沿用它的输入框与返回处理。
 */
public class FeedBackFrag extends UltimateNetFrag {

    /**
     * A subclass may create its own in setCustomContentView; the layout's box is used only when it
     * did not.
     */
    protected EditText editText;

    @Override
    public int setContentView() {
        return R.layout.lay_feed_back_frag;
    }

    @Override
    public void initView() {
        if (editText == null) {
            editText = (EditText) findViewById(R.id.et_content);
        }
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle(R.string.text_feedback);
        setFlexRightText(R.string.text_submit);
        setOnFlexibleClickListener();
    }

    @Override
    public void onRightClickListener() {
        // Input is trimmed, so whitespace-only text counts as empty and nothing is sent.
        String content = editText.getText().toString().trim();
        if (isEmpty(content)) {
            sendMessage(null, getString(R.string.text_please_input_feedback), null, MessageHandler.WHAT_TOAST);
            return;
        }
        // The server receives the trimmed text.
        openUrl(Cons.URL.BASE + "/user/aboutus/feedback", new RequestParams(new String[]{"sess_id", "content"},
                new String[]{getSessId(), content}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The response body is not read. Any completed request shows this toast.
        sendMessage(null, getString(R.string.text_checkout_success), null, MessageHandler.WHAT_TOAST);
        // Goes back the way the left button does, with the result code a subclass may have set.
        onLeftClickListener();
    }
}

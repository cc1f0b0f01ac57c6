/*
 * Publishes a new post under a forum topic by reusing the compose screen of ApplyDynamicFrag. The
 * arguments supply the forum id and the topic. The right title-bar button uploads the entered text
 * plus the picked images. A completed request closes the flow with a toast and an OK result.
 */
package com.solmeza.xbz.neighbor.postbar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.dynamic.ApplyDynamicFrag;

import java.util.Map;

public class ApplyPostBarFrag extends ApplyDynamicFrag {

    private String topic;
    private String forumId;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Both argument keys must be present; the topic is shown with a leading "#" and is also
        // sent as the post title.
        Map<String, Object> map = getArgument(new String[]{"s_topic", "s_forumid"});
        forumId = map.get("s_forumid").toString();
        topic = map.get("s_topic").toString();

        setText(new int[]{R.id.tv_topic}, new String[]{"#" + topic});

        super.initEvent(savedInstanceState);

        setFlexTitle(R.string.text_publish_topic);
        setFlexRightText(getString(R.string.text_release));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_postbar;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Any completion is treated as success: toast first, then the keyboard is hidden, then an
        // OK result with no extras.
        sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        hideInput();

        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        // Both arrays are sized mDatum.size() - 1, so the last entry of mDatum is never uploaded;
        // with 4 entries, indexes 0 to 2 become three "file[]" parts.
        String[] keys = new String[mDatum.size() - 1];
        RequestFileParams.FileParams[] values = new RequestFileParams.FileParams[mDatum.size() - 1];
        for (int i = 0; i < keys.length; i++) {
            values[i] = new RequestFileParams.FileParams(mDatum.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "file[]";
        }

        openUrl(Cons.URL.BASE + "/sns/forum/add", new RequestParams(
                new String[]{"sess_id", "forumid", "title", "text"}, new String[]{getSessId(), forumId, topic, TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()})
                , new RequestFileParams(keys, values));
    }
}

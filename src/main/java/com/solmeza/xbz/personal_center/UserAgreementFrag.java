/*
 * Shows a titled web page in one of two ways, chosen by the DESIGNATED_URL flag. When the flag is
 * set, the web view loads KEY_URL itself. When it is not set, KEY_URL is requested with parallel
 * key and value arrays, and the returned "content" is rendered. A "title" in the reply replaces
 * the starting title.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.xbz.service.CommunityNotifyDetailFrag;

import java.util.Map;

public class UserAgreementFrag extends CommunityNotifyDetailFrag {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();

        Map<String, Object> argument = getArgument(KEY_TITLE, KEY_URL, DESIGNATED_URL);
        //设置title
        setFlexTitle(UltimateUtils.getString(argument.get(KEY_TITLE)));

        // The flag must be present, because unboxing a missing Boolean fails.
        if ((Boolean) argument.get(DESIGNATED_URL)) {
            webView.loadUrl(argument.get(KEY_URL));
        } else {
            // PARAMS_KEYS and PARAMS_VALUES are parallel string arrays paired by index into
            // request parameters.
            openUrl(UltimateUtils.getString(argument.get(KEY_URL)), new RequestParams(getArguments().getStringArray(PARAMS_KEYS),
                    getArguments().getStringArray(PARAMS_VALUES)));
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "content", "title");
        // A non-empty server title replaces the one passed in the arguments.
        if (!isEmpty(map.get("title"))) {
            setFlexTitle(map.get("title").toString());
        }
        // The returned "content" is rendered as page data, not loaded as an address.
        webView.loadData(map.get("content"));
    }

    public static final String DESIGNATED_URL = "b_designated";
    public static final String KEY_TITLE = "s_title";
    public static final String KEY_URL = "s_url";
    public static final String PARAMS_KEYS = "keys";
    public static final String PARAMS_VALUES = "values";
}

/*
 * Shows the print service page. It reuses the parent's web view, requests the content with the
 * session id and renders the returned HTML.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 打印界面
 */
public class PrintFrag extends CommunityNotifyDetailFrag {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("打印");
        setOnFlexibleClickListener();
        openUrl(Cons.URL.BASE + "/service/print/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String returnString, int how, Object[] os) {
        Map<String, Object> map = JsonFormat.formatJson(returnString, new String[]{"printid", "content", "title", "crate_time", "zone_id"});
        webView.loadData(map.get("content"));
        // The response title replaces the fixed one only when it is not empty; the content is
        // loaded as returned.
        if (!isEmpty(map.get("title"))) setFlexTitle(map.get("title").toString());
    }
}

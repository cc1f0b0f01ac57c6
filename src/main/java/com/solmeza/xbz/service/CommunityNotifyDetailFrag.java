/*
 * Shows one campus notice in a swipe-refresh web view that is built in code rather than from a
 * layout. It requests the notice detail by the s_noticeid argument and the session id, loads the
 * returned content into the web view, and replaces the title when the server sends a non-empty
 * one. The left button first steps back through the web view's history.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class CommunityNotifyDetailFrag extends UltimateNetFrag {

   protected SwipeRefreshWebView webView;



    @Override
    public int setContentView() {
        // No layout resource is used; the content view comes from setCustomContentView.
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public View setCustomContentView() {
        // Assigns the field as well as returning it, because onConnComplete and
        // onLeftClickListener both use webView later.
        return  webView=new SwipeRefreshWebView(getActivity());
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("校园公告");
        setOnFlexibleClickListener();

        openUrl(Cons.URL.BASE + "/service/notify/notifydetail",
                new RequestParams(
                        new String[]{"noticeid", "sess_id"},
                        new String[]{(String) getArgument(new String[]{"s_noticeid"}).get("s_noticeid"), getSessId()}));



    }

    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        Map<String,Object> map=JsonFormat.formatJson(json,new String[]{"content","title","notice_time","is_emergency","effective_time"});

        webView.loadData(map.get("content"));

        // The fixed title set in initEvent stays in place unless the response carries a non-empty
        // title.
        if (!isEmpty(map.get("title")))
            setFlexTitle(map.get("title").toString());



    }

    @Override
    public void onLeftClickListener() {
        // Back walks the page history first and only leaves the screen when there is nothing to go
        // back to.
        if (webView.getWebView().canGoBack())
            webView.getWebView().goBack();
        else
            super.onLeftClickListener();

    }


}

/*
 * Shows a shop promotion page in the inherited web view, passing the promotion id and session id
 * as query parameters, and lets the page drive native navigation. The page calls the bridge with a
 * slash-separated code, which is posted to the UI thread and parsed by advertisingJump into a
 * fragment replacement.
 */
package com.solmeza.xbz.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.xbz.personal_center.UserAgreementFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

import org.json.JSONObject;

public class ShopPromotionDetailFrag extends UserAgreementFrag{
    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> arg = getArgument(new String[]{"s_id","s_title","s_url"});
        setOnFlexibleClickListener();
        setFlexTitle(arg.get("s_title").toString());
        String url=String.valueOf(arg.get("s_url"));
        String id=String.valueOf(arg.get("s_id"));
        String sess_id=getSessId();
        webView.loadUrl(url+"?id="+id+"&sess_id="+sess_id);
        // Page scripts reach MyJs under the name ultimateBill.
        webView.addJavascriptInterface(new MyJs(), "ultimateBill");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("goods://")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    public class MyJs {

        @JavascriptInterface
        public void showToast(final String cate) {
            // The page calls in on the web view's bridge thread; the jump runs on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    advertisingJump(cate);
                }
            });
        }
    }

    /**
     * 广告跳转
     */
    private void advertisingJump(String cate){
        // A null or empty code does nothing.
        if(!TextUtils.isEmpty(cate)){
            String[] split = cate.split("/");
            if (split[0].equals("shop")) {
                // For example, "shop/1/42" opens ShopCenterFrag for id 42, and "shop/2/42" opens
                // TakeoutShopFrag for shop 42.
                if (split.length == 3) {
                    if (split[1].equals("1")) {
                        replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{split[2]}), true);
                    } else {
                        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{split[2]}), true);
                    }
                }
            } else {
                // Other codes need five parts; any other count is ignored.
                if (split.length == 5) {
                    // For "x/7/99/1/5", the fourth part "1" opens goods 99 of shop 7. With any
                    // other value there, shop 7 opens with a one-item list: goods 99, category 5,
                    // quantity 1.
                    if (split[3].equals("1")) {
                        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_shop_id", "s_id"}, new Object[]{split[1], split[2]}), true);
                    } else {
                        JSONObject json = JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id", "goods_number"}, new Object[]{split[2], split[4], 1});
                        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id", "s_goods_list"}, new Object[]{split[1], JsonFormat.getJsonArray(json).toString()}), true);
                    }
                }
            }
        }
    }
}

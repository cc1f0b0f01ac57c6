/*
 * Pull-to-refresh container that creates a WebView in code and adds it as its child. Page-load
 * progress drives the refresh spinner, and the back key steps back through web history. A pull
 * reloads the current page: data URLs of type text/html are reloaded from the content after their
 * first comma, and any other URL is loaded again.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class SwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener {
	/**
	 * Passed as the MIME type to WebView.loadData; the charset goes with it, so the encoding
	 * argument there is null.
	 */
	public static final String mimeType_Charset = "text/html;charset=UTF-8";
	/**
	 * Prefix used in onRefresh, together with "data:", to recognize pages that came from loadData.
	 */
	private final String mimeType = "text/html";
	private WebView mWb;

	public SwipeRefreshWebView(Context context) {
		this(context, null);
	}

	public SwipeRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnRefreshListener(this);
		setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));

		mWb = new WebView(getContext());
		mWb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWb.setOnKeyListener(this);
		mWb.setWebViewClient(new WebViewClient() {// 正常显示客户端的内容
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner shows for any progress below 100, including loads not started by a
				// pull, and hides at 100.
				if (newProgress == 100) {
					setRefreshing(false);
				} else {
					if (!isRefreshing()) {
						setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		WebSettings webSettings = mWb.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持Js
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认显示编码
		webSettings.setBuiltInZoomControls(true);// 启用内置缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);// 支持viewport
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setDomStorageEnabled(true);// 设置可以存储
		webSettings.setDisplayZoomControls(false); // 去除缩放按钮


		addView(mWb);
	}

	public void loadUrl(Object url) {
		natureLoadUrl(url);
	}

	public void loadData(Object data) {
		natureLoadData(data);
	}

	private void natureLoadUrl(Object url) {
		// The URL is loaded only when RequestNet.checkUrl accepts it; otherwise the call does
		// nothing.
		if (RequestNet.checkUrl(url)) {
			mWb.loadUrl(String.valueOf(url));
		}
	}

	private void natureLoadData(Object data) {
		// When UltimateUtils.isEmpty reports the data as empty, null is passed as the content.
		mWb.loadData(UltimateUtils.isEmpty(data) ? null : data.toString(), mimeType_Charset, null);
	}

	@Override
	public void onRefresh() {
		String url = mWb.getUrl();
		if (!UltimateUtils.isEmpty(url)) {
			// For a URL such as "data:text/html,ABC", only "ABC" after the first comma is reloaded
			// through loadData.
			if (url.startsWith("data:" + mimeType, 0)) {
				natureLoadData(url.substring(url.indexOf(",") + 1));
			} else {
				natureLoadUrl(url);
			}
		} else {
			// With no current URL there is nothing to reload, so the spinner started by the pull
			// is stopped here.
			setRefreshing(false);
		}
	}

	public WebView getWebView() {
		return mWb;
	}

	@SuppressLint({ "JavascriptInterface" })
	public void addJavascriptInterface(Object object, String name) {
		mWb.addJavascriptInterface(object, name);
	}

	/**
	 * Replaces the client set in init, so links then follow the given client's rules.
	 */
	public void setWebViewClient(WebViewClient c) {
		mWb.setWebViewClient(c);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// On back key-down the WebView goes back and the event is consumed. With no history, false
		// lets the event propagate.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWb.canGoBack()) {
				mWb.goBack();
				result = true;
			}
		}
		return result;
	}
}

/*
 * Shows one extra service as a web page, using the url and title that ServiceMore passes as
 * arguments. The back key steps back through the page history first and only then pops the
 * fragment.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

public class ServiceMoreDetails extends
		CommunityNotifyDetailFrag {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		Map<String, Object> argument = getArgument(
				"s_url", "s_name");
		webView.loadUrl(argument.get("s_url"));
		setFlexTitle(argument.get("s_name").toString());
		setOnFlexibleClickListener();
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Back presses are consumed by this method, while all other keys go to the parent.
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.getWebView().canGoBack()) {
				webView.getWebView().goBack();
			} else {
				this.popBackStack();
			}
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
}

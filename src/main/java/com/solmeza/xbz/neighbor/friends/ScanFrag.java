/*
 * Takes typed QR code text instead of scanning and opens the add-friend page with that text as a
 * mobile number.
 */
package com.solmeza.xbz.neighbor.friends;

import android.os.Bundle;
import android.widget.EditText;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;

/**
 * 扫一扫：没有摄像头解码，输入二维码内容（MyQRCodeFrag 编码的手机号）后打开该用户的资料页
 */
public class ScanFrag extends UltimateFragment {

	private EditText etCode;

	@Override
	public int setContentView() {
		return R.layout.lay_scan_frag;
	}

	@Override
	public void initView() {
		etCode = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_scan);
		setFlexRightText(R.string.text_confirm);
		setOnFlexibleClickListener();
	}

	@Override
	public void onRightClickListener() {
		// Surrounding spaces are trimmed, so input of only spaces counts as empty and shows the
		// prompt toast.
		String code = etCode.getText().toString().trim();
		if (isEmpty(code)) {
			sendMessage(null, getString(R.string.text_please_input_qr_code), null, MessageHandler.WHAT_TOAST);
			return;
		}
		// The code is passed unchanged as the s_mobile argument.
		replaceFragment(new ChatAddNewFriendFrag().setArgument(new String[] { "s_mobile" }, new Object[] { code }), true);
	}
}

/*
 * Reuses the feedback screen's text box to edit an invoice title: the text argument pre-fills it,
 * and the right title-bar button returns the typed text with RESULT_OK under the data extra.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmeza.xbz.personal_center.FeedBackFrag;

/**
 * 编辑发票抬头
 */
public class EditReceiptFrag extends FeedBackFrag {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        editText.setHint("请在这里填写发票抬头");
        setFlexTitle("发票抬头");
        setFlexRightText("确定");
        // A missing text argument throws here.
        editText.setText(getArgument(new String[]{"text"}).get("text").toString());
    }

    @Override
    public void onRightClickListener() {
        Intent data = new Intent();
        data.putExtra("data", editText.getText().toString());
        setResult(Activity.RESULT_OK, data);
    }
}

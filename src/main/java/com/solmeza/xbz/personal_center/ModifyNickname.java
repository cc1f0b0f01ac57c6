/*
 * Lets the user change their nickname in a single-line editor built in code, not from a layout.
 * The save text in the bar starts disabled and is linked to the editor through Relevance. Tapping
 * it posts the session id and the typed text to editData. Success reports RESULT_OK under
 * REQUEST_CODE, and any error shows the same duplicate-name toast.
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 * Describe:修改昵称
 */
public class ModifyNickname extends UltimateNetFrag {
    /**
     * MyDataFrag matches this code in onActivityResult and reloads the profile when it arrives
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE = 10;
    protected EditText et;

    @Override
    public int setContentView() {
        // No layout resource is given; the whole content is the EditText returned by
        // setCustomContentView.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        FrameLayout.LayoutParams lp;
        getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        et = new EditText(getActivity());
        // The height is 150 design units scaled by mScreenScale; the margin and side padding are a
        // fixed 13 dp.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (150 * mScreenScale));
        lp.topMargin = (int) ScreenInfo.dip2Px(13);
        et.setLayoutParams(lp);
        et.setPadding((int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13), 0);
        et.setBackgroundColor(Color.WHITE);
        et.setSingleLine();
        // Input is capped at 10 characters at typing time, so the server never gets a longer
        // nickname from this screen.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        et.setHint(R.string.text_please_enter_nickname);
        // Ties the editor to the bar's right text view; save starts disabled in initEvent, and
        // this link is what can enable it.
        Relevance.relevanceView(et, getFlexibleBar().getRightTextView());
        return et;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText(getString(R.string.text_save));
        setFlexTitle(R.string.text_nickname1);
        setFlexRightTextEnable(false);
    }

    @Override
    public void onRightClickListener() {
        openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                new RequestParams(new String[]{"sess_id", "nickname"}, new String[]{getSessId(), et.getText().toString()}),
                Boolean.valueOf(false), new Object[0]);
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        // Every connection error is reported as "nickname already exists", whatever the result
        // string says.
        sendMessage(null, "该昵称已存在!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        // Only the result is set here; the caller reloads the profile itself on RESULT_OK.
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }
}

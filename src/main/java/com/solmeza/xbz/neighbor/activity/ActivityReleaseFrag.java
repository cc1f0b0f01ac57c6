/*
 * First step of publishing an event: it collects a title, a person limit, an address and three
 * times, then passes them on to ActivityReleaseNextFrag. Each time field opens one shared
 * TimePopupWindow, and the clicked view's id is stored as the popup flag. onTimeSelect uses that
 * flag to decide which field and millisecond value the chosen date fills. The "next" action
 * validates the inputs, then replaces this fragment with the second step and passes the values as
 * arguments, with the times in seconds.
 */
package com.solmeza.xbz.neighbor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.xbz.R;

import java.util.Date;

/**
 * @类名: ActivityReleaseFrag
 * @描述:  发布活动
 */
public class ActivityReleaseFrag extends UltimateFragment implements TimePopupWindow.OnTimeSelectListener, View.OnClickListener {
    /**
     * ActivityFrag starts this flow with this code and refreshes its list when RESULT_OK comes
     * back with it.
     */
    public static final int REQUEST_CODE = 112;
    private EditText etTitle;
    private EditText etLimitNum;
    private EditText etAddress;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * The times are in milliseconds from Date.getTime and stay 0 until their field is picked.
     */
    private long startTime;
    private long endTime;
    private TextView tvEndOfRegTime;
    private long endOfRegTime;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_release_activity);
        setFlexRightText(getString(R.string.text_next));
        setOnFlexibleClickListener();
        // This uses the EditTexts assigned in initView, so it depends on initView having run
        // first.
        compatTextSize(etAddress, etLimitNum, etTitle);
        setOnClick(this, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_end_of_registration_time);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_activity_release;
    }

    @Override
    public void initView() {
        etTitle = (EditText) findViewById(R.id.et_title);
        etLimitNum = (EditText) findViewById(R.id.et_limit_num);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvEndOfRegTime = (TextView) findViewById(R.id.tv_end_of_registration_time);
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }
    /**
     * Created on first use, then reused by all three time fields.
     */
    private TimePopupWindow pwTime;
    @Override
    public void onClick(View v) {
        hideInput();
        if (pwTime == null) {
            pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
            pwTime.setOnTimeSelectListener(this);
        }
        // The view id becomes the flag that onTimeSelect switches on; the popup opens at the
        // current date.
        pwTime.setFlag(v.getId());
        pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
    }

    @Override
    public void onRightClickListener() {
        // The time TextViews are filled only by onTimeSelect, so empty text there means that time
        // was never picked.
        if (TextUtils.isEmpty(etAddress.getText()) || TextUtils.isEmpty(etLimitNum.getText()) || TextUtils.isEmpty(etTitle.getText()) || TextUtils.isEmpty(tvEndTime.getText()) || TextUtils.isEmpty(tvStartTime.getText()) || TextUtils.isEmpty(tvEndOfRegTime.getText())) {
            sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
        } else if (startTime < System.currentTimeMillis()) {
            sendMessage(null, "开始时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
        } else if (endTime < startTime) {
            sendMessage(null, "结束时间应大于开始时间", null, MessageHandler.WHAT_TOAST);
        } else if (endOfRegTime > startTime) {
            sendMessage(null, "截止时间应早于开始时间", null, MessageHandler.WHAT_TOAST);
        } else {
            hideInput();
            // The times are divided by 1000 so the next step and the server get Unix seconds,
            // which ActivityFrag later multiplies back to milliseconds. The text fields are passed
            // as their Editable objects and turned into strings by the next step.
            replaceFragment(new ActivityReleaseNextFrag().setArgument(new String[]{"s_address", "s_limit_num",
                    "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time"}, new Object[]{etAddress.getText(),
                    etLimitNum.getText(), etTitle.getText(), startTime / 1000, endTime / 1000, endOfRegTime / 1000}), true);
        }
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int flag) {
        // A flag other than the three time-field ids is ignored.
        switch (flag) {
            case R.id.tv_start_time:
                startTime = date.getTime();
                tvStartTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_time:
                endTime = date.getTime();
                tvEndTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_of_registration_time:
                endOfRegTime = date.getTime();
                tvEndOfRegTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Dismisses the popup, if one was ever created, before the fragment is destroyed.
        if (pwTime != null) {
            pwTime.dismiss();
        }
        super.onDestroy();
    }
}

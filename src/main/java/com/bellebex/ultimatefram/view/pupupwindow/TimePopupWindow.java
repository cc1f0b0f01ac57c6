/*
 * Builds its content in code: a bar with cancel and OK buttons above a row of NumberPickers, one
 * for each field of its Type, each followed by a label. The YEAR to MINUTE constants index the
 * parallel FIELDS, RANGES and LABELS arrays and mPickers, whose slot stays null for a field the
 * type hides. showAtLocation with a date seeds mBase and the pickers. Picking a year or month
 * recomputes the last day, and the confirm button builds the Date from the pickers, with mBase
 * filling the hidden date fields.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * decription: bottom popup picking a date and/or time with one number picker for each field of its
 * {@link Type}; the confirm button reports the date through {@link OnTimeSelectListener}.
 */
public class TimePopupWindow extends UltimatePopupWindow implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {
    /**
     * These are indexes into the arrays below, not Calendar field constants.
     */
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * Months are shown as 1 to 12 while Calendar counts from 0, hence the ±1 when reading and
     * writing. The day maximum of 31 is lowered by updateDays.
     */
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
    private static final String[] LABELS = {"年", "月", "日", "时", "分"};

    public enum Type {
        ALL(YEAR, MONTH, DAY, HOUR, MINUTE), YEAR_MONTH_DAY(YEAR, MONTH, DAY), HOURS_MINS(HOUR, MINUTE),
        MONTH_DAY_HOUR_MIN(MONTH, DAY, HOUR, MINUTE), YEAR_MONTH(YEAR, MONTH);

        private final int[] fields;

        Type(int... fields) {
            this.fields = fields;
        }
    }

    private final Type mType;
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    /**
     * Supplies the hidden date fields and the starting values; it is replaced on each dated
     * showAtLocation.
     */
    private Calendar mBase = Calendar.getInstance();
    private TextView tvSubmit;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context, new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mType = type;
        buildContent(context);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }

    private void buildContent(Context context) {
        ScreenInfo.getInstance(context);
        int pad = (int) ScreenInfo.dip2Px(12);
        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView tvCancel = buildButton(context, android.R.string.cancel, pad);
        tvSubmit = buildButton(context, android.R.string.ok, pad);
        bar.addView(tvCancel);
        // A weighted empty view pushes the OK button to the right end of the bar.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(tvSubmit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(pad, pad, pad, pad);
        for (int field : mType.fields) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(RANGES[field][0]);
            picker.setMaxValue(RANGES[field][1]);
            // Keeps the picker's text field from taking focus, so values change only by scrolling
            // or tapping.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(this);
            mPickers[field] = picker;
            wheels.addView(picker);
            TextView label = new TextView(context);
            label.setText(LABELS[field]);
            label.setPadding(pad / 3, 0, pad, 0);
            wheels.addView(label);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private TextView buildButton(Context context, int text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(0xFF18B4ED);
        tv.setTextSize(16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /**
     * Shows the popup with the pickers set to the given date (now when null).
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        mBase = Calendar.getInstance();
        if (date != null) {
            mBase.setTime(date);
        }
        for (int field : mType.fields) {
            int value = mBase.get(FIELDS[field]) + (field == MONTH ? 1 : 0);
            NumberPicker picker = mPickers[field];
            // The maximum is restored first because updateDays may have lowered the day picker's
            // maximum. Otherwise a previous February would leave 28 and clamp a new 31st to 28.
            picker.setMaxValue(RANGES[field][1]);
            // Values outside the range are clamped; for example, year 2150 becomes 2100.
            picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), value)));
        }
        // Runs after all pickers hold their new values, so the day maximum matches the shown year
        // and month. A lower maximum also pulls a larger day down to it.
        updateDays();
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * The last day follows the picked (or, when hidden, the initial) year and month.
     */
    private void updateDays() {
        NumberPicker day = mPickers[DAY];
        if (day == null) return;
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time fields, so only year, month and day 1 decide the result.
        // For example, year 2024 and picked month 2 (Calendar month 1) give 29.
        c.clear();
        c.set(mPickers[YEAR] != null ? mPickers[YEAR].getValue() : mBase.get(Calendar.YEAR),
                mPickers[MONTH] != null ? mPickers[MONTH].getValue() - 1 : mBase.get(Calendar.MONTH), 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mPickers[YEAR] || picker == mPickers[MONTH]) {
            updateDays();
        }
    }

    /**
     * Hidden date fields keep the initial date; hidden time fields are 0; seconds are always 0.
     */
    public Date getSelectedDate() {
        // Works on a copy, so mBase still holds the initial date for later calls.
        Calendar c = (Calendar) mBase.clone();
        // The day is set to 1 before the month changes, so the month cannot roll over. Otherwise a
        // base of 31 January with February picked would become early March.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int field : new int[]{YEAR, MONTH, HOUR, MINUTE}) {
            if (mPickers[field] != null) {
                c.set(FIELDS[field], mPickers[field].getValue() - (field == MONTH ? 1 : 0));
            }
        }
        int day = mPickers[DAY] != null ? mPickers[DAY].getValue() : mBase.get(Calendar.DAY_OF_MONTH);
        // The day is cut to the chosen month's length, so a picked 31 in April becomes 30.
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTime();
    }

    @Override
    public void onClick(View v) {
        if (v == tvSubmit && mListener != null) {
            // The tag and flag come from the base popup window and are passed to the listener
            // unchanged.
            mListener.onTimeSelect(getSelectedDate(), getTag(), getFlag());
        }
        // Cancel and confirm both close the popup, and confirm reports first.
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, Object tag, int flag);
    }
}

package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * Wheel adapter whose items are single-line texts; subclasses give the text and may restyle the
 * text view in {@link #modifyTextView(TextView)} (sizes there are design sizes).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context mContext;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    protected abstract CharSequence getItemText(int index);

    protected void modifyTextView(TextView textView) {
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv;
        // A passed TextView is reused; any other view is replaced. The styling below is applied
        // only to newly made views.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new CompatTextView(mContext);
            int pad = (int) ScreenInfo.dip2Px(8);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER);
            // Not setSingleLine: its horizontal scrolling needs a window to centre the text.
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(0xFF343434);
            tv.setTextSize(50);
            // Runs after the defaults, so a subclass's styling wins.
            modifyTextView(tv);
        }
        // The text is set on every call, whether the view is new or reused.
        tv.setText(getItemText(index));
        return tv;
    }
}

/*
 * Builds an iOS-style alert with a title, a message, optional custom content and positive/negative
 * buttons, configured through chainable setters before show(). The IOSDialog constructor calls
 * builder(), which inflates the layout and looks up the views, so the setters work only on a fully
 * constructed instance. Text is written to the views at once, while colors and the single-button
 * mode are stored and applied only in show(). Both buttons report to one OnIOSAlertClickListener
 * with the clicked view, the dialog tag and mFlag, and then the dialog closes.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * Function: 模仿Ios弹出Dialog
 */
public class IOSAlertDialog extends IOSDialog implements View.OnClickListener {

    /**
     * Assigned in builder() while the IOSDialog constructor runs; giving these fields, or
     * linContent, an initializer would reset them after that constructor returns.
     */
    private TextView tvTitle, tvMessage, tvPositive, tvNegative;
    private View vDivide;
    /**
     * Passed unchanged to every button callback; stays 0 unless setFlag is called.
     */
    private int mFlag;//用于区分使用相同监听器的Dialog

    public IOSAlertDialog(Context context) {
        this(context,R.style.DialogScalePopupStyle);
    }

    public IOSAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IOSAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private ViewGroup linContent;

    @Override
    protected IOSAlertDialog builder() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_alert_dialog, null);
        setContentView(v);
        tvTitle = findView(R.id.tv_title);
        tvMessage = findView(R.id.tv_message);
        tvPositive = findView(R.id.tv_positive);
        tvNegative = findView(R.id.tv_negative);
        vDivide = findView(R.id.v_divide);
        linContent = findView(R.id.lin_content);
        int height = 135;
        Compatible.compatHeight((ViewGroup) tvPositive.getParent(),height);
        // The back key can close the dialog, but a touch outside cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Both buttons share this dialog's onClick, so a listener tells them apart only by the
        // view it receives.
        setOnClick(this,new View[]{tvPositive,tvNegative});
        return this;
    }

    public IOSAlertDialog setTitle(String text){
        tvTitle.setText(text);
        return this;
    }

    public IOSAlertDialog setMessage(String text){
        tvMessage.setText(text);
        return this;
    }

    public IOSAlertDialog setNegativeText(String text){
        // Text that UltimateUtils.isEmpty reports as empty is ignored, leaving the current label
        // in place.
        if(!UltimateUtils.isEmpty(text)){
            tvNegative.setText(text);
        }
        return this;
    }

    public IOSAlertDialog setPositiveText(String text) {
        if (!UltimateUtils.isEmpty(text)) {
            tvPositive.setText(text);
        }
        return this;
    }

    private boolean mSingleOk;
    public IOSAlertDialog setSingleOk(boolean singleOk){
        mSingleOk = singleOk;
        return this;
    }

    public IOSAlertDialog setCustomContentView(int resId){
        // The view is inflated without a parent, so the resource's root layout_ attributes are not
        // turned into LayoutParams.
        setCustomContentView(LayoutInflater.from(getContext()).inflate(resId,null));
        return this;
    }

    public IOSAlertDialog setCustomContentView(View view){
        // Removes everything lin_content holds, including views from the layout, before adding the
        // new view.
        linContent.removeAllViews();
        linContent.addView(view);
        return this;
    }

    public IOSAlertDialog setTitleTextSize(int size){
        tvTitle.setTextSize(size);
        return this;
    }

    public IOSAlertDialog setFlag(int flag){
        this.mFlag = flag;
        return this;
    }

    @Override
    public void show() {
        // An empty message is hidden so it leaves no blank space.
        if (TextUtils.isEmpty(tvMessage.getText())) {
            tvMessage.setVisibility(View.GONE);
        }
        // Single-button mode hides the message, the divider and the negative button, and gives the
        // positive button the bottom-corner background.
        if (mSingleOk) {
            tvPositive.setBackgroundResource(R.drawable.bg_selector_bottom_corner);
            tvMessage.setVisibility(View.GONE);
            vDivide.setVisibility(View.GONE);
            tvNegative.setVisibility(View.GONE);
        }
        // A stored value of 0 means unset, so a color whose int is 0 is never applied here; the
        // title and the message share mTextColor.
        if (mTextColor != 0) {
            tvTitle.setTextColor(mTextColor);
            tvMessage.setTextColor(mTextColor);
        }
        if(mPositiveColor != 0){
            tvPositive.setTextColor(mPositiveColor);
        }
        if (mNegativeColor != 0) {
            tvNegative.setTextColor(mNegativeColor);
        }
        super.show();
    }

    public interface OnIOSAlertClickListener{
        void onIOSClick(View v, Object dialogTag, int flag);
    }
    @Override
    public void onClick(View v) {
        // The listener runs before dismissal; with no listener, a click still closes the dialog.
        if(mListener != null){
            mListener.onIOSClick(v,getTag(),mFlag);
        }
        super.dismiss();
    }

    @Override
    public IOSAlertDialog setTag(Object tag) {
        // Narrows the return type so setTag can sit in a chain of IOSAlertDialog setters.
        return (IOSAlertDialog) super.setTag(tag);
    }

    private OnIOSAlertClickListener mListener;
    public IOSAlertDialog setOnIOSAlertClickListener(OnIOSAlertClickListener listener){
        mListener = listener;
        return this;
    }

    private int mTextColor,mPositiveColor,mNegativeColor;
    public IOSAlertDialog setTextColor(int color){
        mTextColor = color;
        return this;
    }

    public IOSAlertDialog setPositiveTextColor(int color) {
        mPositiveColor = color;
        return this;
    }

    public IOSAlertDialog setNegativeTextColor(int color) {
        mNegativeColor = color;
        return this;
    }
}

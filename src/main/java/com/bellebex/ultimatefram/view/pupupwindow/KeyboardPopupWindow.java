/*
 * Provides an on-screen numeric keypad that fills a caller-supplied row of TextViews one entry at
 * a time. setTextView must be called before any key is pressed, because setValue and delValue walk
 * that array. A key writes its character into the first empty field and the delete key clears the
 * last filled one, so the fields act as a left-to-right stack. When the last field gets a value
 * and every field holds text, OnSubmitListener.onSubmit runs.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class KeyboardPopupWindow extends UltimatePopupWindow implements View.OnClickListener {
    private TextView[] tvs;
    private OnSubmitListener mListener;

    public KeyboardPopupWindow(Context context) {
        // Full screen width and 35% of the screen height, truncated; a screen 1920px high gives
        // 672px.
        super(context, R.layout.lay_popup_keyboard, ViewGroup.LayoutParams.MATCH_PARENT, ((int) (ScreenInfo.getHeight() *(0.35))),true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        // Passes this window with the ten digit keys, the point key and the delete key, the same
        // ids that onClick dispatches on.
        setOnClick(this, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine, R.id.tv_zero, R.id.tv_ic_del, R.id.tv_point);
        setAnimationStyle(R.style.DialogTransBottomAnim);
    }

    @Override
    public void onClick(View v) {
        findViewById(R.id.tv_one);
        int id = v.getId();
        if (id == R.id.tv_one) {
            setValue(String.valueOf(1));
        } else if (id == R.id.tv_two) {
            setValue(String.valueOf(2));
        } else if (id == R.id.tv_three) {
            setValue(String.valueOf(3));
        } else if (id == R.id.tv_four) {
            setValue(String.valueOf(4));
        } else if (id == R.id.tv_five) {
            setValue(String.valueOf(5));
        } else if (id == R.id.tv_six) {
            setValue(String.valueOf(6));
        } else if (id == R.id.tv_seven) {
            setValue(String.valueOf(7));
        } else if (id == R.id.tv_eight) {
            setValue(String.valueOf(8));
        } else if (id == R.id.tv_nine) {
            setValue(String.valueOf(9));
        } else if (id == R.id.tv_zero) {
            setValue(String.valueOf(0));
        } else if (id == R.id.tv_point) {
            setValue(".");
        } else if (id == R.id.tv_ic_del) {
            delValue();
        }
    }

    public void setPointEnable(boolean enable) {
        // Android sends no click events to a disabled view, so "." cannot be entered while the
        // point key is off.
        findViewById(R.id.tv_point).setEnabled(enable);
    }

    public KeyboardPopupWindow setTextView(TextView... tvs) {
        this.tvs = tvs;
        return this;
    }

    /**
     * If every field is empty, nothing changes.
     */
    public KeyboardPopupWindow delValue() {
        // 逆序遍历 找到第输入框中 有值的项 删除
        for (int i = tvs.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(tvs[i].getText())) {
                tvs[i].setText("");
                break;
            }
        }
        return this;
    }

    /**
     * When all fields are already filled the loop writes nothing, so extra key presses are
     * ignored.
     */
    private void setValue(String text) {
        // 顺序遍历 找到第输入框中 没值的项 添加
        for (int i = 0; i < tvs.length; i++) {
            if (!TextUtils.isEmpty(tvs[i].getText())) {
                continue;
            }
            tvs[i].setText(text);
            if (i == tvs.length - 1 && mListener != null) {// 输入完成后再调用回调
                StringBuffer sb = new StringBuffer();
                for (TextView tv : tvs) {
                    sb.append(tv.getText());
                }
                // The joined length must equal the field count: with four fields holding "1", "2",
                // "3" and a new "5", the text "1235" has length 4 and onSubmit runs.
                if (!TextUtils.isEmpty(sb) && sb.length() == tvs.length) {// 确认所有项都有值
                    mListener.onSubmit();
                }
            }
            break;
        }
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mListener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}

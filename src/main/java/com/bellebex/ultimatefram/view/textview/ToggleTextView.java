package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * decription: TypefaceTextView that toggles between checked and unchecked on each click, showing
 * the on or off text when one is set.
 */
public class ToggleTextView extends TypefaceTextView {
    private boolean mChecked;
    private CharSequence mTextOn, mTextOff;
    private OnCheckedChangeListener mListener;

    public ToggleTextView(Context context) {
        super(context);
    }

    public ToggleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Makes a tap reach performClick even with no OnClickListener set.
        setClickable(true);
    }

    /**
     * Only a click reports to the listener; setChecked changes the state silently.
     */
    @Override
    public boolean performClick() {
        // The state flips first, so the checked listener and any OnClickListener both see the new
        // state.
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            // The text changes only on a real change, so text set later shows only after the next
            // change or an update() call.
            update();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setTextOn(String textOn) {
        // Doesn't refresh the shown text; call update() for that.
        mTextOn = textOn;
    }

    public void setTextOff(String textOff) {
        mTextOff = textOff;
    }

    /**
     * Shows the text of the current state; with that text unset the current text stays.
     */
    public void update() {
        setSelected(mChecked);
        CharSequence text = mChecked ? mTextOn : mTextOff;
        if (text != null) {
            setText(text);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleTextView tv, boolean isChecked);
    }
}

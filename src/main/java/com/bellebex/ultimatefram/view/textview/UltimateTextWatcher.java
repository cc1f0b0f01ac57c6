/*
 * Wraps TextWatcher so that only afterTextChanged reports, handing the edited text and whether it
 * is now empty to one optional listener; the other two callbacks do nothing.
 */
package com.bellebex.ultimatefram.view.textview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * decription: TextWatcher that reports each finished change together with whether the text is
 * now empty.
 */
public class UltimateTextWatcher implements TextWatcher {
    /**
     * May be null, in which case every change is dropped.
     */
    private final OnTextChangedListener mListener;

    public UltimateTextWatcher(OnTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mListener != null) {
            // TextUtils.isEmpty is true for both null and zero-length text, so clearing the field
            // reports isEmpty as true.
            mListener.onTextChanged(s, TextUtils.isEmpty(s));
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged(Editable s, boolean isEmpty);
    }
}

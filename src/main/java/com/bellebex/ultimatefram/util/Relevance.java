/*
 * Enables or disables a view as the user types, based on the trimmed length of text in one or
 * several TextViews. Each relevanceView overload registers a RelevanceTextWatcher, which
 * re-evaluates its condition in afterTextChanged and calls setEnabled on the linked view.
 * Single-field watchers check a minimum, an optional maximum, or, when adapters are given, accept
 * either enough text or all adapters non-empty. Multi-field watchers need every field to reach its
 * own minimum. Nothing is evaluated at registration, so the view keeps its current enabled state
 * until the first edit.
 */
package com.bellebex.ultimatefram.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * <p>
 * 说明：此类用于输入框相关联的View(比如button，imageView,
 * imageButton，view)输入一定的字符后,相关联的view可以点击</><title>Relevance.java</>
 */

public class Relevance {

    /**
     * 关联一个view<br>
     * 关联的规则为有输入时才可以点击<br>
     * 
     * @param target
     *            被关联的输入框
     * @param view
     *            相关联的view (可以是button,imageview,imageButton,view或其他)
     * @param bas
     *            一组数据源部位空的adapper
     */
    public static void relevanceView(TextView target, View view,
            BaseAdapter... bas) {
        // A minimum of 1 means any non-blank input enables the view.
        relevanceView(target, view, 1, bas);

    }

    /**
     * 关联一个view<br>
     * 
     * @param target
     *            被关联的输入框
     * @param view
     *            相关联的view (可以是button,imageview,imageButton,view或其他)
     * @param desLength
     *            被关联的输入框输入长度必须不小于desLength
     * @param bas
     *            一组数据源部位空的adapper
     */
    public static void relevanceView(TextView target, View view,
            int desLength, BaseAdapter... bas) {
        // The maximum stays 0 here, which the watcher treats as no upper bound.
        target.addTextChangedListener(new RelevanceTextWatcher(view,
                desLength, bas));
    }

    /**
     * 关联一个view<br>
     * 
     * @param target
     *            被关联的输入框
     * @param view
     *            相关联的view (可以是button,imageview,imageButton,view或其他)
     * @param miniDesLength
     *            被关联的输入框输入长度必须不小于miniDesLength
     * @param maxDesLength
     *            被关联的输入框输入长度必须不大于maxDesLength
     * @param bas
     *            一组数据源部位空的adapper
     */
    public static void relevanceView(TextView target, View view,
            int miniDesLength, int maxDesLength, BaseAdapter... bas) {
        // A maximum of 0 or less disables the upper check; a maximum below the minimum means the
        // view is never enabled.
        target.addTextChangedListener(new RelevanceTextWatcher(view,
                miniDesLength, maxDesLength, bas));
    }

    /**
     * 关联一个view<br>
     * 
     * @param ets
     *            被关联的输入框，是一个数组
     * @param view
     *            相关联的view (可以是button,imageview,imageButton,view或其他)
     */
    public static void relevanceView(TextView[] ets, View view) {
        // Every field then needs at least one non-blank character.
        int[] desLengths = new int[ets.length];
        for (int i = 0; i < ets.length; i++) {
            desLengths[i] = 1;
        }
        relevanceView(ets, desLengths, view);
    }

    /**
     * 关联一个view<br>
     * 
     * @param ets
     *            被关联的输入框，是一个数组
     * @param view
     *            相关联的view (可以是button,imageview,imageButton,view或其他)
     */
    public static void relevanceView(TextView[] ets, int[] desLengths, View view) {
        // desLengths must be at least as long as ets, since afterTextChanged indexes it with each
        // field's position.
        RelevanceTextWatcher textWatcher = new RelevanceTextWatcher(ets,
                desLengths, view);
        // One shared watcher goes on every field, so an edit in any field rechecks all of them.
        for (TextView testChange : ets) {
            testChange.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Holds either the single-field settings or the multi-field arrays, chosen by mIsMulti at
     * construction.
     */
    private static class RelevanceTextWatcher implements TextWatcher {

        private int mMinLength;
        private final boolean mIsMulti;
        private TextView[] mTvs;
        private int[] mMinLengths;
        /**
         * Zero means no upper bound and is ignored when adapters are present.
         */
        private int mMaxLength;
        private final View mRelevanceView;
        /**
         * When non-empty, a filled adapter set can enable the view even with too little text.
         */
        private BaseAdapter[] mAdapters;

        public RelevanceTextWatcher(View view, int desLength,
                BaseAdapter[] adapters) {
            mIsMulti = false;
            this.mRelevanceView = view;
            this.mMinLength = desLength;

            this.mAdapters = adapters;
        }

        public RelevanceTextWatcher(View view, int miniDesLength,
                int maxDesLength, BaseAdapter[] adapters) {
            mIsMulti = false;
            this.mRelevanceView = view;
            this.mMinLength = miniDesLength;
            this.mMaxLength = maxDesLength;

            this.mAdapters = adapters;
        }

        public RelevanceTextWatcher(TextView[] ets, int[] desLengths, View view) {
            mIsMulti = true;
            this.mTvs = ets;
            this.mMinLengths = desLengths;
            this.mRelevanceView = view;
        }

        /**
         * Applies only to single-field mode and takes effect at the next edit.
         */
        public void setMinLength(int minLength) {
            this.mMinLength = minLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean change = false;
            if (mIsMulti) {
                change = true;
                for (int i = 0; i < mTvs.length; i++) {
                    // Trimming makes whitespace count for nothing: "  ab " has length 2.
                    if (mTvs[i].getText().toString().trim().length() < mMinLengths[i]) {
                        change = false;
                    }
                }
                relevanceChange(change);
            } else {
                // Single mode reads the edited text directly from s rather than from a stored
                // TextView.
                int length = s.toString().trim().length();
                if (null != mAdapters && mAdapters.length > 0) {
                    change = true;
                    for (BaseAdapter adapter : mAdapters) {
                        if (adapter.getCount() <= 0) {
                            change = false;
                        }
                    }
                    // Text long enough, or every adapter non-empty: with minimum 1, empty text and
                    // adapters of count 3 and 5 enable the view, while one adapter of count 0
                    // disables it.
                    change = length >= mMinLength || change;
                    relevanceChange(change);
                } else {
                    // With minimum 6 and maximum 11, 5 characters disable the view, 8 enable it
                    // and 12 disable it.
                    if (mMaxLength > 0) {
                        change = length >= mMinLength && length <= mMaxLength;
                    } else {
                        change = length >= mMinLength;
                    }
                    relevanceChange(change);
                }

            }

        }

        private void relevanceChange(boolean change) {
            if (change) {
                mRelevanceView.setEnabled(true);
            } else {
                mRelevanceView.setEnabled(false);
            }
        }

    }
}

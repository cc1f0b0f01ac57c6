/*
 * Static helpers that pass visibility, enabled state, colors and text reads straight through to
 * Android views. setTextSpanSet is the only helper with logic: it copies the given text into a
 * SpannableStringBuilder, applies the color or size spans that each TextSpanSet describes, and
 * sets the result on a TextView. A TextSpanSet carries parallel arrays, and the same index i in
 * start, end, data and flag describes one span.
 */
package com.bellebex.ultimatefram.util;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * view 助手
 */
@SuppressWarnings("unused")
public class UltimateViewHelper {

	public static boolean isViewVisibility(View view) {
		int visibility = view.getVisibility();
		return visibility == View.VISIBLE;
	}

	public static void setViewVisibility(View view, int visibility) {
		view.setVisibility(visibility);
	}

	public static int getViewVisibility(View view) {
		return view.getVisibility();
	}
	
	public static void setViewEnable(View view, boolean enable) {
		view.setEnabled(enable);
	}

	public static boolean getViewEnable(View view) {
		return view.isEnabled();
	}

	public static void setTextViewColor(TextView view, int color) {
		view.setTextColor(color);
	}

	public static void setTextViewHintColor(TextView view, int color) {
		view.setHintTextColor(color);
	}

	/**
	 * Any view that is not a TextView yields null rather than throwing.
	 */
	public static CharSequence getViewText(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText();
		return null;
	}

	public static void setViewBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}
	
	/**
	 * The view is changed only when UltimateUtils.isEmpty reports the text as non-empty. v must be
	 * a TextView, because the final cast would otherwise throw ClassCastException.
	 */
	public static void setTextSpanSet(View v, Object text, TextSpanSet... textSpan) {
		if (!UltimateUtils.isEmpty(text)) {
			String s = text.toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder(s); 
			for (TextSpanSet span : textSpan) {
				int[] start = span.getStart();
				int[] end = span.getEnd();
				int[] data = span.getData();
				int[] flag = span.getFlag();
				switch (span.getSpanType()) {
					case ForegroundColorSpan:
						// The data array sets the loop count, so start, end and flag must each be
						// at least as long as data. Spans are applied in array order.
						for (int i = 0; i < data.length; i++) {
							ssb.setSpan(new ForegroundColorSpan(data[i]), start[i], end[i], flag[i]);
						}
						break;
					case AbsoluteSizeSpan:
						for (int i = 0; i < data.length; i++) {
							// The size value goes through Compatible.compatTextSize before it
							// becomes an AbsoluteSizeSpan.
							ssb.setSpan(new AbsoluteSizeSpan(Compatible.compatTextSize(data[i])), start[i], end[i], flag[i]);
						}
						break;
				}
			}
			((TextView) v).setText(ssb);
		}
	}
	
	public enum SpanType {
		ForegroundColorSpan,
		AbsoluteSizeSpan
	}
	
	/**
	 * Each instance stores the arrays it is given and applies them all with one span type. Index i
	 * across the four arrays forms one span.
	 */
	public static class TextSpanSet {
		
		private SpanType spanType;
		private int[] start;
		private int[] end;
		private int[] data;
		private int[] flag;
		
		public TextSpanSet(SpanType spanType, int[] start, int[] end, int[] data, int[] flag) {
			this.spanType = spanType;
			this.start = start;
			this.end = end;
			this.data = data;
			this.flag = flag;
		}
		
		public SpanType getSpanType() {
			return spanType;
		}

		public int[] getStart() {
			return start;
		}

		public int[] getEnd() {
			return end;
		}

		public int[] getData() {
			return data;
		}

		public int[] getFlag() {
			return flag;
		}
	}

}

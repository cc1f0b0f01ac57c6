/*
 * Popup that shows a shop's name, its notice text and up to three promotion lines: full reduction,
 * preferential and free. setArgument fills all of them. When every promotion is empty, the
 * reduction view shows a placeholder in white. Otherwise each empty promotion hides its view, and
 * each non-empty one gets spans marking its first character in a colour of its own and the rest in
 * white. Tapping close dismisses the popup.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper.SpanType;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.xbz.R;

public class NoticeDetailsPopup extends UltimatePopupWindow implements View.OnClickListener {
	public NoticeDetailsPopup(Context context, int width, int height) {
		super(context, R.layout.lay_notice_details, width, height);
	}

	@Override
	protected void initView() {
		// Only the close view gets this listener, and onClick dismisses without checking which
		// view was clicked.
		setOnClick(this, R.id.tv_close);
	}

	@Override
	protected void initEvent() {
		// The show and hide animation comes from the TransBounceTop style.
		setAnimationStyle(R.style.TransBounceTop);
	}

	public void setArgument(String name, String notice, StringBuilder fullReduction, StringBuilder preferential, StringBuilder free) {
		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_notice)).setText(notice);

		// Only tv_reduction gets the placeholder; tv_send and tv_free are left as the layout set
		// them. The single white span covers the whole placeholder text.
		if (UltimateUtils.isAllEmpty(fullReduction, preferential, free)) {
			String text = "暂无优惠信息";
			UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), text, new TextSpanSet(SpanType.ForegroundColorSpan, new int[] {
					0
			}, new int[] {
					text.length()
			}, new int[] {
					Color.WHITE
			}, new int[] {
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			}));
		} else {
			if (UltimateUtils.isEmpty(fullReduction)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_reduction), View.GONE);
			} else {
				// Two span sets split the text at index 1. Example: with an 8-character builder,
				// [0,1) gets colour c_ff635b and size 60, and [1,8) gets white and size 48.
				UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), fullReduction, new TextSpanSet(SpanType.ForegroundColorSpan, new int[] {
						0, 1
				}, new int[] {
						1, fullReduction.length()
				}, new int[] {
						getResources().getColor(R.color.c_ff635b), Color.WHITE
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}), new TextSpanSet(SpanType.AbsoluteSizeSpan, new int[] {
						0, 1
				}, new int[] {
						1, fullReduction.length()
				}, new int[] {
						60, 48
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}));
			}

			if (UltimateUtils.isEmpty(preferential)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_send), View.GONE);
			} else {
				// Same split as the reduction line, with the first character in c_18b4ed.
				UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_send), preferential, new TextSpanSet(SpanType.ForegroundColorSpan, new int[] {
						0, 1
				}, new int[] {
						1, preferential.length()
				}, new int[] {
						getResources().getColor(R.color.c_18b4ed), Color.WHITE
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}), new TextSpanSet(SpanType.AbsoluteSizeSpan, new int[] {
						0, 1
				}, new int[] {
						1, preferential.length()
				}, new int[] {
						60, 48
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}));
			}

			if (UltimateUtils.isEmpty(free)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_free), View.GONE);
			} else {
				// Same split again, with the first character in c_2aae84.
				UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_free), free, new TextSpanSet(SpanType.ForegroundColorSpan, new int[] {
						0, 1
				}, new int[] {
						1, free.length()
				}, new int[] {
						getResources().getColor(R.color.c_2aae84), Color.WHITE
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}), new TextSpanSet(SpanType.AbsoluteSizeSpan, new int[] {
						0, 1
				}, new int[] {
						1, free.length()
				}, new int[] {
						60, 48
				}, new int[] {
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				}));
			}
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}

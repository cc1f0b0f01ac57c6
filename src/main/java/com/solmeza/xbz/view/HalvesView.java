/*
 * Horizontal row whose getChildView builds, but does not add, one vertical item: a 1×3 dp grey
 * marker above a row holding the given text in orange and a money label. Callers add the returned
 * views themselves. Where an item sits depends on its index relative to size / 2.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.xbz.R;

public class HalvesView extends LinearLayout {
	private final Context		mContext;

	public HalvesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	public View getChildView(String text, int currentIndex, int size) {
		LinearLayout linGroup = new LinearLayout(mContext);
		linGroup.setOrientation(VERTICAL);

		// 设置文字
		TextView tvText = new TextView(mContext);
		// Text size goes through Compatible.compatTextSize and is applied in raw pixels.
		tvText.setTextColor(getResources().getColor(R.color.c_ff7800));
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40f));
		tvText.setText(text);

		TextView tvPrice = new TextView(mContext);
		tvPrice.setTextColor(getResources().getColor(R.color.c_676767));
		tvPrice.setText(R.string.text_money);
		tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(28f));

		LinearLayout subGroup = new LinearLayout(mContext);
		subGroup.setOrientation(HORIZONTAL);
		subGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subGroup.addView(tvText);
		subGroup.addView(tvPrice);

		View view = new View(mContext);
		// The marker is 1 dp wide and 3 dp tall, drawn with the c_c9c9c9 background.
		view.setLayoutParams(new ViewGroup.LayoutParams((int) ScreenInfo.dip2Px(1), (int) ScreenInfo.dip2Px(3)));
		view.setBackgroundResource(R.color.c_c9c9c9);

		// 非中间项平分宽度，前半部分居左，后半部分居右
		if (size / 2 != currentIndex) {
			linGroup.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (size / 2 > currentIndex) {
				linGroup.setGravity(Gravity.LEFT);
			} else {
				linGroup.setGravity(Gravity.RIGHT);
			}
		}
		else if (currentIndex == size - 1) {
			linGroup.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			linGroup.setGravity(Gravity.RIGHT);
		} else {
			linGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			linGroup.setGravity(Gravity.CENTER);
		}

		linGroup.addView(view);
		linGroup.addView(subGroup);

		return linGroup;
	}
}

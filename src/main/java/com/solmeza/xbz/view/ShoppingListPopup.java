/*
 * Bottom popup listing the currently selected goods, with a pointer arrow and a clean button. show
 * turns the values of the selection map into rows. Each row's minus and plus buttons report
 * through the OnMenuControlListener, which holds the quantities; the adapter only redraws or drops
 * rows afterwards. initEvent must run before show, because it creates the adapter. A listener must
 * be set before any button is pressed, because every click handler calls it.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.xbz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingListPopup extends UltimatePopupWindow
		implements
			View.OnClickListener {

	public ShoppingListPopup(Context context, int height) {
		super(context, R.layout.lay_shopping_list_popup,
				LinearLayout.LayoutParams.MATCH_PARENT, height, true);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent() {
		setOutsideTouchable(true);
		setOnClick(this, R.id.tv_clean);

		setAnimationStyle(R.style.DialogTransBottomAnim);
		setColorBackGroundDrawable("#000000", 127);

		View v = findViewById(R.id.polygon);

		int width = (int) Compatible.compatibleSize(38);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) Compatible.compatibleSize(30));
		// Centres the arrow under a 165-unit wide target that starts 13dp from the left. For
		// example, with 13dp as 26px and compatibleSize returning its argument, 26 + 82.5 − 19
		// gives 89px after the int cast.
		lp.leftMargin = (int) (ScreenInfo.dip2Px(13.0F) + Compatible.compatibleSize(165) / 2 - width / 2);
		v.setLayoutParams(lp);

		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter = new ShoppingListAdapter(getContext(), new ArrayList(), R.layout.lay_shopping_list_popup_item));
	}

	private ShoppingListAdapter mAdapter;
	private GoodsDetailsPopup.OnMenuControlListener mListener;

	@Override
	public void onClick(View v) {
		// Clearing the selection is left to the listener; the popup itself only closes.
		mListener.clean();
		dismiss();
	}

	public void show(View viewAnchor,
			Map<Map<String, Object>, Map<String, Object>> selectGoods) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// Only the values become rows; the keys are not used.
		for (Map.Entry<Map<String, Object>, Map<String, Object>> e : selectGoods.entrySet()) {
			data.add(e.getValue());
		}
		mAdapter.addAllDatum(data, true);
		showAtTop(viewAnchor);
	}

	public void setOnMenuControlListener(GoodsDetailsPopup.OnMenuControlListener listener) {
		mListener = listener;
	}

	private class ShoppingListAdapter extends CommonAdapter {

		public ShoppingListAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void convert(Object itemData, Holder holder, final int position) {
			final Map<String, Object> map = (Map<String, Object>) itemData;
			holder.setText(R.id.tv_name, map.get("title"));
			if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
				holder.setVisibility(R.id.tv_specifications, View.GONE);
			} else {
				holder.setText(R.id.tv_specifications, map.get("attribute_name"));
				holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
			}
			holder.setText(R.id.tv_price, String.format("¥ %s", map.get("now_price")));
			holder.setText(R.id.tv_count, map.get("num"));
			holder.setOnClickListener(R.id.tv_ic_minus, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is read back from this same map right after the call, so the
					// listener has to lower num in place. num must hold an Integer for the cast
					// below.
					mListener.onNumChange(false, map);
					int num = ((Integer) map.get("num"));
					// A row that reaches zero is removed by the position captured when it was
					// bound, and the popup closes once no rows remain.
					if (num == 0) {
						itemRemove(position);
						if (getCount() == 0) {
							dismiss();
						}
					} else {
						notifyDataSetChanged();
					}
				}
			});
			holder.setOnClickListener(R.id.tv_ic_plus, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean b = mListener.onNumChange(true, map);
					// The listener's return value decides whether the increase took effect and the
					// row needs a redraw.
					if (b) {
						notifyDataSetChanged();
					}
				}
			});
		}
	}
}

/*
 * Shows a list of extra services fetched from the server, reusing CommunityNotifyFrag's list
 * handling. It overrides the endpoint, the reply parsing, the cell binding and the click action.
 * Each reply row has funcid, name, icon, bgcolor and url, and tapping a row opens
 * ServiceMoreDetails with that row's url and name.
 */
package com.solmeza.xbz.service;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class ServiceMore extends CommunityNotifyFrag {
	/**
	 * No empty view is built for this list, whatever the parent would build.
	 */
	@Override
	public void buildEmptyView() {

	}

	@Override
	public void openUrl() {
		this.openUrl(Cons.URL.BASE
				+ "/service/conservice/index", new RequestParams(
				new String[] { "sess_id" },
				new String[] { getSessId() }));
	}

	@Override
	public void onConnComplete(String result,
			int which, Object[] tag) {
		// The refresh indicator is stopped before the parsed rows are inserted.
		lv.onRefreshComplete();
		adapter.insertAll(JsonFormat.formatArray(result, "funcid",
				"name", "icon", "bgcolor", "url"), true);
	}

	@Override
	public void initFlexibleBar() {
		setFlexTitle(this
				.getString(R.string.text_more_service));
		setOnFlexibleClickListener();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRecycleItemClickListener(Object data,
			View view, int position, long id, int type) {
		Map<String, Object> map = (Map<String, Object>) data;
		// Only the url and name reach the details fragment, under the keys it reads back in
		// initEvent.
		this.replaceFragment(new ServiceMoreDetails()
				.setArgument(
						new String[] { "s_url", "s_name" },
						new Object[] { map.get("url"),
								map.get("name") }), true);
	}

	@Override
	public void convertItem(Object data,
			UltimateRecycleHolder holder, int position) {
		Compatible.compatSize(holder.getView(R.id.rl_temp),
				132);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) data;
		ShapeDrawable bgDrawable = new ShapeDrawable();
		bgDrawable.setShape(new OvalShape());
		// "bgcolor" must be a color string that Color.parseColor accepts, such as "#FF8800"; any
		// other value throws IllegalArgumentException.
		bgDrawable.getPaint().setColor(
				Color.parseColor(map.get("bgcolor")
						.toString()));
		holder.setBackgroundDrawable(R.id.rl_temp,
				bgDrawable);
		holder.setText(R.id.tv_service_name,
				map.get("name"));
		// The "icon" value is passed to setTypeFace for the icon text view.
		holder.setTypeFace(R.id.tv_ic_service, map.get("icon")
				.toString());
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_service_more_item;
	}
}

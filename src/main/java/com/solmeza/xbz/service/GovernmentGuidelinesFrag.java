/*
 * Lists government-service categories in the housekeeping list screen and opens the booking form
 * for a chosen sub-category. openUrl requests the category tree with the session id,
 * onConnComplete flattens it into section headers plus child rows, and a row click passes that
 * child's data to GuidelinesEditFrag.
 */
package com.solmeza.xbz.service;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政务指南
 * 
 */
public class GovernmentGuidelinesFrag extends HousekeepingServiceFrag
{

	@Override
	public void initFlexibleBar()
	{
		super.initFlexibleBar();
		setFlexTitle("政务指南");
	}
	
	@Override
	public void buildEmptyView()
	{
		super.buildEmptyView();
		((TextView)lv.getEmptyView().findViewById(R.id.text1)).setText("暂无政务服务");
	}
	
	@Override
	public void openUrl()
	{
		openUrl(Cons.URL.BASE+"/service/Government/category", new RequestParams(
			new String[]{"sess_id"},
			new String[]{getSessId()}), false);
	}
	
	@Override
	public void onConnComplete(String result, int which, Object[] tag)
	{
		lv.onRefreshComplete();

		// Categories whose "son" is empty are dropped entirely, so they get no header.
		List<Map<String, Object>> dataList = JsonFormat.formatArray(result, "icon", "cateid", "zone_id", "communityid", "son", "show", "parentid", "cate_name");
		List data = new ArrayList();
		Map header = new HashMap();
		for(int i=0; i<dataList.size(); ++i)
		{
			if(!isEmpty(dataList.get(i).get("son")))
			{
				// The header key is the child count so far, which is where this category's first
				// child lands. For example, A with 2 children and C with 3 give headers {0: A, 2:
				// C} over 5 rows.
				header.put(data.size(), dataList.get(i));
				data.addAll(JsonFormat.formatArray(dataList.get(i).get("son"), "cateid", "zone_id", "icon", "communityid", "show", "parentid", "cate_name", "text"));
			}
		}
		// The final true argument is passed with the whole new list, so each response replaces
		// what was shown.
		adapter.insertAll(data, header, true);
	}
	
	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type)
	{
		Map<String, Object> child = (Map<String, Object>) data;
		// The child's "text" field is itself JSON, parsed here so its title and content become the
		// form's heading and body.
		Map<String, Object> text = JsonFormat.formatJson(child.get("text"), "title", "content");

		replaceFragment(
			new GuidelinesEditFrag().setArgument(new String[]{
				"s_cateid", "s_cate_name", "s_text", "s_content"},
				new Object[]{
				child.get("cateid"), child.get("cate_name"),
				text.get("title"), text.get("content")}), true);
	}

}

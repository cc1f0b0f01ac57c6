/*
 * Reuses the housekeeping list screen to show convenience phone numbers grouped by category. It
 * requests the category list, flattens each category's child entries into one list, and records
 * each category as a header keyed by the index where its children start. Each entry shows an icon
 * glyph, a colour and a name, and tapping an entry opens the dialler with its number.
 */
package com.solmeza.xbz.service;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConveniencePhoneFrag extends HousekeepingServiceFrag {

    @Override
    public void buildEmptyView() {
        // The base class builds the empty view first; only its text is replaced here.
        super.buildEmptyView();
        ((TextView) (lv.getEmptyView().findViewById(R.id.text1))).setText("暂无便民电话服务");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Coniphone/index",
                new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}
                ), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conveniencephone_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(getString(R.string.text_convenience_phone));
        setOnFlexibleClickListener();
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) item;
        // A missing number throws a NullPointerException in toString.
        UltimateService.callDial(getActivity(), map.get("number").toString());
    }

    @Override
    public void onConnComplete(String json, int which, Object[] tag) {
        // Ends the refresh indicator directly instead of calling the base onConnComplete.
        lv.onRefreshComplete();
        List<Map<String, Object>> mapList = JsonFormat.formatArray(json, new String[]{"name", "child"});
        List data = new ArrayList();
        Map headerDatum = new HashMap();
        // Each header key is the data size before that category's children are added. For example,
        // a category with 3 children followed by one with 2 gives keys 0 and 3 and 5 rows. A
        // category with no children shares its key with the next category, whose put replaces it.
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, Object> temp = mapList.get(i);
            headerDatum.put(data.size(), temp);
            // child is parsed as an array, and pid is kept for convertHeaderItemId.
            data.addAll(JsonFormat.formatArray(temp.get("child"), new String[]{"id", "name", "number", "icon", "pid"}));
        }
        adapter.insertAll(data, headerDatum, true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        // icon is a nested JSON string that holds a glyph name and a colour.
        Map<String, Object> map1 = JsonFormat.formatJson(map.get("icon"),
                new String[]{"name", "color"});

        // The glyph name goes through setTypeFace, and the colour string below colours the same
        // view.
        holder.setTypeFace(R.id.tv_ic_company_call, map1.get("name").toString());
        holder.setText(R.id.tv_company_name, map.get("name").toString());
        holder.setTextColor(R.id.tv_ic_company_call, map1.get("color").toString());

    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        holder.setText(R.id.tv_post_status, ((Map) item).get("name"));
        // Pads header rows by 20dp on the left and 5dp at the top and bottom, with no right
        // padding, converted to pixels.
        holder.getContentView().setPadding(
                (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5));

    }

    @Override
    public long convertHeaderItemId(int position, Object o) {
        // The header id is the row's pid parsed as an int and widened to long. A missing pid
        // throws a NullPointerException, and a non-numeric one throws a NumberFormatException.
        return Integer.valueOf(((Map) o).get("pid").toString());
    }

}

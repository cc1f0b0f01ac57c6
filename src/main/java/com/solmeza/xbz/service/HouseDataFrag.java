/*
 * Shows one type of rental or sale listing in the list from CommunityNotifyFrag, fetching it from
 * the rental-house index with the session id and the s_type argument. Each reply is parsed into
 * one map per listing and passed to insertAllData with true. convertItem draws a row from that
 * map, using mType to choose the apartment summary and price unit. Tapping a row opens
 * HouseRentDetailFrag with the row's fields as arguments.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 房源信息
 */
public class HouseDataFrag extends CommunityNotifyFrag {

    /**
     * Read from s_type in initEvent. convertItem switches on it, and any value other than "1", "2"
     * or "3" leaves the house-info text null.
     */
    private String mType;//房源的类型 1.出租 2.合租 3.二手楼盘

    @Override
    public void initFlexibleBar() {

    }

    /**
     * Returning false hides the flexible title bar, so initFlexibleBar has nothing to set up.
     */
    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无房屋信息");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mType = getArguments().getString("s_type");
    }

    @Override
    public void openUrl() {
        // Sends the s_type argument directly rather than mType.
        openUrl(Cons.URL.BASE + "/service/Rentalhouse/index", new RequestParams(new String[]{"sess_id", "type"}, new String[]{getSessId(), getArguments().getString("s_type")}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_house_rent_item;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        super.onConnComplete(result, which, tag);
        insertAllData(JsonFormat.formatArray(result, new String[]{"i_id", "rentalid", "type", "userid", "landlord", "sex", "mobile", "title", "photo", "apartment", "rent", "area", "description", "decoration", "floors", "invalid", "create_time", "head", "update_time"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // create_time goes under l_create_time, and i_id goes under s_id.
        replaceFragment(new HouseRentDetailFrag().setArgument(new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo", "s_apartment", "s_rent", "s_area", "s_description", "s_decoration", "s_floors", "s_head", "l_create_time", "s_id"}, new Object[]{map.get("type"), map.get("landlord"), map.get("mobile"), map.get("title"), map.get("photo"), map.get("apartment"), map.get("rent"), map.get("area"), map.get("description"), map.get("decoration"), map.get("floors"), map.get("head"), map.get("create_time"), map.get("i_id")}), true);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 266, 200);
        Map<String, Object> map = (Map<String, Object>) data;
        List<String> photo = JsonFormat.formatArray(map.get("photo"));
        // An empty photo list falls back to "" for the thumbnail; otherwise the first photo is
        // shown.
        holder.setImageViewByAddress(!UltimateUtils.isListEmpty(photo) ? photo.get(0) : "", R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_house_info, map.get("description"));
        // update_time is taken as Unix time and shown as a year-month-day date.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(map.get("update_time").toString()), "yyyy-MM-dd"));
        Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"room", "hall", "bathroom"});
        String houseInfo = null;
        switch (mType) {
            case "1":
                houseInfo = String.valueOf(apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫  整租");
                holder.setText(R.id.tv_money, map.get("rent") + "元/月");
                break;
            case "2":
                houseInfo = String.valueOf(apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫  合租");
                holder.setText(R.id.tv_money, map.get("rent") + "元/月");
                break;
            case "3":
                houseInfo = String.valueOf("建筑面积  " + map.get("area") + "平  " + apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫");
                holder.setText(R.id.tv_money, map.get("rent") + "万");
                break;
        }
        // This overwrites the description set on tv_house_info above, so the row shows the
        // apartment summary. Types "1" and "2" give rooms, halls and bathrooms with a monthly
        // rent, and "3" adds the built area and prices in 万.
        holder.setText(R.id.tv_house_info, houseInfo);
    }

}

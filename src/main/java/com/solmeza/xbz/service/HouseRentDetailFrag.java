/*
 * Shows the details of one rental or sale listing using only the fragment's arguments: a photo
 * pager, the listing type, price, layout, floor, description, the landlord's contact details and
 * the release date. initEvent fills every view from those arguments. openUrl posts the session id
 * and the "s_id" argument to "/service/rentalhouse/changeCount", and onConnComplete ignores the
 * reply. Tapping the call or SMS row dials or texts the number shown on screen. Tapping a photo
 * opens the full-screen image viewer with the URL list kept as the pager's tag.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：房屋出租详情
 */

public class HouseRentDetailFrag extends UltimateNetFrag implements View.OnClickListener, OnPageItemClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_houserent_details;
    }

    @Override
    public void initView() {
    }

    @Override
    public void openUrl() {
        // The listing id comes from the "s_id" argument, which is not among the keys that
        // initEvent reads.
        openUrl(Cons.URL.BASE + "/service/rentalhouse/changeCount", new RequestParams(new String[]{"sess_id", "i_id"}, new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_housing_details);
        setOnFlexibleClickListener();
        mCompatible.compatSize(R.id.iv_portrait, 118);
        mCompatible.compatHeight(new int[]{R.id.vp, R.id.rl_temp}, new int[]{730, 168});
        mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
        ViewPagerIndicator vp = (ViewPagerIndicator) findViewById(R.id.vp);
        // Most of these values are read with toString below, so a missing s_type, s_title,
        // s_decoration, s_landlord, s_mobile or s_rent would throw a NullPointerException.
        Map<String, Object> map = getArgument("s_type", "s_landlord", "s_mobile", "s_title", "s_photo", "s_apartment", "s_rent", "s_area", "s_description", "s_floors", "s_decoration", "l_create_time", "s_head");
        // s_photo is a JSON array of image URLs, and the pager and its click listener are set up
        // only when it is non-empty.
        if (!UltimateUtils.isEmpty(map.get("s_photo"))) {
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> list = new ArrayList<>();
            List<String> imageData = JsonFormat.formatArray(map.get("s_photo"));
            for (String s : imageData) list.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(s, LoadType.HTTP));
            vp.setOnItemClickListener(this).setImageAdapter(list);
            // The same URL list is stored as the tag so that onPageItemClick can hand it to the
            // image viewer.
            vp.setTag(imageData);
        }
        // Type code "1" is a whole rental and "2" a shared rental, both priced per month in yuan,
        // while "3" is a sale priced in 万; for example, rent "3500" with type "1" shows "3500元/月".
        // Any other code keeps the raw code as the type text and leaves rent null.
        String type = map.get("s_type").toString();
        String rent = null;
        switch (type) {
            case "1":
                type = getString(R.string.text_full_rent);
                rent = map.get("s_rent").toString() + "元/月";
                setText(R.id.tv_sell_type, "租金:");
                break;
            case "2":
                type = getString(R.string.text_joint_rent);
                rent = map.get("s_rent").toString() + "元/月";
                setText(R.id.tv_sell_type, "租金:");
                break;
            case "3":
                type = getString(R.string.text_sell_house);
                rent = map.get("s_rent").toString() + "万";
                setText(R.id.tv_sell_type, "售价:");
                break;
        }
        // s_apartment is a JSON object holding room, hall and bathroom counts, which are joined
        // with their localized unit words; counts 2, 1, 1 read as 2 rooms, 1 hall, 1 bathroom.
        Map<String, Object> apartment = JsonFormat.formatJson(map.get("s_apartment"), "room", "hall", "bathroom");
        // The ten view ids and ten strings pair by position, so both arrays must be reordered
        // together; an empty description falls back to "暂无描述".
        setText(new int[]{R.id.tv_apply_type, R.id.tv_house_title, R.id.tv_rent, R.id.tv_decorate, R.id.tv_area, R.id.tv_house_type, R.id.tv_floor, R.id.tv_describe, R.id.tv_nickname, R.id.tv_phone_num}, new String[]{type,
                map.get("s_title").toString(), rent, map.get("s_decoration").toString(), map.get("s_area") + "平", apartment.get("room").toString() + getString(R.string.text_room) + apartment.get("hall").toString() + getString(R.string.text_hall) + apartment.get("bathroom").toString() + getString(R.string.text_rest),
                UltimateUtils.getString(map.get("s_floors")), isEmpty(map.get("s_description")) ? "暂无描述" : map.get("s_description").toString(), map.get("s_landlord").toString(), map.get("s_mobile").toString()});
        // l_create_time is cast to Long, so the argument must hold a Long and not another number
        // type.
        setText(R.id.tv_date, getString(R.string.text_f_time_for_release, DateFormat.formatUnixDate((Long) map.get("l_create_time"), "yyyy年MM月dd日 HH:mm")));
        setOnClick(this, R.id.lin_call, R.id.lin_sms);
        UltimateImageLoaderHelper.loadImage(map.get("s_head"), (ImageView) findViewById(R.id.iv_portrait), LoadType.HTTP);
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
    }

    @Override
    public void onClick(View v) {
        // The number is read back from the text view filled from s_mobile, so call and SMS always
        // use the number shown on screen.
        String phoneNum= ((TextView) findViewById(R.id.tv_phone_num)).getText().toString();
        switch (v.getId()) {
            case R.id.lin_call:
                UltimateService.callDial(getActivity(), phoneNum);
                break;
            case R.id.lin_sms:
                UltimateService.sendSMS(getActivity(), phoneNum);
                break;
        }
    }

    @Override
    public void onPageItemClick(int position, View v, ViewGroup parent) {
        // The parent is the pager whose tag was set in initEvent; that tag exists whenever the
        // click listener was registered.
        List<String> data = (List<String>) parent.getTag();
        // The viewer gets the HTTP load type as an ordinal, the "data_list" mode, the tapped index
        // and the full URL list.
        startActivity(DisplayImageActivity.class, new String[]{"i_load_type", "s_data_type", "i_position", "c_data"}, new Object[]{LoadType.HTTP.ordinal(), "data_list", position, data}, false);
    }
}

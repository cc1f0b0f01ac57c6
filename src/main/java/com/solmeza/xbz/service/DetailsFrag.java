/*
 * Shows one second-hand listing taken entirely from fragment arguments, in one of two layouts.
 * When "s" is "1", the layout hides the photo pager and shows the price-range rows. Any other
 * value shows the pager, built from the JSON array in "s_photo". Both layouts fill the shared text
 * views through Settext. openUrl posts the session and "s_id" to the changeCount endpoint, and
 * onConnComplete ignores the reply. The call and SMS buttons dial or message whatever number
 * Settext wrote into tv_mobile.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;

public class DetailsFrag extends UltimateNetFrag implements View.OnClickListener {


    /**
     * Avatar view for "s_head", assigned in initView and loaded in Settext.
     */
    private ImageView ivImg;
    /**
     * Photo pager, assigned in initView; initEvent and onResume both rely on it being set.
     */
    private ViewPagerIndicator vp;

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Secondhands/changeCount", new RequestParams(new String[]{"sess_id", "i_id"},
                new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Resizes the avatar, the pager and header heights, and the two contact buttons through
        // mCompatible before any content is set.
        mCompatible.compatSize(R.id.iv_img, 118);
        mCompatible.compatHeight(new int[]{R.id.iv_picture, R.id.rl_temp}, new int[]{730, 168});
        mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
        setOnClick(this, R.id.lin_call, R.id.lin_sms);
        // "1" is the value GoodsBuyFrag passes. GoodsSellFrag passes "2", which falls to the else
        // branch with the pager and photos.
        if (getArguments() != null && getArguments().getString("s").equals("1")) {

            setViewVisible(R.id.iv_picture, View.GONE);
            setViewVisible(R.id.v_1, View.VISIBLE);
            setViewVisible(R.id.v_2, View.VISIBLE);
            setViewVisible(R.id.tv_price, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            setText(R.id.tv_price_money, "价格范围");
            setText(R.id.tv_area, "区        域");
            setText(R.id.tv_m_describe, "描         述");
            // Fills the views that both layouts share; tv_price is filled here even when it is
            // hidden in the else branch.
            Settext();
        } else {

            setViewVisible(R.id.iv_picture, View.VISIBLE);
            setViewVisible(R.id.v_1, View.GONE);
            setViewVisible(R.id.v_2, View.GONE);
            setViewVisible(R.id.tv_price, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            setText(R.id.tv_price_money, "出售");
            setText(R.id.tv_area, "区域");
            setText(R.id.tv_m_describe, "物品描述");
            Settext();
            // Starts auto-scrolling before the adapter is attached, so scrolling applies to
            // whatever images are set just below.
            vp.autoScroll();
            List<String> ad = JsonFormat.formatArray(getArguments().getString("s_photo"));
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();
            // Wraps each URL parsed from "s_photo" as an HTTP-loaded pager bean; an empty array
            // gives an empty pager.
            for (int i = 0; i < ad.size(); i++) {
                data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(ad.get(i),
                        UltimateImageLoaderHelper.LoadType.HTTP));
            }
            vp.setImageAdapter(data);
        }
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the pager in both layouts, including the one where it is hidden.
        vp.onResume();
    }

    protected void Settext() {
        setText(R.id.tv_title, getArguments().getString("s_title"));
        // The timestamp argument is parsed with Long.valueOf, so a missing or non-numeric value
        // throws instead of showing a blank time.
        setText(R.id.tv_time, DateFormat.formatUnixDate(Long.valueOf(getArguments().getString("s_update_time")), "yyyy-MM-dd HH:mm"));
        setText(R.id.tv_price, getArguments().getString("s_low_price"));
        // Only the price gets the currency suffix; the low price on the line above is shown as
        // passed.
        setText(R.id.tv_money, getArguments().getString("s_price") + "元");
        setText(R.id.tv_address, getArguments().getString("s_location"));
        setText(R.id.tv_describe, getArguments().getString("s_info"));
        setText(R.id.tv_name, getArguments().getString("s_name"));
        setText(R.id.tv_mobile, getArguments().getString("s_mobile"));
        UltimateImageLoaderHelper.loadImage(getArguments().getString("s_head"), ivImg,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_buy_details;
    }

    @Override
    public void initView() {
        // The title tests for "2" while initEvent tests for "1", so any value other than "2" gets
        // the second title.
        if (getArguments().getString("s").equals("2")) {
            setFlexTitle("物品详情");
        } else {
            setFlexTitle("求购详情");
        }
        setOnFlexibleClickListener();
        ivImg = (ImageView) findViewById(R.id.iv_img);
        vp = (ViewPagerIndicator) findViewById(R.id.iv_picture);
    }

    @Override
    public void onClick(View v) {
        // Reads the displayed text rather than the argument, so both actions use exactly what
        // Settext put on screen.
        String phoneNum =  ((TextView) findViewById(R.id.tv_mobile)).getText().toString();
        switch (v.getId()) {
            case R.id.lin_call:
                UltimateService.callDial(getActivity(), phoneNum);
                break;
            case R.id.lin_sms:
                UltimateService.sendSMS(getActivity(), phoneNum);
                break;
        }
    }
}

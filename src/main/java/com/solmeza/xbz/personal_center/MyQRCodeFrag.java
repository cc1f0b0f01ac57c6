/*
 * Shows the user's QR card. The QR code is built at once from s_account in the user_info
 * preference, without waiting for the network. A request to myinfo/index then fills the portrait,
 * sex, nickname and age. The profile fields sit inside a nested myInfo object, so the response is
 * parsed in two steps.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.QRCode;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * Describe:我的二维码
 */
public class MyQRCodeFrag extends UltimateNetFrag {
    private ImageView ivPortrait;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_my_qr_code);
        setOnFlexibleClickListener();
        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        // Views and sizes are paired by index: the portrait gets 180 design units and the QR image
        // 748.
        Compatible.compatSize(new View[]{ivPortrait, ivQrCode}, new int[]{180, 748});
        mCompatible.compatWidth(R.id.lin_temp, 748);
        mCompatible.compatHeight(R.id.v_temp, 188);
        openUrl(Cons.URL.BASE + "/user/myinfo/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        // s_account must be stored in user_info beforehand, because its value is read with
        // toString to draw the code.
        QRCode.createQRCode(getPreference("user_info", new String[]{"s_account"}).get("s_account").toString(),
                ivQrCode);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_qr_code;
    }

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // First takes the myInfo object from the response, then reads the profile keys from it.
        Object myInfo = JsonFormat.formatJson(result, new String[]{"myInfo"}).get("myInfo");
        Map<String, Object> aMap = JsonFormat.formatJson(myInfo, new String[]{"photo", "nickname", "sex", "age", "signature", "community_name"});
        UltimateImageLoaderHelper.loadImage(aMap.get("photo"), ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // "0" shows secret, while "2" shows the woman icon text and switches the card background
        // drawable; any other value leaves tv_sex as the layout sets it.
        if (aMap.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
        } else if (aMap.get("sex").equals("2")) {
            setText(R.id.tv_sex, getString(R.string.text_ic_woman));
            findViewById(R.id.lin_temp1).setBackgroundResource(R.drawable.bg_stroke_white_1_corner_6_solid_fc8277);
        }
        // An empty age shows "0"; the nickname is set as received.
        setText(new int[]{R.id.tv_nickname, R.id.tv_age}, new Object[]{aMap.get("nickname"), UltimateUtils.isEmpty(aMap.get("age")) ? "0" : aMap.get("age")});
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // On error the portrait loader is given null instead of a URL.
        UltimateImageLoaderHelper.loadImage(null,
                ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}

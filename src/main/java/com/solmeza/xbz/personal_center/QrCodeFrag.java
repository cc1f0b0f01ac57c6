/*
 * Shows a QR code image in a centered ImageView 300 dp square. The image address comes from the
 * "qrcode_img" field returned by "/user/aboutus/getQrcode".
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class QrCodeFrag extends UltimateNetFrag {

    private ImageView ivImg ;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle(R.string.text_qr_code);
        setOnFlexibleClickListener();
    }

    @Override
    public View setCustomContentView() {
        ivImg = new ImageView(getActivity());
        // dip2Px converts 300 dp to pixels so the image keeps the same physical size on different
        // screen densities.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)ScreenInfo.dip2Px(300),(int)ScreenInfo.dip2Px(300));
        lp.gravity = Gravity.CENTER;
        ivImg.setLayoutParams(lp);
        return ivImg;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void openUrl() {
        // The overridden no-argument openUrl supplies this screen's request, sending the session
        // id.
        openUrl(Cons.URL.BASE + "/user/aboutus/getQrcode",new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "qrcode_img");
        // Only the "qrcode_img" field is read; it holds the image address passed to the loader.
        UltimateImageLoaderHelper.loadImage(map.get("qrcode_img"), ivImg);
    }
}

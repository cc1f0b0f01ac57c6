/*
 * Shows one redemption code from the code list and then loads the order it belongs to. initEvent
 * fills the title, code and order number from the s_data argument. The request that follows sends
 * the order number and type, and the response supplies the order picture and time.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 兑换码详情：参数 s_data 为兑换码列表中的一行 {title,cdkey,order_sn,order_type}
 */
public class ConversionCodeDetailsFrag extends UltimateNetFrag {

    /**
     * Filled in initEvent before the request starts; openUrl reads order_sn and order_type from
     * it.
     */
    private Map<String, Object> mData;

    @Override
    public int setContentView() {
        return R.layout.lay_conversion_code_details_frag;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The s_data argument is a JSON string, read here for these four keys.
        mData = JsonFormat.formatJson(getArgument("s_data").get("s_data"), "title", "cdkey", "order_sn", "order_type");
        setFlexTitle(R.string.text_conversion_code_details);
        setOnFlexibleClickListener();
        setText(R.id.tv_title, mData.get("title"));
        setText(R.id.tv_cdkey, mData.get("cdkey"));
        setText(R.id.tv_order_sn, getString(R.string.text_f_order_no, UltimateUtils.getString(mData.get("order_sn"))));
        // Loads the order the code belongs to, once the row's data is set.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/index/cdKeyInfo", new RequestParams(new String[]{"sess_id", "order_sn", "order_type"},
                new String[]{getSessId(), UltimateUtils.getString(mData.get("order_sn")), UltimateUtils.getString(mData.get("order_type"))}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "photo", "add_time");
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) findViewById(R.id.iv_img));
        // The order time is shown only when add_time is present, and it must then be a Unix
        // timestamp string or parsing throws.
        if (!isEmpty(map.get("add_time"))) {
            setText(R.id.tv_order_time, getString(R.string.text_f_order_time,
                    DateFormat.formatUnixDate(Long.valueOf(map.get("add_time").toString()), "yyyy-MM-dd HH:mm")));
        }
    }
}

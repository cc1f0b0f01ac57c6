/*
 * Reads the red packets and conversion codes of an account the store already holds, signed in by
 * its mobile. It then follows one code into its details, where the code, its order number and its
 * order time must be shown.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

@Config(qualifiers = "w360dp-h2000dp")
public class RedPacketAndCodeTest extends AppTest {

    @Test
    public void redPacketsAndConversionCodesOfTheUserWithACodesOrder() throws Exception {
        MainActivity main = OwnScreens.hub("13800000001", "张三");
        OwnActivity packets = OwnScreens.open(main, R.id.lin_red_picket);
        OwnScreens.top(packets, MyRedPicketFrag.class);
        AppTestSupport.waitFor(packets, "新人红包");
        AppTestSupport.waitFor(packets, "全场通用");
        AppTestSupport.waitFor(packets, "满50元减10元");

        OwnActivity codes = OwnScreens.open(main, R.id.lin_conversion_code);
        OwnScreens.top(codes, MyConversionCodeFrag.class);
        AppTestSupport.click(codes, "洗车券");
        OwnScreens.top(codes, ConversionCodeDetailsFrag.class);
        AppTestSupport.waitFor(codes, "XC8K2M");
        AppTestSupport.waitFor(codes, "订单号：I20231115001");
        // Only a prefix of the order time is compared, so the rest of the formatted time is not
        // pinned.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(codes).stream().anyMatch(t -> t.startsWith("下单时间：2023-11-1")), 5000));
    }
}

/*
 * Tests for rental listings in the service section, built on ServiceTest helpers and the static
 * type and pickPhotos helpers from SecondHandTest. fill types every field of the publish form,
 * picks a decoration grade from a dialog and checks a sex radio button. The phone number is a
 * parameter so that one test can pass a ten-digit number. The publish button's enabled state
 * follows the form's validity, and the published row is checked in the store for its photo count
 * and view count.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static com.solmeza.xbz.service.SecondHandTest.pickPhotos;
import static com.solmeza.xbz.service.SecondHandTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class HouseRentTest extends ServiceTest {

    @Test
    public void publishedRentalIsListedAndOpens() throws Exception {
        ServiceActivity a = open("租售");
        // the first tab's first load asks for whole rents
        assertTrue(shows(a, "阳光花园两居室"));
        // The room counts are joined and followed by two spaces and 整租, and the rent is shown with
        // the 元/月 suffix.
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("2室1厅1卫  整租", "2500元/月")));
        find(a.getWindow().getDecorView(), "发布").performClick();
        AppTestSupport.idle(200);
        assertTrue(shows(a, "发布出租"));
        fill(a, "13800000001");
        pickPhotos(a, R.id.gv, 1);
        assertTrue(a.findViewById(R.id.tv_release).isEnabled());
        a.findViewById(R.id.tv_release).performClick();
        assertTrue(toasted("发布成功"));
        // After publishing, the app returns to HouseRentFrag, where the new listing must appear.
        assertTrue(AppTestSupport.idleUntil(() -> top(a) instanceof HouseRentFrag, 3000));
        assertTrue(shows(a, "金色家园一居室"));
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("1室1厅1卫  整租", "1800元/月")));

        // The row is tapped in the RecyclerView of HouseRentFrag's first child fragment, the
        // whole-rent tab.
        tapRow(((HouseDataFrag) ((HouseRentFrag) top(a)).getChildFragmentManager().getFragments().get(0)).getRecyclerView(), "金色家园一居室");
        assertTrue(shows(a, "房屋详情"));
        // The floor fields 3 and 6 are shown as "3/6", and the area 45 as "45平".
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("整租", "1800元/月", "精装修", "45平", "1室1厅1卫", "3/6", "王五", "13800000001")));
        Map<String, Object> row = AppTestSupport.server().store.find("service_rentals", "title", "金色家园一居室");
        assertEquals(1, ((List<?>) row.get("photo")).size());
        // Opening the detail raises the row's see_count to "1" in the store.
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(row.get("see_count")), 3000));
    }

    @Test
    public void publishNeedsEveryFieldAndAFullPhoneNumber() throws Exception {
        ServiceActivity a = open("13800000002", "租售");
        find(a.getWindow().getDecorView(), "发布").performClick();
        AppTestSupport.idle(200);
        // A ten-digit phone keeps the button disabled; fixing the phone but clearing the rent
        // keeps it disabled as well.
        fill(a, "1380000000");
        assertFalse(a.findViewById(R.id.tv_release).isEnabled());
        type(a, R.id.et_phone_num, "13800000009");
        type(a, R.id.et_money, "");
        assertFalse(a.findViewById(R.id.tv_release).isEnabled());
    }

    private static void fill(ServiceActivity a, String phone) throws Exception {
        type(a, R.id.et_name, "金色家园一居室");
        type(a, R.id.et_area, "金色家园2栋");
        type(a, R.id.et_room, "1");
        type(a, R.id.et_hall, "1");
        type(a, R.id.et_rest, "1");
        type(a, R.id.et_no_tier, "3");
        type(a, R.id.et_all_tier, "6");
        a.findViewById(R.id.lin_decorate).performClick();
        tapDialog("精装修");
        type(a, R.id.et_square, "45");
        type(a, R.id.et_money, "1800");
        type(a, R.id.et_describe, "拎包入住");
        type(a, R.id.et_nickname, "王五");
        type(a, R.id.et_phone_num, phone);
        ((RadioGroup) a.findViewById(R.id.rg_sex)).check(R.id.rb_sir);
    }
}

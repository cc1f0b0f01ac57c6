/*
 * Books property and housekeeping services through the service screens and checks the toast, the
 * started screen and the row stored under the user's id. The type and content come from dialogs,
 * the time from the popup picker and the photos from the grid. The validation tests trace the
 * order in which the property and housekeeping screens apply their rules: a chosen time, a chosen
 * service and how far ahead the time must lie. pickTime is shared with other service tests. It
 * sets the popup's number pickers and returns the text the screen then shows, which the stored
 * visit_time is compared against.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static com.solmeza.xbz.service.SecondHandTest.pickPhotos;
import static com.solmeza.xbz.service.SecondHandTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.OwnActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServiceBookingTest extends ServiceTest {

    @Test
    public void propertyServiceBookedWithFivePhotos() throws Exception {
        ServiceActivity a = open("物业服务");
        assertTrue(shows(a, "阳光花园小区-1栋101"));
        a.findViewById(R.id.lin_service_type_group).performClick();
        tapDialog("维修");
        a.findViewById(R.id.lin_service_content_group).performClick();
        tapDialog("水管维修");
        // pickTime(a, true) picks 23:59 on a later day, far enough ahead to pass the time rules;
        // its returned text is compared with the stored visit_time below.
        String time = pickTime(a, true);
        type(a, R.id.et_your_need, "厨房水管漏水");
        // pickPhotos fills the photo grid gv with five pictures, which arrive as the five entries
        // of the row's photo list.
        pickPhotos(a, R.id.gv, 5);
        a.findViewById(R.id.tv_submit_order).performClick();
        assertTrue(toasted("预约成功"));
        Intent orders = shadowOf(a).getNextStartedActivity();
        assertEquals(OwnActivity.class.getName(), orders.getComponent().getClassName());
        List<Map<String, Object>> rows = AppTestSupport.server().store.where("service_property_appoints", "userid", "1");
        Map<String, Object> row = rows.get(rows.size() - 1);
        // category is stored as a nested map, so the chosen content is read from its cate_name.
        assertEquals("水管维修", ((Map<?, ?>) row.get("category")).get("cate_name"));
        assertEquals("厨房水管漏水", row.get("message"));
        assertEquals("阳光花园小区-1栋101", row.get("address"));
        // visit_time holds seconds as a string; times 1000 gives milliseconds, and formatting
        // those as yyyy-MM-dd HH:mm must give back exactly the picked text.
        assertEquals(time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong((String) row.get("visit_time")) * 1000));
        assertEquals(5, ((List<?>) row.get("photo")).size());
    }

    @Test
    public void propertyServiceChecksTypeTimeAndTwoHours() throws Exception {
        ServiceActivity a = open("13800000002", "物业服务");
        a.findViewById(R.id.lin_service_content_group).performClick();
        // The content list is refused until a type has been chosen.
        assertTrue(toasted("请先选择服务类型"));
        a.findViewById(R.id.tv_submit_order).performClick();
        // With nothing chosen, the time toast is the one shown, so the time rule runs before the
        // service rule.
        assertTrue(toasted("请选择时间"));
        a.findViewById(R.id.lin_service_type_group).performClick();
        tapDialog("保洁");
        a.findViewById(R.id.lin_service_content_group).performClick();
        tapDialog("楼道保洁");
        pickTime(a, false);
        a.findViewById(R.id.tv_submit_order).performClick();
        // The picker's offered value is the current time, which fails this screen's minimum lead
        // time.
        assertTrue(toasted("预约时间应至少大于当前两小时"));
        // another type drops the service chosen under the old one
        a.findViewById(R.id.lin_service_type_group).performClick();
        tapDialog("维修");
        a.findViewById(R.id.tv_submit_order).performClick();
        // Now a time is set but no service, and the service toast comes before the lead-time one,
        // so the checks run as time chosen, then service chosen, then lead time.
        assertTrue(toasted("请选择所需服务"));
        // None of the refused submits for userid 2 may reach the store.
        assertTrue(AppTestSupport.server().store.where("service_property_appoints", "userid", "2").isEmpty());
    }

    @Test
    public void housekeepingBookedAtDefaultAddress() throws Exception {
        ServiceActivity a = open("家政服务");
        HousekeepingServiceFrag list = top(a);
        assertTrue(shows(a, "空调清洗"));
        // Row 0 and row 2 each draw a group header, checked by binding the adapter's header holder
        // for that row.
        assertTrue(header(list.adapter, 0, "保洁"));
        assertTrue(header(list.adapter, 2, "家电清洗"));
        tapRow(list.getRecyclerView(), "日常保洁");
        assertTrue(shows(a, "日常保洁"));
        // lin_proper_group stays hidden on this form, where the service was already chosen from
        // the list row.
        assertEquals(View.GONE, a.findViewById(R.id.lin_proper_group).getVisibility());
        assertTrue(shows(a, "阳光花园小区-1栋101"));
        String time = pickTime(a, true);
        type(a, R.id.et_your_need, "请带清洁工具");
        a.findViewById(R.id.tv_submit_order).performClick();
        // Success replaces the form with CheckoutSuccessFrag instead of opening the order hub as
        // the property booking does.
        assertTrue(AppTestSupport.idleUntil(() -> top(a) instanceof CheckoutSuccessFrag, 5000));
        // The success page shows the picked time reformatted, so the yyyy-MM-dd HH:mm text from
        // pickTime is parsed and printed as yyyy年MM月dd日 HH:mm for the comparison.
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("提交成功", "日常保洁", "请带清洁工具",
                new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time)))));
        List<Map<String, Object>> rows = AppTestSupport.server().store.where("service_housekeep_appoints", "userid", "1");
        Map<String, Object> row = rows.get(rows.size() - 1);
        // Contact name and mobile come from the account, since no name or phone is typed on this
        // form.
        assertEquals("张三", row.get("contact_name"));
        assertEquals("13800000001", row.get("mobile"));
        assertEquals("阳光花园小区-1栋101", row.get("address"));
    }

    @Test
    public void housekeepingRefusesPastTime() throws Exception {
        ServiceActivity a = open("13800000002", "家政服务");
        tapRow(((HousekeepingServiceFrag) top(a)).getRecyclerView(), "空调清洗");
        // userid 2 has a different default address, which shows before the time is chosen.
        assertTrue(shows(a, "阳光花园小区-3栋502"));
        pickTime(a, false);
        a.findViewById(R.id.tv_submit_order).performClick();
        // Housekeeping only needs a time after now, so the current time fails here with a toast
        // different from the property screen's lead-time one.
        assertTrue(toasted("预约时间应大于当前时间"));
        assertTrue(AppTestSupport.server().store.where("service_housekeep_appoints", "userid", "2").isEmpty());
    }

    /** Opens the time picker; later: tomorrow (or, on the year's last day, today) at 23:59, else the time it offers (now). */
    static String pickTime(Activity a, boolean later) throws Exception {
        a.findViewById(R.id.tv_choose_time).performClick();
        // The picker is a PopupWindow, reached through the application's shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<NumberPicker> pickers = new ArrayList<>();
        // Number pickers are gathered depth first in child order; the code relies on the first
        // four being month, day, hour and minute.
        collect(popup.getContentView(), pickers);
        if (later) {
            Calendar c = Calendar.getInstance();
            // No year is set, so the day moves on only when today is before the year's last day;
            // on day 365 of 365 the test stays on today at 23:59.
            if (c.get(Calendar.DAY_OF_YEAR) < c.getActualMaximum(Calendar.DAY_OF_YEAR)) c.add(Calendar.DAY_OF_MONTH, 1);
            // Calendar.MONTH counts from 0, so one is added for a picker that counts months from
            // 1; 23:59 is the latest minute of the day.
            int[] values = {c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 23, 59};
            for (int i = 0; i < 4; i++) pickers.get(i).setValue(values[i]);
        }
        // The confirm button is found by the platform's ok label; without a later time the
        // picker's offered values are accepted as they are.
        find(popup.getContentView(), a.getString(android.R.string.ok)).performClick();
        return ((TextView) a.findViewById(R.id.tv_choose_time)).getText().toString();
    }

    /**
     * A NumberPicker is added without searching inside it, and other view groups are walked child
     * by child.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}

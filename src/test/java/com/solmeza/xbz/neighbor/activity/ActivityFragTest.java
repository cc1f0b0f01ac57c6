/*
 * Tests the neighbours' events list (ActivityFrag), its detail screen and the two-step release
 * form against the server's sns_events table, which NeighborTest reseeds before each test.
 * openEvents opens the events section from SocialFrag1. pickTime fills a form time field through
 * its popup wheels, and event reads a record back from the store. Detail and release screens open
 * in a SocialActivity built by follow. The release flow finishes with RESULT_OK, and the test
 * delivers that result back to MainActivity so the list reloads.
 */
package com.solmeza.xbz.neighbor.activity;

import static com.solmeza.xbz.AppTestSupport.find;
import static com.solmeza.xbz.AppTestSupport.pickPhoto;
import static com.solmeza.xbz.AppTestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import java.util.Calendar;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.NeighborTest;
import com.solmeza.xbz.neighbor.SocialActivity;

public class ActivityFragTest extends NeighborTest {
    /**
     * Title of a seeded event that starts with one participant; the first user's sign-up fills it.
     */
    private static final String BAKE = "周末亲子烘焙课";

    @Test
    public void signsUpSeesTheDetailAndPublishesAnEvent() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        View events = openEvents(main);
        View bake = rowOf(find(events, BAKE));
        assertNotNull(find(bake, "1人参加"));
        // Signing up raises the count from 1 to 2 and turns the row's button into 取消报名.
        tap(find(bake, "报名"));
        waitFor(() -> find(rowOf(find(events, BAKE)), "2人参加") != null);
        assertNotNull(find(rowOf(find(events, BAKE)), "取消报名"));

        // Tapping the title opens the event's detail in a new SocialActivity.
        tap(find(events, BAKE));
        SocialActivity detailHost = follow(main, SocialActivity.class);
        View detail = frag(detailHost, "ActivityDetailsFrag").getView();
        waitFor(() -> find(detail, "2人") != null);
        assertNotNull(find(detail, "李四"));
        assertNotNull(find(detail, "社区活动中心二楼"));
        // The detail's grid holds 2 entries, matching the 2 participants it shows.
        assertEquals(2, ((GridView) detail.findViewById(R.id.gv)).getCount());
        // Cancelling from the detail drops the count back to 1 and brings back the 报名 button.
        tap(find(detail, "取消报名"));
        waitFor(() -> find(detail, "1人") != null);
        assertNotNull(find(detail, "报名"));

        // now is taken once, so all three times are offsets from the same moment.
        Calendar now = Calendar.getInstance();
        tap(find(events, "+"));
        // The release intent is peeked and kept, so the result can later be delivered to main for
        // that same request.
        Intent toRelease = shadowOf(main).peekNextStartedActivityForResult().intent;
        SocialActivity release = follow(main, SocialActivity.class);
        View form = frag(release, "ActivityReleaseFrag").getView();
        ((EditText) form.findViewById(R.id.et_title)).setText("楼顶观星会");
        ((EditText) form.findViewById(R.id.et_limit_num)).setText("10");
        ((EditText) form.findViewById(R.id.et_address)).setText("8栋楼顶平台");
        // Start 3 h, end 5 h, sign-up deadline 2 h ahead: an order the form accepts, as the next
        // test shows.
        pickTime(form.findViewById(R.id.tv_start_time), now, 3);
        pickTime(form.findViewById(R.id.tv_end_time), now, 5);
        pickTime(form.findViewById(R.id.tv_end_of_registration_time), now, 2);
        tap(rightButton(frag(release, "ActivityReleaseFrag")));
        waitFor(() -> frag(release, "ActivityReleaseNextFrag") != null);
        View next = frag(release, "ActivityReleaseNextFrag").getView();
        ((EditText) next.findViewById(R.id.et_dynamic)).setText("带上望远镜，一起看星星");
        tap(rightButton(frag(release, "ActivityReleaseNextFrag")));
        waitFor(release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());

        // Delivering RESULT_OK to main makes the events list show the new event, with 1
        // participant.
        shadowOf(main).receiveResult(toRelease, Activity.RESULT_OK, null);
        waitFor(() -> find(events, "楼顶观星会") != null);
        assertNotNull(find(rowOf(find(events, "楼顶观星会")), "1人参加"));
    }

    /**
     * Once the first user's sign-up fills the bake event, a second user is refused with a toast
     * and the stored joins list stays [2, 1]. An ended event offers no sign-up at all.
     */
    @Test
    public void signUpClosesWhenFullAndAnEndedEventTakesNone() throws Exception {
        View events = openEvents(openNeighbors("13800000001"));
        tap(find(rowOf(find(events, BAKE)), "报名"));
        waitFor(() -> find(rowOf(find(events, BAKE)), "2人参加") != null);

        // A second user opens the tab in a new MainActivity; the first user's sign-up is kept in
        // the store.
        MainActivity other = openNeighbors("13800000003");
        View full = openEvents(other);
        tap(find(rowOf(find(full, BAKE)), "报名"));
        assertTrue(toasted("报名人数已满"));
        assertEquals("[2, 1]", event("eventid", "31").get("joins").toString());

        // This event has ended: its row has no 报名 button, and its detail shows a disabled 已结束
        // button.
        View ended = rowOf(find(full, "春季植树活动"));
        assertNull(find(ended, "报名"));
        tap(find(ended, "春季植树活动"));
        View detail = frag(follow(other, SocialActivity.class), "ActivityDetailsFrag").getView();
        waitFor(() -> find(detail, "已结束") != null);
        assertFalse(find(detail, "已结束").isEnabled());
    }

    @Test
    public void releaseChecksItsFieldsAndTimesAndTakesOnePicture() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        tap(find(openEvents(main), "+"));
        SocialActivity release = follow(main, SocialActivity.class);
        ActivityReleaseFrag frag = (ActivityReleaseFrag) frag(release, "ActivityReleaseFrag");
        View form = frag.getView();
        Calendar now = Calendar.getInstance();
        // Submitting with every field empty shows 请完善信息.
        tap(rightButton(frag));
        assertTrue(toasted("请完善信息"));
        ((EditText) form.findViewById(R.id.et_title)).setText("楼顶观星会");
        ((EditText) form.findViewById(R.id.et_limit_num)).setText("10");
        ((EditText) form.findViewById(R.id.et_address)).setText("8栋楼顶平台");
        // The times start out wrong and are fixed one at a time. The toasts therefore come in this
        // order: start not after now, end not after start, then deadline not before start.
        pickTime(form.findViewById(R.id.tv_start_time), now, -2);
        pickTime(form.findViewById(R.id.tv_end_time), now, 1);
        pickTime(form.findViewById(R.id.tv_end_of_registration_time), now, 4);
        tap(rightButton(frag));
        assertTrue(toasted("开始时间应大于当前时间"));
        pickTime(form.findViewById(R.id.tv_start_time), now, 3);
        tap(rightButton(frag));
        assertTrue(toasted("结束时间应大于开始时间"));
        pickTime(form.findViewById(R.id.tv_end_time), now, 5);
        tap(rightButton(frag));
        assertTrue(toasted("截止时间应早于开始时间"));
        pickTime(form.findViewById(R.id.tv_end_of_registration_time), now, 2);
        tap(rightButton(frag));
        waitFor(() -> frag(release, "ActivityReleaseNextFrag") != null);

        GridView photos = (GridView) frag(release, "ActivityReleaseNextFrag").getView().findViewById(R.id.gv);
        // With the camera permission granted, 拍照 starts an image-capture intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(photos.getChildAt(0));
        tap(find(dialog(), "拍照"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(release).getNextStartedActivityForResult().intent.getAction());
        // The same first cell then offers the album, which opens PhotoAlbumActivity in select
        // mode.
        tap(photos.getChildAt(0));
        tap(find(dialog(), "从相册选择"));
        assertTrue(shadowOf(release).peekNextStartedActivityForResult().intent.getBooleanExtra(PhotoAlbumActivity.SELECT_MODE, false));
        pickPhoto(release);
        // After one picked photo the grid has two cells; tapping the second reports the
        // one-picture limit.
        waitFor(() -> photos.getChildCount() == 2);
        tap(photos.getChildAt(1));
        assertTrue(toasted("最多只能选择1张图片"));
        tap(rightButton(frag(release, "ActivityReleaseNextFrag")));
        waitFor(release::isFinishing);
        // The published event stores its picture as a path under /upload/.
        assertTrue(event("title", "楼顶观星会").get("image").toString().startsWith("/upload/"));
    }

    private static Map<String, Object> event(String field, String value) throws Exception {
        return AppTestSupport.server().store.find("sns_events", field, value);
    }

    /**
     * Taps 活动 in SocialFrag1, waits until the bake event shows, and returns ActivityFrag's view,
     * in which callers find rows.
     */
    private View openEvents(MainActivity main) throws Exception {
        View social = frag(main, "SocialFrag1").getView();
        tap(find(social, "活动"));
        waitFor(() -> find(social, BAKE) != null);
        return frag(main, "ActivityFrag").getView();
    }

    /** Opens the time picker of the field and picks the time some hours from "from". */
    private static void pickTime(View field, Calendar from, int hours) throws Exception {
        // Tapping the field opens the time popup; its second child holds the wheels and its first
        // child holds the confirm button.
        tap(field);
        Calendar c = (Calendar) from.clone();
        // add rolls over the day and month: from 23:30, +3 hours gives 02:30 on the next day, and
        // the wheels are set to that.
        c.add(Calendar.HOUR_OF_DAY, hours);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The wheels sit at even child indexes 0, 2, 4 and 6, for month, day, hour and minute; the
        // odd children between them are not touched. The month is set to MONTH + 1 because
        // Calendar counts months from 0.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) wheels.getChildAt(2)).setValue(c.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) wheels.getChildAt(4)).setValue(c.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) wheels.getChildAt(6)).setValue(c.get(Calendar.MINUTE));
        // The third child of the popup's first row confirms the picked time.
        tap(((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(2));
    }
}

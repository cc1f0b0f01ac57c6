/*
 * Drives IOSThreeLinkageDialog the way a host app would. Three lists of rows are set, and an
 * OnLinkageChangeListener filters the level 2 and level 3 rows by their parent text whenever an
 * earlier wheel changes. An OnDoneListener receives the chosen indexes and lists on submit. The
 * helpers build rows as maps, filter them, read back what a wheel displays and scroll a wheel with
 * synthetic touches. The test checks the first cascade, the refill after each drag, the final
 * indexes and that the dialog closes.
 */
package com.bellebex.ultimatefram.view.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.xbz.AppTestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A host app asks for a province, city and district on three linked wheels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class IOSThreeLinkageDialogTest {

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * A row holds its display text under LINKAGE_TEXT and its parent's text under "parent". Only
     * this test's children filter reads the parent.
     */
    private static Map<String, Object> row(String text, String parent) {
        Map<String, Object> m = new HashMap<>();
        m.put(IOSThreeLinkageDialog.LINKAGE_TEXT, text);
        m.put("parent", parent);
        return m;
    }

    private static List<Object> children(List<Object> all, String parent) {
        List<Object> out = new ArrayList<>();
        // Keeps the matching rows in their input order, and a parent with no rows yields an empty
        // list.
        for (Object o : all) if (parent.equals(((Map) o).get("parent"))) out.add(o);
        return out;
    }

    private static List<String> shown(WheelView wheel) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            // Builds each item view from the adapter with no convertView and no parent, expects a
            // TextView and reads its text.
            out.add(((TextView) wheel.getViewAdapter().getItem(i, null, null)).getText().toString());
        }
        return out;
    }

    /** A finger drags the wheel by the given number of rows (up to the next rows is positive). */
    private static void drag(WheelView wheel, double rows) {
        // The row height is taken as a fifth of the wheel's height, as if five rows are visible.
        int h = wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 100 ms apart cover the distance in equal steps. Moving the finger up
            // (smaller y) goes to later items, so on a 200 px wheel rows = 1 ends 40 px above the
            // centre.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, (float) (y - rows * h * i / 10), 0));
        }
        // The last move is at t + 1000 and the up at t + 2000, so the finger rests for a second
        // before lifting.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, (float) (y - rows * h), 0));
        // Runs the queued main-looper work so that the wheel settles and the refill the asserts
        // expect has happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turningAWheelRefillsTheWheelsAfterIt() {
        SingleActivity act = Robolectric.buildActivity(SingleActivity.class).setup().get();
        List<Object> provinces = new ArrayList<>(Arrays.asList("广东", "北京"));
        List<Object> cities = new ArrayList<>(Arrays.asList(row("广州", "广东"), row("深圳", "广东"), row("北京市", "北京")));
        List<Object> districts = new ArrayList<>(Arrays.asList(row("天河", "广州"), row("越秀", "广州"),
                row("南山", "深圳"), row("福田", "深圳"), row("朝阳", "北京市"), row("海淀", "北京市")));
        IOSThreeLinkageDialog<Object> dialog = new IOSThreeLinkageDialog<>(act);
        dialog.builder().setTitleText("选择地区");
        dialog.setLevel1Data(provinces);
        dialog.setLevel2Data(cities);
        dialog.setLevel3Data(districts);
        dialog.setOnLinkageChangeListener(new IOSThreeLinkageDialog.OnLinkageChangeListener() {
            @Override
            public List updateLevel2(Object level1Element, List level2Data, int oldIndex, int newIndex) {
                // newIndex is the province index, and the city rows are filtered by that
                // province's name. For example, newIndex 1 leaves the single city row under 北京.
                return children(level2Data, (String) provinces.get(newIndex));
            }

            @Override
            public List updateLevel3(Object level2Element, List level3Data, int level1Index, int newIndex) {
                // The city is found again by filtering all cities by the current province and
                // taking newIndex. This treats newIndex as a position within the filtered level 2
                // list.
                Object city = children(cities, (String) provinces.get(level1Index)).get(newIndex);
                return children(level3Data, (String) ((Map) city).get(IOSThreeLinkageDialog.LINKAGE_TEXT));
            }
        });
        // The done listener fills done and picked, reading each chosen element from its list by
        // index.
        int[] done = new int[3];
        List<Object> picked = new ArrayList<>();
        dialog.setOnDoneListener((i1, i2, i3, l1, l2, l3) -> {
            done[0] = i1;
            done[1] = i2;
            done[2] = i3;
            picked.addAll(Arrays.asList(l1.get(i1), ((Map) l2.get(i2)).get(IOSThreeLinkageDialog.LINKAGE_TEXT),
                    ((Map) l3.get(i3)).get(IOSThreeLinkageDialog.LINKAGE_TEXT)));
        });
        dialog.show();
        // Lets the dialog finish showing and fill its wheels before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView province = dialog.findViewById(R.id.wheel_level_1), city = dialog.findViewById(R.id.wheel_level_2),
                district = dialog.findViewById(R.id.wheel_level_3);
        // At first the first province is selected, so the city and district wheels show only its
        // cities and its first city's districts.
        assertEquals(Arrays.asList("广东", "北京"), shown(province));
        assertEquals(Arrays.asList("广州", "深圳"), shown(city));
        assertEquals(Arrays.asList("天河", "越秀"), shown(district));

        // Moving one row on selects 北京. The city wheel shrinks to its one city, and the district
        // wheel follows that city.
        drag(province, 1);
        assertEquals(1, province.getCurrentItem());
        assertEquals(Arrays.asList("北京市"), shown(city));
        assertEquals(Arrays.asList("朝阳", "海淀"), shown(district));

        drag(province, -1);
        drag(city, 1);
        // A drag of 1.2 rows still ends on index 1, as the done indexes confirm.
        drag(district, 1.2);
        assertEquals(Arrays.asList("广州", "深圳"), shown(city));
        assertEquals(Arrays.asList("南山", "福田"), shown(district));
        dialog.findViewById(R.id.tv_submit).performClick();
        // The indexes are positions within the filtered lists. l3.get(1) gives 福田 only if the
        // listener's l3 is the filtered district list, because index 1 of the full list is 越秀.
        assertArrayEquals(new int[]{0, 1, 1}, done);
        assertEquals(Arrays.asList("广东", "深圳", "福田"), picked);
        assertFalse(dialog.isShowing());
    }
}

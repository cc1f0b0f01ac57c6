/*
 * Seeds a user's posts in two service tables and checks that the personal centre's release list
 * shows them, edits one and deletes the other. Rows go straight into the store under its lock. The
 * list is driven through each row's option menu, and editing is done by the service's own post
 * screen. The store's tables are read afterwards to show that both the edit and the delete reached
 * the server.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.service.PostMessageFrag;

@Config(qualifiers = "w360dp-h2000dp")
public class MyReleaseFragTest extends AppTest {

    /** A house post and a second-hand post of the user, as the service paths store them. */
    private static void posts(Map<String, Object> u) throws Exception {
        server.Store db = AppTestSupport.server().store;
        synchronized (db) {
            Map<String, Object> house = new HashMap<>(Map.of("rentalid", db.newId(), "type", "1", "userid", u.get("userid"), "title", "阳光花园一居室",
                    "photo", Arrays.asList("/img/house_9.png"), "create_time", "1700000000", "see_count", "4", "rent", "1800", "place_info", "阳光花园5栋"));
            // The rental row gets the same value under i_id as under rentalid, matching the
            // second-hand row below, where id and i_id share one new id.
            house.put("i_id", house.get("rentalid"));
            db.list("service_rentals").add(house);
            String id = db.newId();
            // Map.ofEntries is needed because this row has more than the ten pairs Map.of accepts;
            // the HashMap copy makes the row mutable.
            db.list("service_secondhands").add(new HashMap<>(Map.ofEntries(Map.entry("id", id), Map.entry("i_id", id), Map.entry("type", "1"),
                    Map.entry("title", "旧沙发"), Map.entry("imageurl", "/img/sofa_1.png"), Map.entry("photo", Arrays.asList("/img/sofa_1.png", "/img/sofa_2.png")),
                    Map.entry("info", "三人位布艺沙发"), Map.entry("low_price", ""), Map.entry("price", "300"), Map.entry("name", u.get("nickname")),
                    Map.entry("sex", "1"), Map.entry("location", "5栋"), Map.entry("update_time", "1700000000"), Map.entry("zone_id", "1"),
                    Map.entry("uid", u.get("userid")), Map.entry("see_count", "7"), Map.entry("mobile", u.get("mobile")))));
        }
    }

    private static void menu(MainActivity main, String title, int item) throws Exception {
        // Taps the option view inside the row that shows this title, then an item in the popup it
        // opened, taken as the latest popup window.
        AppTestSupport.inRow(main, title, R.id.tv_option).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void myReleasesListEditAndDeleteTheUsersPosts() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        posts(u);
        MainActivity main = OwnScreens.hub((String) u.get("mobile"), "王五");
        main.findViewById(R.id.lin_my_release).performClick();
        OwnScreens.top(main, MyReleaseFrag.class);
        AppTestSupport.waitFor(main, "阳光花园一居室");
        AppTestSupport.waitFor(main, "旧沙发");

        menu(main, "旧沙发", R.id.lin_edit);
        PostMessageFrag edit = OwnScreens.top(main, PostMessageFrag.class);
        AppTestSupport.waitFor(main, "三人位布艺沙发");
        ((EditText) edit.getView().findViewById(R.id.et_title)).setText("九成新布艺沙发");
        // Releasing the edit returns to MyReleaseFrag, whose list must then show the new title.
        edit.getView().findViewById(R.id.tv_release).performClick();
        OwnScreens.top(main, MyReleaseFrag.class);
        AppTestSupport.waitFor(main, "九成新布艺沙发");

        menu(main, "阳光花园一居室", R.id.lin_del);
        // After deletion the rental is gone from the screen and from its table, while the
        // second-hand row keeps the edited title.
        OwnScreens.waitGone(main, "阳光花园一居室");
        assertTrue(AppTestSupport.rows("service_rentals", "userid", u.get("userid")).isEmpty());
        assertEquals("九成新布艺沙发", AppTestSupport.rows("service_secondhands", "uid", u.get("userid")).get(0).get("title"));
    }
}

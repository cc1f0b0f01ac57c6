package com.solmeza.xbz.personal_center;

import static org.robolectric.Shadows.shadowOf;
import static com.solmeza.xbz.AppTestSupport.waitFor;
import static com.solmeza.xbz.AppTestSupport.rows;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

/** Opens, taps and waits for the personal centre's screens the way a user reaches them. */
public final class OwnScreens {
    private OwnScreens() {
    }

    /** Signs in and opens the main screen on its personal-centre tab, once the stand-in's profile is shown. */
    public static MainActivity hub(String mobile, String shown) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 is the personal centre.
        main.setCurrentItem(3);
        waitFor(main, shown);
        return main;
    }

    /** Opens the profile screen from the hub, once it shows the user's nickname. */
    public static OwnActivity myData(Map<String, Object> u) throws Exception {
        String nickname = (String) u.get("nickname");
        OwnActivity own = open(hub((String) u.get("mobile"), nickname), R.id.lin_my_data);
        top(own, MyDataFrag.class);
        waitFor(own, nickname);
        return own;
    }

    /** Taps a row of the hub and follows it into the OwnActivity it starts. */
    public static OwnActivity open(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        return next(main);
    }

    public static OwnActivity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(OwnActivity.class, intent).setup().get();
    }

    /** Waits until the activity's top fragment is of this class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(FragmentActivity a, Class<T> cls) throws Exception {
        // Needs the exact class, not a subclass, on top within 5 s.
        if (!AppTestSupport.idleUntil(() -> last(a) != null && last(a).getClass() == cls, 5000)) throw new AssertionError("not on " + cls.getSimpleName() + " but " + last(a));
        return (T) last(a);
    }

    private static Fragment last(FragmentActivity a) {
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the top one; none gives null.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void waitGone(Activity a, String text) throws Exception {
        if (!AppTestSupport.idleUntil(() -> !AppTestSupport.texts(a).contains(text), 5000)) {
            throw new AssertionError("still \"" + text + "\" in " + AppTestSupport.texts(a));
        }
    }

    /** Taps the title bar's back arrow of the top fragment. */
    public static void back(FragmentActivity a) {
        ((com.bellebex.ultimatefram.ui.UltimateFragment) last(a)).getFlexibleBar().getLeftTextView().performClick();
    }

    /** Taps the title bar's right text of the top fragment. */
    public static void right(FragmentActivity a) {
        ((com.bellebex.ultimatefram.ui.UltimateFragment) last(a)).getFlexibleBar().getRightTextView().performClick();
    }

    public static Map<String, Object> user(Object userid) {
        // The first matching row; fails if the user is absent.
        return rows("users", "userid", userid).get(0);
    }

    /** A new user of the first zone kept by the stand-in, so that a test's edits stay its own; gives its mobile. */
    public static Map<String, Object> newUser(String nickname) throws Exception {
        server.Store db = AppTestSupport.server().store;
        synchronized (db) {
            String id = db.newId();
            Map<String, Object> u = new java.util.HashMap<>();
            // The mobile is "1390000" followed by the new id, so an id "42" gives "139000042";
            // every value is a String except integral.
            String[] kv = {"userid", id, "mobile", "1390000" + id, "password", "123456", "nickname", nickname, "photo", "/img/avatar_" + id + ".png",
                    "sex", "1", "age", "25", "signature", "你好", "zone_id", "1"};
            for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
            // A Long, so checks compare against 100L or 105L.
            u.put("integral", 100L);
            db.list("users").add(u);
            return u;
        }
    }
}

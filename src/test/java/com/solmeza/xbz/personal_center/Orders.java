package com.solmeza.xbz.personal_center;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import java.util.Map;
import org.robolectric.Robolectric;

/** Test steps shared by the order screens' tests: open an entry of the personal centre, find and tap views by text. */
public final class Orders {
    private Orders() {
    }

    /** Signs in, opens 我的 in the main screen, taps the entry with this id and starts the OwnActivity it opens. */
    public static OwnActivity openFromOwn(String mobile, int entryId) throws Exception {
        AppTestSupport.signIn(mobile);
        // The main screen is built after signing in, so it starts signed in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(200);
        AppTestSupport.click(main, "我的");
        AppTestSupport.idle(200);
        main.findViewById(entryId).performClick();
        // Robolectric only records started intents, so the OwnActivity is built by hand from the
        // intent the tap recorded.
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(100);
        return own;
    }

    /** The order hub's pager. */
    public static ViewPagerSwitcher hub(OwnActivity own) {
        // The tag must match the one the activity adds OrderFrag with; if it is absent, this
        // throws instead of returning null.
        return (ViewPagerSwitcher) ((OrderFrag) own.getSupportFragmentManager().findFragmentByTag("OrderFrag")).getContentView();
    }

    /** Waits until the view tree shows this text, and gives its view. */
    public static View waitText(View root, String text) throws Exception {
        // The wait's result is ignored; the lookup below throws with every text on screen when the
        // text never shows.
        AppTestSupport.idleUntil(() -> AppTestSupport.find(root, text) != null, 5000);
        View v = AppTestSupport.find(root, text);
        if (v == null) throw new AssertionError("no text " + text + " in " + AppTestSupport.texts(root));
        return v;
    }

    /** Adds a row to a table of the stand-in, the way the area that owns the table stores it. */
    public static Map<String, Object> add(String table, Map<String, Object> row) throws Exception {
        // Same lock as every other write to the store in these tests.
        synchronized (AppTestSupport.server().store) {
            AppTestSupport.server().store.list(table).add(row);
        }
        return row;
    }

    /** Waits for the fragment the activity shows with this tag. */
    public static android.support.v4.app.Fragment frag(android.support.v4.app.FragmentActivity act, String tag) throws Exception {
        AppTestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        android.support.v4.app.Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) throw new AssertionError("no " + tag + " in " + AppTestSupport.texts(act));
        return f;
    }

    /** The first row of the list in a page. */
    public static View firstRow(View page) {
        // Depth-first: the first RecyclerView found gives its first laid-out child; an empty one
        // gives null and the search goes on to later siblings.
        if (page instanceof android.support.v7.widget.RecyclerView) return ((ViewGroup) page).getChildAt(0);
        if (page instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                View v = firstRow(((ViewGroup) page).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A row from key, value pairs. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        // Arguments alternate key, value; an odd count throws, keys must be Strings, a repeated
        // key keeps the later value, and insertion order is kept.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

package com.solmeza.xbz.shopping;

import static org.robolectric.Shadows.shadowOf;
import static com.solmeza.xbz.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import java.util.List;
import org.robolectric.Robolectric;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

/** Finds, taps and waits for the shopping screens the way a user reaches them. */
final class ShopScreens {
    /**
     * Only static helpers; no instances.
     */
    private ShopScreens() {
    }

    /** Signs in and opens the main screen on its shopping tab, once the stand-in's home data is shown. */
    static MainActivity home(String mobile) throws Exception {
        // The sign-in has to come before the activity is built.
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home data arrives asynchronously. This waits for the text and then for a non-empty
        // adapter.
        waitFor(main, "为你推荐");
        AppTestSupport.idleUntil(() -> ((ShoppingFrag) main.getCurrentFrag()).getAdapter().getCount() > 0, 5000);
        return main;
    }

    /** Taps a tile of the shopping home's grid (by position: the grid shows only its first row). */
    static ShopActivity tile(MainActivity main, int position) throws Exception {
        ((GridView) main.findViewById(R.id.gv)).performItemClick(null, position, position);
        return next(main);
    }

    /** The screen activity the given one started last. */
    static ShopActivity next(Activity from) {
        // Robolectric takes the intent off its queue, so each call gives the next started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /** Waits until the activity's top fragment is of this class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(FragmentActivity a, Class<T> cls) throws Exception {
        // last(a) can be null, and the message then ends in "null".
        if (!AppTestSupport.idleUntil(() -> cls.isInstance(last(a)), 5000)) throw new AssertionError("not on " + cls.getSimpleName() + " but " + last(a));
        return (T) last(a);
    }

    /** The last added fragment that is not hidden. */
    private static Fragment last(FragmentActivity a) {
        // Searches from the newest fragment back, skipping hidden ones; null when none is shown.
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isHidden()) return list.get(i);
        }
        return null;
    }

}

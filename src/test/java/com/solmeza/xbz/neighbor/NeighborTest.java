package com.solmeza.xbz.neighbor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import server.Store;

/** The neighbours' tab as a signed-in user reaches it, and taps on what its screens show. */
@Config(shadows = AppTest.InstantScroller.class, qualifiers = "h1600dp")
public abstract class NeighborTest extends AppTest {

    /** Puts the neighbours' tables back as seeded, since the stand-in lives on across tests. */
    @Before
    public void reseed() throws Exception {
        // A fresh Store read from the seed files, relative to the working directory; only its
        // lists are copied.
        Store seed = new Store(new File("stubs/server/data"));
        Store store = AppTestSupport.server().store;
        // Under the store's lock, so a request in flight never sees a half-filled table.
        synchronized (store) {
            // Only these tables are reset; all others keep what earlier tests wrote.
            for (String table : new String[]{"sns_tweets", "sns_forums", "sns_posts", "sns_events", "feedback"}) {
                // Refills the store's own lists in place instead of replacing them.
                store.list(table).clear();
                store.list(table).addAll(seed.list(table));
            }
        }
    }

    /** Signs the user in, starts the app's main screen and taps its "邻里" tab. */
    protected MainActivity openNeighbors(String mobile) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(AppTestSupport.find(main.getWindow().getDecorView(), "邻里"));
        // The tab is ready once its "DynamicFrag" is shown.
        waitFor(() -> frag(main, "DynamicFrag") != null);
        return main;
    }

    /** The shown fragment of this simple class name, looked up in the activity and its fragments' children. */
    public static Fragment frag(FragmentActivity a, String name) {
        return find(a.getSupportFragmentManager().getFragments(), name);
    }

    /**
     * Skips null and detached entries. A hidden match is not returned, but its children are still
     * searched.
     */
    private static Fragment find(List<Fragment> list, String name) {
        for (Fragment f : list) {
            if (f == null || !f.isAdded()) continue;
            if (f.getClass().getSimpleName().equals(name) && !f.isHidden()) return f;
            Fragment child = find(f.getChildFragmentManager().getFragments(), name);
            if (child != null) return child;
        }
        return null;
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Fails the test if the condition is not met within 5000 ms.
        assertTrue(AppTestSupport.idleUntil(condition, 5000));
    }

    /** Taps the view: the list row or the nearest clickable view holding it (which must be enabled). */
    public static void tap(View v) throws InterruptedException {
        // A disabled view fails here instead of being tapped through a clickable parent.
        assertTrue(v.isEnabled());
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The climb stops at a clickable view or at a row of an AdapterView. Such rows take item
        // clicks, not plain clicks.
        if (!v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The row id passed is always 0.
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        // Gives the tap's handlers 50 ms.
        AppTestSupport.idle(50);
    }

    /** The list row holding this view. */
    public static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The climb only ends at a RecyclerView or AdapterView parent, so v must sit in a list
        // row.
        return v;
    }

    /** The title bar's right button of a screen. */
    public static TextView rightButton(Fragment f) {
        return ((UltimateFragment) f).getFlexibleBar().getRightTextView();
    }

    /** Taps the action of the popup last shown (0 the first). */
    public static void popupAction(int index) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only every other child is an action, so action 1 is child 2.
        tap(((ViewGroup) popup.getContentView()).getChildAt(index * 2));
    }

    /** The views of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Takes the intent off the queue, so the same start is not followed twice.
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}

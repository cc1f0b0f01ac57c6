package com.solmeza.xbz.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens the service tab's screens the way the app does: signed in, tab 1, a grid tap. */
public abstract class ServiceTest extends AppTest {
    /**
     * Set by serviceTab, so follow(main) reads what the tab started.
     */
    protected MainActivity main;

    protected ServiceFrag serviceTab(String mobile) throws Exception {
        AppTestSupport.signIn(mobile);
        // Builds a fresh MainActivity on every call, after signing in.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the service tab.
        main.setCurrentItem(1);
        ServiceFrag tab = (ServiceFrag) main.getCurrentFrag();
        // The tab's view is created after the switch, not right away.
        assertTrue(AppTestSupport.idleUntil(() -> tab.getView() != null, 3000));
        return tab;
    }

    /** Signed in as 张三, taps the service grid's item with this label and opens the screen it starts. */
    protected ServiceActivity open(String label) throws Exception {
        return open("13800000001", label);
    }

    protected ServiceActivity open(String mobile, String label) throws Exception {
        tapRow(serviceTab(mobile).getRecyclerView(), label);
        return follow(main);
    }

    /** Opens the ServiceActivity the given activity started last. */
    protected static ServiceActivity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Robolectric only records the intent, so the started screen is built here from it.
        ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class, next).setup().get();
        AppTestSupport.idle(100);
        return a;
    }

    /** The fragment now shown in the activity's content. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F top(Activity a) {
        // Screens place their fragment in android.R.id.content. A wrong F fails with
        // ClassCastException where the result is used.
        return (F) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits for a shown text in the activity's window. */
    protected static boolean shows(Activity a, String text) throws Exception {
        return AppTestSupport.idleUntil(() -> AppTestSupport.texts(a).contains(text), 5000);
    }

    /** Scrolls to the list row showing this text and taps it. */
    protected static void tapRow(RecyclerView rv, String text) throws Exception {
        // Waits until the list has loaded items.
        assertTrue(AppTestSupport.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0, 5000));
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Only rows scrolled into view have a holder; the others return null and are skipped.
            rv.scrollToPosition(i);
            AppTestSupport.idle(50);
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            if (vh != null && find(vh.itemView, text) != null) {
                vh.itemView.performClick();
                AppTestSupport.idle(100);
                return;
            }
        }
        // Fails if no row shows the text.
        throw new AssertionError("no row " + text);
    }

    /** Whether the section header a grouped list draws over its row (a group's first) shows the text. */
    protected static boolean header(UltimateRecycleAdapter adapter, int row, String text) {
        // Builds a header with no parent and binds it for the group of the given row.
        RecyclerView.ViewHolder h = adapter.onCreateHeaderViewHolder(null);
        adapter.onBindHeaderViewHolder(h, row);
        return find(h.itemView, text) != null;
    }

    /** Taps the text in the dialog shown last. */
    protected static void tapDialog(String text) throws Exception {
        // Waits until the latest dialog exists and shows the text.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 5000));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        AppTestSupport.idle(100);
    }

    /**
     * Depth-first search for an exact text match. Returns the first match, or null if none.
     */
    protected static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}

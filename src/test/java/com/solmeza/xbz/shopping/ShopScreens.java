package com.solmeza.xbz.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

/** Finds, taps and waits for the shopping screens the way a user reaches them. */
final class ShopScreens {
    private ShopScreens() {
    }

    /** Signs in and opens the main screen on its shopping tab, once the stand-in's home data is shown. */
    static MainActivity home(String mobile) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /** Waits until the activity's top fragment is of this class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(FragmentActivity a, Class<T> cls) throws Exception {
        if (!AppTestSupport.idleUntil(() -> cls.isInstance(last(a)), 5000)) throw new AssertionError("not on " + cls.getSimpleName() + " but " + last(a));
        return (T) last(a);
    }

    /** The last added fragment that is not hidden. */
    private static Fragment last(FragmentActivity a) {
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isHidden()) return list.get(i);
        }
        return null;
    }

    /** Waits until the activity shows this text. */
    static void waitFor(Activity a, String text) throws Exception {
        if (!AppTestSupport.idleUntil(() -> AppTestSupport.texts(a).contains(text), 5000)) {
            throw new AssertionError("no \"" + text + "\" in " + AppTestSupport.texts(a));
        }
    }

    /** Taps the shown text: its row in a list, or the nearest view that takes clicks. */
    static void click(Activity a, String text) throws Exception {
        waitFor(a, text);
        View v = find(a.getWindow().getDecorView(), text);
        while (true) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            ViewParent p = v.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) p;
        }
    }

    /** The view with this id in the row (or block) that shows the text. */
    static View inRow(Activity a, String text, int id) throws Exception {
        waitFor(a, text);
        View v = find(a.getWindow().getDecorView(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Whether the view tree shows this text. */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first view of this class in the tree. */
    static <T extends View> T view(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = view(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The stand-in's rows of a table, read under its lock. */
    static List<Map<String, Object>> rows(String table, String field, Object value) {
        try {
            synchronized (AppTestSupport.server().store) {
                return AppTestSupport.server().store.where(table, field, value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

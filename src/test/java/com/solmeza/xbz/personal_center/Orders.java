package com.solmeza.xbz.personal_center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.loginRegister.RegisterTest;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;

/** Test steps shared by the order screens' tests: open an entry of the personal centre, find and tap views by text. */
public final class Orders {
    private Orders() {
    }

    /** Signs in, opens 我的 in the main screen, taps the entry with this id and starts the OwnActivity it opens. */
    public static OwnActivity openFromOwn(String mobile, int entryId) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(200);
        ((View) tap(main, "我的").getParent()).performClick();
        AppTestSupport.idle(200);
        main.findViewById(entryId).performClick();
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(100);
        return own;
    }

    /** The order hub's pager. */
    public static ViewPagerSwitcher hub(OwnActivity own) {
        return (ViewPagerSwitcher) ((OrderFrag) own.getSupportFragmentManager().findFragmentByTag("OrderFrag")).getContentView();
    }

    /** Waits until the view tree shows this text, and gives its view. */
    public static View waitText(View root, String text) throws Exception {
        AppTestSupport.idleUntil(() -> RegisterTest.byText(root, text) != null, 5000);
        View v = RegisterTest.byText(root, text);
        if (v == null) throw new AssertionError("no text " + text + " in " + texts(root));
        return v;
    }

    public static View tap(Activity act, String text) throws Exception {
        View v = waitText(act.getWindow().getDecorView(), text);
        v.performClick();
        return v;
    }

    public static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Adds a row to a table of the stand-in, the way the area that owns the table stores it. */
    public static Map<String, Object> add(String table, Map<String, Object> row) throws Exception {
        synchronized (AppTestSupport.server().store) {
            AppTestSupport.server().store.list(table).add(row);
        }
        return row;
    }

    /** Waits for the fragment the activity shows with this tag. */
    public static android.support.v4.app.Fragment frag(android.support.v4.app.FragmentActivity act, String tag) throws Exception {
        AppTestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        android.support.v4.app.Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) throw new AssertionError("no " + tag + " in " + texts(act.getWindow().getDecorView()));
        return f;
    }

    /** The first row of the list in a page. */
    public static View firstRow(View page) {
        if (page instanceof android.support.v7.widget.RecyclerView) return ((ViewGroup) page).getChildAt(0);
        if (page instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                View v = firstRow(((ViewGroup) page).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /** In the open picture dialog, picks a new picture from the album. */
    public static void pickPhoto(Activity act) throws Exception {
        RegisterTest.byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        android.content.Intent album = shadowOf(act).getNextStartedActivityForResult().intent;
        java.io.File picture = new java.io.File(act.getCacheDir(), "review.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(act).receiveResult(album, Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("pickImage", picked));
    }

    /** A row from key, value pairs. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

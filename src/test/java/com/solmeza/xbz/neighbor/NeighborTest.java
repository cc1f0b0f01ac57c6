package com.solmeza.xbz.neighbor;

import static org.junit.Assert.assertEquals;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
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
        Store seed = new Store(new File("stubs/server/data"));
        Store store = AppTestSupport.server().store;
        synchronized (store) {
            for (String table : new String[]{"sns_tweets", "sns_forums", "sns_posts", "sns_events", "feedback"}) {
                store.list(table).clear();
                store.list(table).addAll(seed.list(table));
            }
        }
    }

    /** Signs the user in, starts the app's main screen and taps its "邻里" tab. */
    protected MainActivity openNeighbors(String mobile) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(text(main.getWindow().getDecorView(), "邻里"));
        waitFor(() -> frag(main, "DynamicFrag") != null);
        return main;
    }

    /** The shown fragment of this simple class name, looked up in the activity and its fragments' children. */
    public static Fragment frag(FragmentActivity a, String name) {
        return find(a.getSupportFragmentManager().getFragments(), name);
    }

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
        assertTrue(AppTestSupport.idleUntil(condition, 5000));
    }

    /** The first shown view whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the view: the list row or the nearest clickable view holding it (which must be enabled). */
    public static void tap(View v) throws InterruptedException {
        assertTrue(v.isEnabled());
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (!v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        AppTestSupport.idle(50);
    }

    /** The list row holding this view. */
    public static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /** The title bar's right button of a screen. */
    public static TextView rightButton(Fragment f) {
        return ((UltimateFragment) f).getFlexibleBar().getRightTextView();
    }

    /** Taps the action of the popup last shown (0 the first). */
    public static void popupAction(int index) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(((ViewGroup) popup.getContentView()).getChildAt(index * 2));
    }

    /** The views of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the photo album the activity opened last with one picture, as the album returns it. */
    public static void pickPhoto(Activity a) throws Exception {
        File png = new File(a.getCacheDir(), "photo" + System.nanoTime() + ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getPath());
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG, picked));
        AppTestSupport.idle(50);
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}

package com.solmeza.xbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.chat.EMChatManager;
import com.solmeza.xbz.hx.HXSDKHelper;
import server.StubServer;

/** Starts the backend stand-in once on the configured port, and lets the app's posted and network work run. */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The backend stand-in on the port the app's setting names (another with -Dstub.port, for parallel runs). */
    public static synchronized StubServer server() throws Exception {
        // The default is 8920. Any other port also rewrites the app's base URL.
        int port = Integer.getInteger("stub.port", 8920);
        if (server == null) {
            // Started once. A later call asking for another port still gets this server on its
            // first port.
            server = new StubServer(new File("stubs/server/data")).start(port);
        }
        if (port != 8920) {
            // Set only for a non-default port; the default leaves the app's own setting as it is.
            com.solmeza.xbz.common.Cons.URL.BASE = "http://localhost:" + port;
        }
        return server;
    }

    /** Stores a signed-in session of the user with this mobile the way LoginFrag stores it, chat included. */
    public static Map<String, Object> signIn(String mobile) throws Exception {
        Map<String, Object> u = server().store.find("users", "mobile", mobile);
        String sessId;
        // The session is opened under the store's lock, the same lock rows() reads under.
        synchronized (server().store) {
            sessId = server().store.openSession(u);
        }
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{sessId, u.get("userid")});
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account", "s_password", "s_nickname", "s_photo"},
                new Object[]{mobile, u.get("password"), u.get("nickname"), u.get("photo")});
        UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
        HXSDKHelper.getInstance().setHXId(mobile);
        HXSDKHelper.getInstance().setPassword(String.valueOf(u.get("userid")));
        EMChatManager.getInstance().login(mobile, String.valueOf(u.get("userid")), null);
        return u;
    }

    /**
     * The framework's helpers are process-wide singletons holding the Application they were made
     * with; Robolectric makes a new Application per test in the same JVM, so a test ends by
     * clearing them, as a new process would.
     */
    public static void resetProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{com.bellebex.ultimatefram.util.UltimatePreferenceHelper.class,
                com.bellebex.ultimatefram.net.RequestManager.class, com.bellebex.ultimatefram.util.MessageHandler.class,
                com.bellebex.ultimatefram.util.ScreenInfo.class, com.bellebex.ultimatefram.util.InputHelper.class,
                com.bellebex.ultimatefram.util.AppManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final reference fields are cleared. Final fields cannot be set
                // this way, and primitives cannot hold null.
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The image loader is destroyed through its instance, not nulled like the fields above.
        com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.getInstance().destroy();
    }

    /** Runs the main looper for ms of app time, giving network threads real time between steps. */
    public static void idle(long ms) throws InterruptedException {
        // Each step sleeps 50 ms of real time, then advances the looper 50 ms. A ms that is not a
        // multiple of 50 rounds up: idle(120) runs three steps, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds (up to ms of app time); says whether it held. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each step. The final check decides the result, so a
        // condition met on the last step still counts.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Waits until the activity shows this text. */
    public static void waitFor(Activity a, String text) throws Exception {
        if (!idleUntil(() -> texts(a).contains(text), 5000)) {
            throw new AssertionError("no \"" + text + "\" in " + texts(a));
        }
    }

    /** Taps the shown text: its row in a list, or the nearest view that takes clicks. */
    public static void click(Activity a, String text) throws Exception {
        waitFor(a, text);
        click(a.getWindow().getDecorView(), text);
    }

    /** Taps the text shown under this root (a dialog's window, say). */
    public static void click(View root, String text) {
        View v = find(root, text);
        while (true) {
            // Climbs from the text's view to the first ancestor with a click listener. A row of an
            // AdapterView gets an item click instead.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            android.view.ViewParent p = v.getParent();
            if (p instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p;
                // The position comes from the row view, so it counts header rows the list holds.
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) p;
        }
    }

    /** The view with this id in the row (or block) that shows the text. */
    public static View inRow(Activity a, String text, int id) throws Exception {
        waitFor(a, text);
        View v = find(a.getWindow().getDecorView(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Asserts that the list row showing this text is laid out whole on the screen: a height, its on-screen rect within the display. */
    public static void rowOnScreen(Activity a, String text) throws Exception {
        waitFor(a, text);
        View row = find(a.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.graphics.Rect r = new android.graphics.Rect();
        // getGlobalVisibleRect is false when none of the row shows. A clipped row shows a rect
        // shorter than its height.
        if (row.getHeight() == 0 || !row.getGlobalVisibleRect(r) || r.height() != row.getHeight() || r.top < 0
                || r.bottom > a.getResources().getDisplayMetrics().heightPixels) {
            throw new AssertionError("row of \"" + text + "\" " + row.getHeight() + " high, on screen " + r);
        }
    }

    /** Whether the view tree shows this text. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The first shown view under v whose text is exactly this, or null. */
    public static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // Exact match; the first view found depth-first wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits until the latest toast says the text; says whether it did. */
    public static boolean toasted(String text) throws InterruptedException {
        // Only the latest toast counts; an earlier toast with the text does not.
        return idleUntil(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Answers the photo album the activity opened last with one picture, as the album returns it. */
    public static void pickPhoto(Activity a) throws Exception {
        // nanoTime in the name gives a new file on every call.
        File png = new File(a.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // The bytes are fixed; the file only has to exist at the path the album result gives.
        java.nio.file.Files.write(png.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        android.content.Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        // Fails unless the last activity started for a result is the photo album.
        org.junit.Assert.assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getPath());
        // The album's answer carries the picked paths under PICK_IMG. idle(200) lets the activity
        // handle it.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG, picked));
        idle(200);
    }

    /** The first view of this class in the tree. */
    public static <T extends View> T view(View v, Class<T> cls) {
        // Depth-first, with v itself checked first.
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
    public static List<Map<String, Object>> rows(String table, String field, Object value) {
        try {
            // The checked exception from server() is wrapped so callers need not declare it.
            synchronized (server().store) {
                return server().store.where(table, field, value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

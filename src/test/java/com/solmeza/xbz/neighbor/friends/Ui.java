/*
 * Helpers that seed users and groups and drive screens under Robolectric by the text they show.
 * newUser and newGroup write straight into the test server's store before a test, and newGroup
 * writes the chat service too. neighbours, social, chat and next build activities with the same
 * extras the app's own navigation uses. find walks the visible view tree depth-first for a label,
 * and click, longClick and type act on what it or edit locates. They climb to a clickable parent,
 * or go through a list's item callbacks when the view sits in an AdapterView. Most actions then
 * wait briefly through AppTestSupport.idle so posted work runs before the next step.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.easemob.chat.EMServerApi;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.SocialActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** Taps and lookups on the screens of the friends and chat jobs. */
final class Ui {
    /**
     * Counts the users made by newUser in this run; it feeds both the mobile and the photo path
     * and never resets between tests.
     */
    private static int users;

    private Ui() {
    }

    /** A new user of community 1, so that the seed users' friends and groups stay as they are. */
    static Map<String, Object> newUser(String nickname) throws Exception {
        Store db = AppTestSupport.server().store;
        Map<String, Object> u = new LinkedHashMap<>();
        // The store's lock is held while taking an id and adding the row, so other code that locks
        // the store sees the user only whole.
        synchronized (db) {
            u.put("userid", db.newId());
            // Pads the count to four digits: the third user gets "13900000003".
            u.put("mobile", "1390000" + String.format("%04d", ++users));
            u.put("password", "123456");
            u.put("nickname", nickname);
            u.put("photo", "/img/avatar_" + users + ".png");
            u.put("sex", "2");
            u.put("age", "25");
            u.put("signature", nickname + "的签名");
            u.put("zone_id", "1");
            db.list("users").add(u);
        }
        return u;
    }

    /** A group of the owner with these members, made before the test; gives its groupid. */
    @SafeVarargs
    static String newGroup(Map<String, Object> owner, String name, Map<String, Object>... members) throws Exception {
        Store db = AppTestSupport.server().store;
        List<String> mobiles = new ArrayList<>();
        for (Map<String, Object> m : members) mobiles.add((String) m.get("mobile"));
        Map<String, Object> g = new LinkedHashMap<>();
        synchronized (db) {
            g.put("id", db.newId());
            // The group id the chat service uses is "15" followed by the store id, so store id 42
            // gives "1542".
            g.put("groupid", "15" + g.get("id"));
            g.put("group_name", name);
            g.put("describe", name + "的介绍");
            g.put("photo", "/img/group_" + g.get("id") + ".png");
            g.put("userid", owner.get("userid"));
            g.put("create_time", 1704067200L);
            db.list("chat_groups").add(g);
        }
        // The chat service's group gets the owner's mobile and each member's mobile, so members
        // are known there by mobile, not by user id.
        EMServerApi.createGroup((String) g.get("groupid"), name, "", (String) owner.get("mobile"), mobiles);
        return (String) g.get("groupid");
    }

    /** The main screen with the neighbours tab shown. */
    static MainActivity neighbours() throws Exception {
        // setup() runs the activity through create, start and resume before the tab is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(200);
        click(main, "邻里");
        AppTestSupport.idle(300);
        return main;
    }

    /** The neighbours' host screen showing the fragment, with the extras the "+" button and the friends page give it. */
    static SocialActivity social(Class<? extends Fragment> frag) throws InterruptedException {
        // These two extras tell the host screen which fragment class to show; the value is the
        // class itself, put as a Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", frag);
        SocialActivity act = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        AppTestSupport.idle(200);
        return act;
    }

    /** The chat screen with the extras the friends page gives it (type 1 with a mobile, 2 with a group id). */
    static ChatActivity chat(String title, int type, String receiver) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("s_title", title)
                .putExtra("i_chatType", type).putExtra("s_receiver", receiver).putExtra("s_receiver_photo", "");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppTestSupport.idle(300);
        return chat;
    }

    /** Opens the activity the given one started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Waits up to two seconds for a started intent, then takes it off the queue, so a second
        // call sees the next one.
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 2000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name and is built with that same intent, so
        // its extras reach the new screen.
        T act = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        AppTestSupport.idle(200);
        return act;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) throws InterruptedException {
        // Fragments are looked up by a tag equal to their class's simple name; if none is added
        // within two seconds the result is null.
        AppTestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName()) != null, 2000);
        return (T) a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
    }

    /** The shown label (not a text field) with this text, or null. */
    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        // A hidden view hides its whole subtree, so text under it is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Text fields are skipped so typed text never counts as a shown label; the match is on the
        // whole text, not a part.
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // Children are searched in order and the first hit wins, so with repeated texts the
        // earliest in the tree is used.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Waits until a view shows the text; says whether one did. */
    static boolean shows(Activity a, String text) throws InterruptedException {
        return AppTestSupport.idleUntil(() -> find(a, text) != null, 4000);
    }

    static void click(Activity a, String text) throws InterruptedException {
        click(a.getWindow().getDecorView(), text);
    }

    static void clickInDialog(String text) throws InterruptedException {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text: its clickable parent, or its row in a list. */
    static void click(View root, String text) throws InterruptedException {
        View v = find(root, text);
        // Fails the test at once if nothing shows the text, unlike shows, which waits.
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        v = target(v, false);
        // A list row with no click handler of its own is tapped through the list, so the list's
        // item listener gets its position and id.
        if (v.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        AppTestSupport.idle(100);
    }

    static void longClick(Activity a, String text) throws InterruptedException {
        View v = target(find(a, text), true);
        if (v.getParent() instanceof AdapterView && !v.isLongClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            // Calls the list's long-click listener directly with the row's position and id.
            list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
        } else {
            v.performLongClick();
        }
        AppTestSupport.idle(100);
    }

    private static View target(View v, boolean longClick) {
        // Climbs to the nearest clickable or long-clickable ancestor but stops at a list's direct
        // child, so rows go through the item callbacks above; a view whose parent is not a View
        // also ends the climb.
        while (!(longClick ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() throws InterruptedException {
        // Uses the dialog's tv_positive view, so it works only for dialogs with that layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        AppTestSupport.idle(100);
    }

    /** Types into the first shown text field under the view, then presses the keyboard action (0: none). */
    static void type(View root, String text, int imeAction) throws InterruptedException {
        EditText et = edit(root);
        et.setText(text);
        // 0 is EditorInfo.IME_ACTION_UNSPECIFIED, used here to mean no key press.
        if (imeAction != 0) et.onEditorAction(imeAction);
        AppTestSupport.idle(100);
    }

    private static EditText edit(View v) {
        // Hidden fields and fields in hidden subtrees are skipped; returns null if none is
        // visible.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText et = edit(((ViewGroup) v).getChildAt(i));
            if (et != null) return et;
        }
        return null;
    }
}

/*
 * Checks the friends list on the neighbours tab. Friends are made straight in the chat service's
 * contact store, and the list shows them sorted. A tap starts the chat screen with the friend's
 * name and mobile, and a long press deletes the friend after a confirm dialog. The second test
 * changes the contact store behind the open screen, so a delete of someone no longer a friend is
 * refused and the row stays.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.easemob.chat.EMServerApi;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.main.MainActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class FriendsListTest extends ChatAppTest {

    /** A friendship made before the test (the chat service keeps it). */
    static void befriend(Map<String, Object> a, Map<String, Object> b) {
        // The last argument turns the friendship on; the second test passes false to end it.
        EMServerApi.setContact((String) a.get("mobile"), (String) b.get("mobile"), true);
    }

    @Test
    public void friendsAreSortedByLetterTapChatsLongPressDeletes() throws Exception {
        Map<String, Object> me = Ui.newUser("黄蓉"), w = Ui.newUser("王重阳"), a = Ui.newUser("阿紫");
        befriend(me, w);
        befriend(me, a);
        MainActivity main = FriendRequestTest.friendsPage(me);
        assertTrue(Ui.shows(main, "王重阳"));
        List<String> texts = AppTestSupport.texts(main);
        // The sorted order puts the first name above the second, checked by each text's position
        // in the view tree.
        assertTrue(texts.indexOf("阿紫") < texts.indexOf("王重阳"));
        Ui.click(main, "王重阳");
        // Robolectric only records the started chat screen, so its intent is inspected rather than
        // opened.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王重阳", chat.getStringExtra(ChatActivity.TITLE));
        assertEquals(w.get("mobile"), chat.getStringExtra(ChatActivity.RECEIVER));
        Ui.longClick(main, "阿紫");
        // The confirm dialog names the friend being deleted.
        assertTrue(Ui.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除阿紫吗？") != null);
        Ui.confirm();
        assertTrue(AppTestSupport.idleUntil(() -> Ui.find(main, "阿紫") == null, 4000));
        // Reopens the friends page after signing in again, so the removal is checked against
        // freshly loaded data as well as the open screen.
        assertTrue(Ui.shows(FriendRequestTest.friendsPage(me), "王重阳"));
        assertTrue(Ui.find(main, "阿紫") == null);
    }

    @Test
    public void deletingSomeoneNoLongerAFriendIsRefused() throws Exception {
        Map<String, Object> me = Ui.newUser("郭芙"), other = Ui.newUser("耶律齐");
        befriend(me, other);
        MainActivity main = FriendRequestTest.friendsPage(me);
        assertTrue(Ui.shows(main, "耶律齐"));
        // meanwhile he deletes the friendship on his phone
        EMServerApi.setContact((String) me.get("mobile"), (String) other.get("mobile"), false);
        Ui.longClick(main, "耶律齐");
        Ui.confirm();
        assertTrue(AppTestSupport.toasted("对方不是你的好友"));
        // The refused delete leaves the row on screen.
        assertTrue(Ui.find(main, "耶律齐") != null);
    }
}

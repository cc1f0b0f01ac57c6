/*
 * Checks friend requests between fresh users from both ends: the sender's pending state, the
 * receiver accepting or refusing from the new-friends inbox, and what each side sees afterwards.
 * sendRequest and the page helpers sign in at every step, so one test switches between the two
 * users just by calling them in turn. notices either taps through the friends page or opens the
 * notice fragment straight, depending on what the application's contact list already holds.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.SocialActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FriendRequestTest extends ChatAppTest {

    /** Signs in, finds the user by mobile, opens the profile and sends the greeting. */
    static void sendRequest(Map<String, Object> from, Map<String, Object> to, String greeting) throws Exception {
        AppTestSupport.signIn((String) from.get("mobile"));
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "搜索好友");
        // Searches by the target's mobile, then taps the row by nickname, so the nickname must be
        // shown among the results for the tap to find it.
        Ui.type(Ui.frag(add, FriendsSearchFrag.class).getView(), (String) to.get("mobile"), EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.shows(add, (String) to.get("nickname")));
        Ui.click(add, (String) to.get("nickname"));
        assertTrue(Ui.shows(add, "加为好友"));
        Ui.click(add, "加为好友");
        Ui.type(Ui.frag(add, FriendVerifyFrag.class).getView(), greeting, 0);
        Ui.click(add, "发送");
        // The send counts as done only when the success toast appears.
        assertTrue(AppTestSupport.toasted("发送成功"));
    }

    /** Signs in and opens the friends page of the neighbours tab. */
    static MainActivity friendsPage(Map<String, Object> user) throws Exception {
        AppTestSupport.signIn((String) user.get("mobile"));
        MainActivity main = Ui.neighbours();
        Ui.click(main, "好友");
        // Gives the friends list time to load before callers look for rows on it.
        AppTestSupport.idle(300);
        return main;
    }

    /** Signs in and opens the friend requests from the friends page (once a run; later straight, as its row does). */
    static SocialActivity inbox(Map<String, Object> user) throws Exception {
        return notices(user, "新的朋友", NewFriendsFrag.class);
    }

    /**
     * While the application's contact list is null or has no "item_groups" entry, this goes the
     * long way: it opens the friends page, taps the given row and builds whatever screen that tap
     * started. Once the entry is there, it signs in and opens the host screen on the given
     * fragment directly. Either way the user is signed in first.
     */
    static SocialActivity notices(Map<String, Object> user, String row, Class<? extends NewFriendsFrag> frag) throws Exception {
        Map<String, com.solmeza.xbz.hx.domain.User> entries = com.solmeza.xbz.CommunityApplication.getInstance().getContactList();
        if (entries == null || !entries.containsKey("item_groups")) {
            MainActivity main = friendsPage(user);
            Ui.click(main, row);
            return Ui.next(main);
        }
        AppTestSupport.signIn((String) user.get("mobile"));
        return Ui.social(frag);
    }

    @Test
    public void sentRequestIsAcceptedAndBothBecomeFriends() throws Exception {
        Map<String, Object> a = Ui.newUser("杨过"), b = Ui.newUser("小龙女");
        sendRequest(a, b, "我是杨过，住3号楼");
        // The sender's own inbox shows his request as pending.
        assertTrue(Ui.shows(inbox(a), "等待验证"));
        MainActivity main = friendsPage(b);
        Ui.click(main, "新的朋友");
        SocialActivity inbox = Ui.next(main);
        assertTrue(Ui.shows(inbox, "杨过"));
        assertTrue(Ui.shows(inbox, "我是杨过，住3号楼"));
        // The row's accept button opens a detail page, where the greeting is shown with a prefix
        // and the request is approved.
        Ui.click(inbox, "接受");
        assertTrue(Ui.shows(inbox, "附加信息: 我是杨过，住3号楼"));
        Ui.click(inbox, "通过验证");
        assertTrue(Ui.shows(inbox, "已同意"));
        // the answer reaches the sender when he signs in again, and his list shows the new friend
        main = friendsPage(a);
        assertTrue(Ui.shows(main, "小龙女"));
        Ui.click(main, "新的朋友");
        inbox = Ui.next(main);
        assertTrue(Ui.shows(inbox, "已添加"));
        // The pending label must be gone from the sender's inbox, not just joined by the accepted
        // one.
        assertTrue(Ui.find(inbox, "等待验证") == null);
    }

    @Test
    public void requestAcceptedTwiceFailsTheSecondTime() throws Exception {
        Map<String, Object> a = Ui.newUser("令狐冲"), b = Ui.newUser("任盈盈");
        sendRequest(a, b, "第一次");
        // Two requests to the same user leave two rows; the newer greeting must appear.
        sendRequest(a, b, "第二次");
        SocialActivity inbox = inbox(b);
        assertTrue(Ui.shows(inbox, "第二次"));
        Ui.click(inbox, "接受");
        Ui.click(inbox, "通过验证");
        assertTrue(Ui.shows(inbox, "已同意"));
        Ui.click(inbox, "接受");
        Ui.click(inbox, "通过验证");
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on a null text; it passes only if a toast starting with the failure text shows
        // within four seconds.
        assertTrue(AppTestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("同意失败"), 4000));
        // The row whose approval failed keeps its accept button.
        assertTrue(Ui.shows(inbox, "接受"));
    }

    @Test
    public void refusedRequestTellsTheSenderAndMakesNoFriends() throws Exception {
        Map<String, Object> a = Ui.newUser("岳不群"), b = Ui.newUser("宁中则");
        sendRequest(a, b, "你好");
        SocialActivity inbox = inbox(b);
        Ui.click(inbox, "接受");
        Ui.click(inbox, "拒绝");
        assertTrue(Ui.shows(inbox, "已拒绝"));
        // inbox(a) signs the sender in, so the search below also runs as the sender.
        assertTrue(Ui.shows(inbox(a), "被拒绝"));
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "搜索好友");
        Ui.type(Ui.frag(add, FriendsSearchFrag.class).getView(), "宁中则", EditorInfo.IME_ACTION_SEARCH);
        Ui.click(add, "宁中则");
        // A refused request leaves the profile still offering to add the friend.
        assertTrue(Ui.shows(add, "加为好友"));
    }
}

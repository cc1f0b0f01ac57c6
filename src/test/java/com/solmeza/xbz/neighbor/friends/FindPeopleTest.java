/*
 * Drives the friend-finding screens end to end: searching by nickname or mobile, opening a profile
 * and setting a remark, the nearby list, and the scan page where a mobile is typed in. Each test
 * signs in first, then reaches the add screen through the neighbours tab's "✚" button or by
 * opening the host screen straight on AddFrag.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.SocialActivity;
import java.util.Map;
import org.junit.Test;

public class FindPeopleTest extends ChatAppTest {

    @Test
    public void searchOpensProfileAndRemarkRenamesFriend() throws Exception {
        Map<String, Object> me = Ui.newUser("赵敏"), friend = Ui.newUser("周芷若");
        FriendsListTest.befriend(me, friend);
        AppTestSupport.signIn((String) me.get("mobile"));
        MainActivity main = Ui.neighbours();
        Ui.click(main, "✚");
        SocialActivity add = Ui.next(main);
        Ui.click(add, "搜索好友");
        // The search runs on the keyboard's search action, not on typing, so each query is sent
        // with IME_ACTION_SEARCH.
        Ui.type(Ui.frag(add, FriendsSearchFrag.class).getView(), "芷若", EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.shows(add, "周芷若"));
        Ui.click(add, "周芷若");
        assertTrue(Ui.shows(add, "阳光花园小区"));
        assertTrue(Ui.shows(add, "周芷若的签名"));
        assertTrue(Ui.shows(add, "发消息"));
        Ui.click(add, "设置备注");
        // The remark field takes no keyboard action (0); the button tapped next submits it.
        Ui.type(Ui.frag(add, FriendsNoteFrag.class).getView(), "小周", 0);
        Ui.click(add, "完成");
        // the profile reloads: the remark is the name, the nickname goes below it
        assertTrue(Ui.shows(add, "小周"));
        assertTrue(Ui.shows(add, "周芷若"));
    }

    @Test
    public void nearbyAndScanOpenStrangersProfiles() throws Exception {
        AppTestSupport.signIn((String) Ui.newUser("殷离").get("mobile"));
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "附近的人");
        assertTrue(Ui.shows(add, "张三"));
        assertTrue(Ui.shows(add, "李四"));
        // Taps the first add button found in view order, which opens that stranger's profile.
        Ui.click(add, "添加");
        assertTrue(Ui.shows(add, "加为好友"));
        assertTrue(Ui.shows(add, "热爱生活，热爱社区"));
        // A fresh host screen is built for each entry because the earlier one now shows a profile,
        // not the add menu.
        add = Ui.social(AddFrag.class);
        Ui.click(add, "扫一扫");
        ScanFrag scan = Ui.frag(add, ScanFrag.class);
        Ui.click(add, "确定");
        assertTrue(AppTestSupport.toasted("请输入二维码中的手机号"));
        // Has the form newUser gives out, but its counter reaches this number only after 9999 new
        // users, so no such user exists here.
        Ui.type(scan.getView(), "13900009999", 0);
        Ui.click(add, "确定");
        assertTrue(AppTestSupport.toasted("用户不存在"));
        add = Ui.social(AddFrag.class);
        Ui.click(add, "扫一扫");
        // A mobile outside the range newUser hands out, so it names a user this test did not
        // create.
        Ui.type(Ui.frag(add, ScanFrag.class).getView(), "13800000002", 0);
        Ui.click(add, "确定");
        assertTrue(Ui.shows(add, "楼下的花开了"));
        assertTrue(Ui.shows(add, "加为好友"));
    }

    @Test
    public void emptySearchIsRefusedAndUnknownNameFindsNoOne() throws Exception {
        AppTestSupport.signIn("13800000003");
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "搜索好友");
        FriendsSearchFrag search = Ui.frag(add, FriendsSearchFrag.class);
        // A lone space is refused like an empty field, so blank input counts as no input.
        Ui.type(search.getView(), " ", EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTestSupport.toasted("请输入昵称或手机号"));
        Ui.type(search.getView(), "张", EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.shows(add, "张三"));
        Ui.type(search.getView(), "没有这个人", EditorInfo.IME_ACTION_SEARCH);
        // Passes only once the earlier result row is gone within three seconds; a search that left
        // the old rows on screen would fail here.
        assertTrue(AppTestSupport.idleUntil(() -> Ui.find(add, "张三") == null, 3000));
    }
}

/*
 * Covers group chats from creation to dissolving. It makes a group with a name, introduction and
 * photo and invites a friend, then has the owner manage members and the introduction. A member
 * tries to remove others and leaves, the owner answers join applications, and an empty group
 * search is refused. Groups for the later tests are made before the test with Ui.newGroup, which
 * writes both the test server's store and the chat service. Every helper signs in first, so one
 * test can act as several users in turn.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.SocialActivity;
import java.util.Map;
import org.junit.Test;

public class GroupsTest extends ChatAppTest {

    /** Signs in, opens the group's chat as the group list does, then the group's page from its title button. */
    static ChatActivity groupPage(Map<String, Object> user, String group, String groupId) throws Exception {
        AppTestSupport.signIn((String) user.get("mobile"));
        // Chat type 2 marks a group conversation, so the receiver is the group id rather than a
        // mobile.
        ChatActivity chat = Ui.chat(group, 2, groupId);
        // Taps the title button that opens the group's page, then waits for its introduction row
        // before returning.
        Ui.click(chat, "♙♙");
        assertTrue(Ui.shows(chat, "群介绍"));
        return chat;
    }

    /** Signs in, finds the group by name in the group search and applies to join it. */
    static void apply(Map<String, Object> user, String group) throws Exception {
        AppTestSupport.signIn((String) user.get("mobile"));
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "查找群");
        // Waits for the group search page, which lists a group before any search, so the text
        // field is there to type into.
        assertTrue(Ui.shows(add, "阳光花园邻里群"));
        // Searches by the name's first two characters, so a partial match must still list the
        // group.
        Ui.type(add.getWindow().getDecorView(), group.substring(0, 2), EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.shows(add, group));
        Ui.click(add, group);
        Ui.click(add, "申请加入");
        assertTrue(AppTestSupport.toasted("申请成功,等待群主同意!"));
    }

    static SocialActivity notices(Map<String, Object> user) throws Exception {
        // The group notices come from the "群通知" row of the friends page and are shown in
        // NewGroupFrag.
        return FriendRequestTest.notices(user, "群通知", NewGroupFrag.class);
    }

    @Test
    public void createdGroupInvitesFriendWhoFindsItInHisGroups() throws Exception {
        Map<String, Object> owner = Ui.newUser("郭靖"), friend = Ui.newUser("黄药师");
        FriendsListTest.befriend(owner, friend);
        AppTestSupport.signIn((String) owner.get("mobile"));
        MainActivity main = Ui.neighbours();
        Ui.click(main, "✚");
        SocialActivity add = Ui.next(main);
        Ui.click(add, "创建群聊");
        CreateGroupFirstFrag first = Ui.frag(add, CreateGroupFirstFrag.class);
        first.getView().<android.widget.EditText>findViewById(R.id.et_name).setText("桃花岛读书会");
        first.getView().<android.widget.EditText>findViewById(R.id.et_introduce).setText("每周六下午在会所读书交流");
        Ui.click(add, "下一步");
        // The first step refuses to go on without a photo.
        assertTrue(AppTestSupport.toasted("请添加头像"));
        // The add-photo view opens a dialog; picking from the album gives the host a photo before
        // the next step is tried again.
        first.getView().findViewById(R.id.iv_add).performClick();
        AppTestSupport.idle(100);
        Ui.clickInDialog("从相册选择");
        AppTestSupport.pickPhoto(add);
        Ui.click(add, "下一步");
        assertTrue(Ui.shows(add, "创建成功"));
        assertTrue(Ui.shows(add, "桃花岛读书会"));
        Ui.click(add, "邀请好友加入");
        assertTrue(Ui.shows(add, "黄药师"));
        Ui.click(add, "黄药师");
        // The confirm button's label counts the friends ticked, here one.
        Ui.click(add, "确定(1)");
        assertTrue(AppTestSupport.toasted("邀请成功"));
        Ui.click(add, "进入群组");
        assertTrue(Ui.shows(add, "每周六下午在会所读书交流"));
        assertTrue(Ui.shows(add, "郭靖"));
        // Two members: the owner and the friend just invited.
        assertTrue(Ui.shows(add, "2"));
        main = FriendRequestTest.friendsPage(friend);
        Ui.click(main, "群聊");
        assertTrue(Ui.shows(main, "桃花岛读书会"));
        Ui.click(main, "群通知");
        // The invited friend finds the group in his list and a notice that he joined it.
        assertTrue(Ui.shows(Ui.next(main), "你已加入群:桃花岛读书会"));
    }

    @Test
    public void ownerManagesMembersIntroAndDissolves() throws Exception {
        Map<String, Object> owner = Ui.newUser("洪七公"), lu = Ui.newUser("鲁有脚"), jian = Ui.newUser("简长老");
        String id = Ui.newGroup(owner, "丐帮议事群", lu, jian);
        ChatActivity chat = groupPage(owner, "丐帮议事群", id);
        // Three members: the owner and the two made with the group.
        assertTrue(Ui.shows(chat, "3"));
        Ui.click(chat, "查看全部");
        ChatGroupMemberFrag members = Ui.frag(chat, ChatGroupMemberFrag.class);
        assertTrue(Ui.shows(chat, "简长老"));
        Ui.type(members.getView(), "鲁", 0);
        // Filtering by a character only one member's name holds hides the other.
        assertTrue(AppTestSupport.idleUntil(() -> Ui.find(chat, "简长老") == null, 3000));
        // Clearing the filter brings back the full list before the long press.
        Ui.type(members.getView(), "", 0);
        Ui.longClick(chat, "简长老");
        Ui.confirm();
        assertTrue(AppTestSupport.toasted("删除成功"));
        assertTrue(AppTestSupport.idleUntil(() -> Ui.find(chat, "简长老") == null, 3000));
        // a later search doesn't bring the removed member back
        Ui.type(members.getView(), "长老", 0);
        // Checked at once with no wait, since the removed member must be absent as soon as the
        // search runs.
        assertNull(Ui.find(chat, "简长老"));
        Ui.type(members.getView(), "", 0);
        Ui.click(chat, "←");
        // The group page's count drops from three to two after the removal.
        assertTrue(Ui.shows(chat, "2"));
        Ui.click(chat, "群介绍");
        Ui.type(chat.getWindow().getDecorView(), "太短了", 0);
        // An introduction this short leaves the publish button disabled.
        assertTrue(!Ui.find(chat, "发布").isEnabled());
        Ui.type(chat.getWindow().getDecorView(), "每月十五在君山召开丐帮大会，商议帮中大事", 0);
        Ui.click(chat, "发布");
        assertTrue(Ui.shows(chat, "每月十五在君山召开丐帮大会，商议帮中大事"));
        Ui.click(chat, "设置");
        Ui.clickInDialog("解散该群");
        Ui.confirm();
        assertTrue(AppTestSupport.toasted("已解散该群"));
        // Dissolving closes the chat screen.
        assertTrue(chat.isFinishing());
        AppTestSupport.signIn((String) owner.get("mobile"));
        Ui.click(Ui.chat("丐帮议事群", 2, id), "♙♙");
        // Reopening the same group's page after it was dissolved gives only the toast that the
        // group does not exist.
        assertTrue(AppTestSupport.toasted("该群不存在"));
    }

    @Test
    public void memberMayNotRemoveOthersButMayLeave() throws Exception {
        Map<String, Object> owner = Ui.newUser("黄老邪"), a = Ui.newUser("陆乘风"), b = Ui.newUser("曲灵风");
        String id = Ui.newGroup(owner, "归云庄", a, b);
        ChatActivity chat = groupPage(a, "归云庄", id);
        Ui.click(chat, "查看全部");
        assertTrue(Ui.shows(chat, "曲灵风"));
        Ui.longClick(chat, "曲灵风");
        Ui.confirm();
        // A member other than the owner is refused with a toast when removing someone.
        assertTrue(AppTestSupport.toasted("只有群主可以移除成员"));
        Ui.click(chat, "←");
        assertTrue(Ui.shows(chat, "3"));
        Ui.click(chat, "设置");
        Ui.clickInDialog("退出该群");
        Ui.confirm();
        assertTrue(AppTestSupport.toasted("已退出该群"));
        assertTrue(chat.isFinishing());
        // After the member left, the owner's group page counts two.
        assertTrue(Ui.shows(groupPage(owner, "归云庄", id), "2"));
    }

    @Test
    public void ownerApprovesOneApplicationAndDeclinesAnother() throws Exception {
        Map<String, Object> owner = Ui.newUser("欧阳锋"), ke = Ui.newUser("欧阳克"), qiu = Ui.newUser("裘千仞");
        Ui.newGroup(owner, "白驼山庄");
        apply(ke, "白驼山庄");
        apply(qiu, "白驼山庄");
        SocialActivity notices = notices(owner);
        assertTrue(Ui.shows(notices, "欧阳克"));
        assertTrue(Ui.shows(notices, "申请加入群：白驼山庄"));
        // The first accept tap opens the later application, as the approval toast names the second
        // applicant, so the newest application is on top.
        Ui.click(notices, "接受");
        assertTrue(Ui.shows(notices, "申请加入 白驼山庄"));
        Ui.click(notices, "同意");
        assertTrue(AppTestSupport.toasted("已同意裘千仞加入群聊"));
        assertTrue(Ui.shows(notices, "已同意"));
        // The remaining row is the earlier application, which is now declined.
        Ui.click(notices, "接受");
        Ui.click(notices, "拒绝");
        assertTrue(AppTestSupport.toasted("已拒绝欧阳克的入群申请"));
        assertTrue(Ui.shows(notices, "已拒绝"));
        // Each applicant's own notices show the outcome.
        assertTrue(Ui.shows(notices(qiu), "已加入"));
        assertTrue(Ui.shows(notices(ke), "被拒绝"));
        MainActivity main = FriendRequestTest.friendsPage(qiu);
        Ui.click(main, "群聊");
        // The approved applicant now has the group in his group list.
        assertTrue(Ui.shows(main, "白驼山庄"));
    }

    @Test
    public void emptyGroupSearchIsRefused() throws Exception {
        AppTestSupport.signIn("13800000003");
        SocialActivity add = Ui.social(AddFrag.class);
        Ui.click(add, "查找群");
        Ui.type(add.getWindow().getDecorView(), "", EditorInfo.IME_ACTION_SEARCH);
        // Submitting an empty field is refused with a toast.
        assertTrue(AppTestSupport.toasted("请输入群名称或群号"));
    }
}

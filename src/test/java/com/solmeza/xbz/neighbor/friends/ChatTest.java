/*
 * Runs chat scenarios end to end on top of ChatAppTest. Users are created and made friends or
 * group members through the Ui and AppTestSupport helpers, a ChatActivity is opened, and messages
 * go out through its input bar. A second user then signs in to see what arrived. sendText, rows
 * and touch are shared drivers; rows counts items in the recycler held inside
 * UltimateRefreshRecyclerView. The tests cover text with an emoji, a picture, a voice note, a
 * place, the digest of a video message, group delivery after a removal and resending a failed
 * message.
 */
package com.solmeza.xbz.neighbor.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMServerApi;
import com.easemob.util.VoiceRecorder;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.VoicePlayClickListener;
import com.solmeza.xbz.hx.util.CommonUtils;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.solmeza.xbz.main.MainActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends ChatAppTest {

    static void sendText(ChatActivity chat, String text) throws InterruptedException {
        // Types into the message field and taps send, then idles 200 ms so the message has time to
        // appear.
        Ui.type(chat.findViewById(R.id.et_msg), text, 0);
        chat.findViewById(R.id.bqmm_send).performClick();
        AppTestSupport.idle(200);
    }

    static int rows(ChatActivity chat) throws InterruptedException {
        // Reads the inner RecyclerView through the public mRecyclerView field.
        RecyclerView list = ((UltimateRefreshRecyclerView) chat.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        // Idles before counting so rows added by pending work are included.
        AppTestSupport.idle(200);
        return list.getAdapter().getItemCount();
    }

    static void touch(View v, int action) {
        // Presses at (5, 5), which is inside the talk button; both the press and the release use
        // this point.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void sentTextPictureVoiceAndPlaceStayInTheConversation() throws Exception {
        Map<String, Object> me = Ui.newUser("段誉"), friend = Ui.newUser("王语嫣");
        FriendsListTest.befriend(me, friend);
        MainActivity main = FriendRequestTest.friendsPage(me);
        assertTrue(Ui.shows(main, "王语嫣"));
        Ui.click(main, "王语嫣");
        ChatActivity chat = Ui.next(main);
        sendText(chat, "表妹好[:)]");
        // The face code typed in the text comes back in the list as the character in the
        // assertion, not as the literal code.
        assertTrue(Ui.shows(chat, "表妹好\u263A"));
        // an emoji picked from the emoji panel is sent with the text
        Ui.type(chat.findViewById(R.id.et_msg), "再见", 0);
        ((android.widget.EditText) chat.findViewById(R.id.et_msg)).setSelection(2);
        // With the caret after the two typed characters, the emoji picked from the panel is
        // appended at the end.
        chat.findViewById(R.id.tv_ic_face).performClick();
        AppTestSupport.idle(200);
        Ui.click(chat, "\uD83D\uDC4D");
        chat.findViewById(R.id.bqmm_send).performClick();
        assertTrue(Ui.shows(chat, "再见\uD83D\uDC4D"));
        // a picture from the album
        chat.findViewById(R.id.tv_ic_more).performClick();
        AppTestSupport.idle(200);
        Ui.click(chat, "图片");
        AppTestSupport.pickPhoto(chat);
        // a voice note: the talk button held for a second (the test writes what the microphone would)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.tv_ic_input_mode).performClick();
        View talk = chat.findViewById(R.id.tv_voice_control);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The recording file's path is taken from ChatFrag's private voiceRecorder field, read by
        // reflection once the press has started recording.
        Field recorder = ChatFrag.class.getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        String voice = ((VoiceRecorder) recorder.get(Ui.frag(chat, ChatFrag.class))).getVoiceFilePath();
        Files.write(new File(voice).toPath(), new byte[]{1, 2, 3});
        // The button is held for 1100 ms, and the list then shows a length of 1 second.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(Ui.shows(chat, "1\""));
        // Registers the file with the shadow media player as 1000 ms long with no preparation
        // delay, so playback can both start and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        chat.findViewById(R.id.iv_voice).performClick();
        AppTestSupport.idle(100);
        assertTrue(VoicePlayClickListener.isPlaying);
        // isPlaying is a static flag. It is true just after the tap, and it must turn false within
        // 3000 ms once the 1000 ms of media ends.
        assertTrue(AppTestSupport.idleUntil(() -> !VoicePlayClickListener.isPlaying, 3000));
        // a place from the map
        chat.findViewById(R.id.tv_ic_input_mode).performClick();
        chat.findViewById(R.id.tv_ic_more).performClick();
        AppTestSupport.idle(200);
        Ui.click(chat, "位置");
        // The location screen's send button is awaited until it both exists and is enabled.
        assertTrue(AppTestSupport.idleUntil(() -> Ui.find(chat, "发送") != null && Ui.find(chat, "发送").isEnabled(), 3000));
        Ui.click(chat, "发送");
        assertTrue(Ui.shows(chat, "北京市东城区东长安街"));
        // The five rows are the text, the text with the emoji, the picture, the voice note and the
        // place.
        assertEquals(5, rows(chat));
        // the friend reads them (which tells the sender), and the chat opened again shows them again
        AppTestSupport.signIn((String) friend.get("mobile"));
        // Ui.chat opens a conversation by title, a type (1 for a person, 2 in the group test) and
        // the peer's mobile or the group id.
        ChatActivity other = Ui.chat("段誉", 1, (String) me.get("mobile"));
        assertTrue(Ui.shows(other, "表妹好\u263A"));
        assertTrue(Ui.shows(other, "北京市东城区东长安街"));
        assertEquals(5, rows(other));
        AppTestSupport.signIn((String) me.get("mobile"));
        ChatActivity again = Ui.chat("王语嫣", 1, (String) friend.get("mobile"));
        assertTrue(Ui.shows(again, "表妹好\u263A"));
        assertEquals(5, rows(again));
        // The read mark only shows once the sender signs in again and reopens the chat.
        assertTrue(Ui.shows(again, "已读"));
    }

    @Test
    public void newMessageNotificationNamesAVideo() {
        EMMessage video = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        // A new send message of type VIDEO with no body is enough to produce the bracketed digest.
        assertEquals("[视频]", CommonUtils.getMessageDigest(video, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void groupMessageReachesMembersButNotOneWhoWasRemoved() throws Exception {
        Map<String, Object> owner = Ui.newUser("张无忌"), member = Ui.newUser("杨逍"), removed = Ui.newUser("范遥");
        String group = Ui.newGroup(owner, "光明顶", member, removed);
        // The member is removed through the server API directly, not through the UI.
        EMServerApi.removeMember(group, (String) removed.get("mobile"));
        AppTestSupport.signIn((String) owner.get("mobile"));
        sendText(Ui.chat("光明顶", 2, group), "今晚议事");
        AppTestSupport.signIn((String) member.get("mobile"));
        ChatActivity other = Ui.chat("光明顶", 2, group);
        assertTrue(Ui.shows(other, "今晚议事"));
        assertTrue(Ui.shows(other, "张无忌"));
        AppTestSupport.signIn((String) removed.get("mobile"));
        ChatActivity out = Ui.chat("光明顶", 2, group);
        // The removed member does not see the message, and a send attempt gets the exact toast
        // below.
        assertTrue(Ui.find(out, "今晚议事") == null);
        sendText(out, "我也来");
        assertTrue(AppTestSupport.toasted("发送失败，您已不在该群中"));
    }

    @Test
    public void failedMessageIsResentFromItsMark() throws Exception {
        Map<String, Object> me = Ui.newUser("乔峰"), friend = Ui.newUser("阿朱");
        AppTestSupport.signIn((String) me.get("mobile"));
        ChatActivity chat = Ui.chat("阿朱", 1, (String) friend.get("mobile"));
        // the chat connection drops
        EMChatManager.getInstance().logout(null);
        sendText(chat, "雁门关见");
        // Sending while logged out gives the network toast and leaves the failure mark visible on
        // the message.
        assertTrue(AppTestSupport.toasted("发送失败，请检查网络连接"));
        View mark = chat.findViewById(R.id.iv_msg_status);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Logs back in before the mark is tapped. The mark disappearing within 3000 ms shows that
        // the resend went through.
        EMChatManager.getInstance().login((String) me.get("mobile"), (String) me.get("userid"), null);
        mark.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> chat.findViewById(R.id.iv_msg_status).getVisibility() != View.VISIBLE, 3000));
        AppTestSupport.signIn((String) friend.get("mobile"));
        assertTrue(Ui.shows(Ui.chat("乔峰", 1, (String) me.get("mobile")), "雁门关见"));
    }
}

/*
 * Tests the neighbours' feed (DynamicFrag), its detail and report screens, and the post form
 * ApplyDynamicFrag against the server's sns_tweets and feedback tables, which NeighborTest reseeds
 * before each test. Rows are found by their seeded text through rowOf. Each row's review icon
 * opens a popup whose action 0 toggles the praise and whose action 1 opens the feed's shared
 * comment input. Posting goes through a SocialActivity started for a result, which the test
 * delivers back to MainActivity so the feed reloads. tweet reads a record back by its id.
 */
package com.solmeza.xbz.neighbor.dynamic;

import static com.solmeza.xbz.AppTestSupport.find;
import static com.solmeza.xbz.AppTestSupport.idle;
import static com.solmeza.xbz.AppTestSupport.pickPhoto;
import static com.solmeza.xbz.AppTestSupport.server;
import static com.solmeza.xbz.AppTestSupport.signIn;
import static com.solmeza.xbz.AppTestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.NeighborTest;
import com.solmeza.xbz.neighbor.SocialActivity;

public class DynamicFragTest extends NeighborTest {

    @Test
    public void feedShowsTweetsTakesACommentAndAPostWithAPhoto() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        View feed = frag(main, "DynamicFrag").getView();
        waitFor(() -> find(feed, "楼下的樱花开了，周末一起去看看吧") != null);
        View row = rowOf(find(feed, "楼下的樱花开了，周末一起去看看吧"));
        // The sakura tweet is seeded with one praise and one comment.
        assertNotNull(find(row, "1人觉得很赞"));
        assertNotNull(find(row, "张三: 好啊，我带相机"));

        View cat = rowOf(find(feed, "谁家的小猫在3栋门口，很可爱"));
        tap(cat.findViewById(R.id.tv_ic_review));
        // Action 1 opens commenting; the input et_review and its submit button belong to the feed,
        // not the row.
        popupAction(1);
        ((EditText) feed.findViewById(R.id.et_review)).setText("我也看到了");
        tap(feed.findViewById(R.id.tv_submit));
        // The new comment shows in the cat row, prefixed with the signed-in user's nickname.
        waitFor(() -> find(cat, "张三: 我也看到了") != null);

        tap(find(feed, "+"));
        // The post intent is peeked and kept, so the result can later be delivered to main for
        // this request.
        Intent toApply = shadowOf(main).peekNextStartedActivityForResult().intent;
        SocialActivity apply = follow(main, SocialActivity.class);
        View form = frag(apply, "ApplyDynamicFrag").getView();
        ((EditText) form.findViewById(R.id.et_dynamic)).setText("今晚社区广场放露天电影");
        GridView photos = (GridView) form.findViewById(R.id.gv);
        // The grid's last cell is tapped to add a photo; after one pick the grid holds two cells.
        tap(photos.getChildAt(photos.getChildCount() - 1));
        tap(find(dialog(), "从相册选择"));
        pickPhoto(apply);
        waitFor(() -> photos.getChildCount() == 2);
        tap(rightButton(frag(apply, "ApplyDynamicFrag")));
        waitFor(apply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        shadowOf(main).receiveResult(toApply, Activity.RESULT_OK, null);
        waitFor(() -> find(feed, "今晚社区广场放露天电影") != null);
        View mine = rowOf(find(feed, "今晚社区广场放露天电影"));
        // The new post's row shows exactly one picture.
        assertEquals(1, ((GridView) mine.findViewById(R.id.gv)).getCount());
    }

    /**
     * Checks the feed's paging, then that the praise action adds a praise to one tweet and removes
     * it from another.
     */
    @Test
    public void pagesOnAndCountsPraisesBothWays() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        DynamicFrag frag = (DynamicFrag) frag(main, "DynamicFrag");
        View feed = frag.getView();
        // the first page holds three; reaching its end brings the fourth, and nothing after it
        waitFor(() -> find(feed, "小区健身角新装了单杠") != null);
        // Idling 500 ms after the fourth tweet shows gives time for any further page to load, so
        // the count of 4 proves nothing follows.
        idle(500);
        assertEquals(4, frag.getAdapter().getAdapterItemCount());

        View cat = rowOf(find(feed, "谁家的小猫在3栋门口，很可爱"));
        tap(cat.findViewById(R.id.tv_ic_review));
        // Praising the cat tweet shows one praise and stores tops as [1].
        popupAction(0);
        waitFor(() -> find(cat, "1人觉得很赞") != null);
        assertEquals("[1]", tweet("13").get("tops").toString());

        View sakura = rowOf(find(feed, "楼下的樱花开了，周末一起去看看吧"));
        tap(sakura.findViewById(R.id.tv_ic_review));
        // The same action on the sakura tweet, already praised, removes the praise: the praise
        // line goes, tops becomes empty, and the comment stays.
        popupAction(0);
        waitFor(() -> find(sakura, "1人觉得很赞") == null);
        assertEquals("[]", tweet("14").get("tops").toString());
        assertNotNull(find(sakura, "张三: 好啊，我带相机"));
    }

    /**
     * Signed in as 13800000002, replies to a comment and deletes one of its own tweets.
     */
    @Test
    public void repliesToACommentAndDeletesOnlyOwnPosts() throws Exception {
        MainActivity main = openNeighbors("13800000002");
        View feed = frag(main, "DynamicFrag").getView();
        waitFor(() -> find(feed, "楼下的樱花开了，周末一起去看看吧") != null);
        View sakura = rowOf(find(feed, "楼下的樱花开了，周末一起去看看吧"));
        View water = rowOf(find(feed, "物业通知明天上午停水两小时，大家提前储水"));
        // Only rows posted by the signed-in user offer 删除.
        assertNotNull(find(sakura, "删除"));
        assertNull(find(rowOf(find(feed, "谁家的小猫在3栋门口，很可爱")), "删除"));

        // Tapping a comment sets up a reply: the input's hint names the commenter, and the sent
        // reply shows as a reply line.
        tap(find(sakura, "张三: 好啊，我带相机"));
        EditText input = (EditText) feed.findViewById(R.id.et_review);
        assertEquals("回复张三：", input.getHint().toString());
        input.setText("相机记得充电");
        tap(feed.findViewById(R.id.tv_submit));
        waitFor(() -> find(sakura, "李四 回复张三: 相机记得充电") != null);

        tap(find(water, "删除"));
        // Deleting needs confirmation through the dialog's tv_positive; tweet 12 then leaves both
        // the feed and the store.
        tap(dialog().findViewById(R.id.tv_positive));
        waitFor(() -> find(feed, "物业通知明天上午停水两小时，大家提前储水") == null);
        assertNull(tweet("12"));
    }

    /**
     * The send button is enabled only with non-blank text or a photo. Blank spaces keep it off,
     * clearing the text turns it off again, and a picked photo alone turns it on.
     */
    @Test
    public void sendStaysOffForAnEmptyPost() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        tap(find(frag(main, "DynamicFrag").getView(), "+"));
        SocialActivity apply = follow(main, SocialActivity.class);
        ApplyDynamicFrag frag = (ApplyDynamicFrag) frag(apply, "ApplyDynamicFrag");
        EditText text = (EditText) frag.getView().findViewById(R.id.et_dynamic);
        assertFalse(rightButton(frag).isEnabled());
        text.setText("   ");
        assertFalse(rightButton(frag).isEnabled());
        text.setText("有人一起晨跑吗");
        assertTrue(rightButton(frag).isEnabled());
        text.setText("");
        assertFalse(rightButton(frag).isEnabled());
        GridView photos = (GridView) frag.getView().findViewById(R.id.gv);
        tap(photos.getChildAt(0));
        tap(find(dialog(), "从相册选择"));
        pickPhoto(apply);
        assertTrue(rightButton(frag).isEnabled());
    }

    /**
     * Before the feed loads, the second user's id is added to tweet 14's praises, so the praise
     * group lists two names and toggling removes only the signed-in user's. Reporting then needs a
     * reason to be picked.
     */
    @Test
    public void detailShowsPraisesAndCommentsAndAReportNeedsAReason() throws Exception {
        // 李四 praised after 张三, so 张三's own name is not the last one in the group
        ((java.util.List<Object>) tweet("14").get("tops")).add(server().store.find("users", "mobile", "13800000002").get("userid"));
        MainActivity main = openNeighbors("13800000001");
        View feed = frag(main, "DynamicFrag").getView();
        waitFor(() -> find(feed, "楼下的樱花开了，周末一起去看看吧") != null);
        tap(find(feed, "楼下的樱花开了，周末一起去看看吧"));
        waitFor(() -> frag(main, "DynamicDetailsFrag") != null);
        View detail = frag(main, "DynamicDetailsFrag").getView();
        waitFor(() -> find(detail, "楼下的樱花开了，周末一起去看看吧") != null);
        assertNotNull(find(detail, "李四"));
        assertNotNull(find(detail.findViewById(R.id.fl_praise_group), "张三"));
        assertNotNull(find(detail, "好啊，我带相机"));
        View praisers = detail.findViewById(R.id.fl_praise_group);
        // The detail's own praise toggle removes the signed-in user's name and keeps the other
        // one.
        tap(detail.findViewById(R.id.tv_ic_review));
        popupAction(0);
        waitFor(() -> find(praisers, "张三") == null);
        assertNotNull(find(praisers, "李四"));

        // The detail's title-bar right button opens ReportFrag.
        tap(rightButton(frag(main, "DynamicDetailsFrag")));
        waitFor(() -> frag(main, "ReportFrag") != null);
        View report = frag(main, "ReportFrag").getView();
        // Submitting without a reason only toasts 请选择举报原因.
        tap(rightButton(frag(main, "ReportFrag")));
        assertTrue(toasted("请选择举报原因"));
        tap(find(report, "广告骚扰"));
        tap(rightButton(frag(main, "ReportFrag")));
        assertTrue(toasted("举报成功"));
        // The saved report holds the reason, the tweet id 14 and flag "1".
        Map<String, Object> sent = server().store.list("feedback").get(0);
        assertEquals("广告骚扰", sent.get("content"));
        assertEquals("14", sent.get("id"));
        assertEquals("1", sent.get("flag"));
    }

    /**
     * Opens DynamicFrag directly in a SocialActivity, with jump extras naming the class, a user id
     * and a nickname. The feed then lists only that user's tweets and titles itself with the
     * nickname.
     */
    @Test
    public void oneUsersFeedOpensOutsideTheTab() throws Exception {
        signIn("13800000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", DynamicFrag.class)
                .putExtra("s_user_id", "2").putExtra("s_nickname", "李四");
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, open).setup().get();
        DynamicFrag frag = (DynamicFrag) frag(host, "DynamicFrag");
        View feed = frag.getView();
        waitFor(() -> find(feed, "楼下的樱花开了，周末一起去看看吧") != null);
        assertEquals("李四的动态", frag.getFlexibleBar().getTitleTextView().getText().toString());
        // Another user's tweet is absent from this single-user feed.
        assertNull(find(feed, "谁家的小猫在3栋门口，很可爱"));

        View water = rowOf(find(feed, "物业通知明天上午停水两小时，大家提前储水"));
        tap(water.findViewById(R.id.tv_ic_review));
        // Commenting works in this feed as in the tab.
        popupAction(1);
        ((EditText) feed.findViewById(R.id.et_review)).setText("收到");
        tap(feed.findViewById(R.id.tv_submit));
        waitFor(() -> find(water, "张三: 收到") != null);

        // Tapping a tweet's text opens its detail inside this same host.
        tap(find(water, "物业通知明天上午停水两小时，大家提前储水"));
        waitFor(() -> frag(host, "DynamicDetailsFrag") != null);
    }

    /**
     * Looks up sns_tweets by tweetid; repliesToACommentAndDeletesOnlyOwnPosts expects null once
     * the tweet is deleted.
     */
    private static Map<String, Object> tweet(String id) throws Exception {
        return server().store.find("sns_tweets", "tweetid", id);
    }
}

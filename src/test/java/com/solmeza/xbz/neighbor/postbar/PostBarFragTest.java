/*
 * Covers the neighbourhood forum screens against the server data that NeighborTest provides.
 * openForum signs in, opens the post bar from SocialFrag1 and follows into the SocialActivity for
 * one forum. The tests then find rows by their text, tap, wait, and read stored rows through forum
 * and post to check what was written. The seeded data supplies a pinned notice, two posts with
 * fixed texts (DOG and VET) and the members of forum 1.
 */
package com.solmeza.xbz.neighbor.postbar;

import static com.solmeza.xbz.AppTestSupport.find;
import static com.solmeza.xbz.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import java.util.Map;
import org.junit.Test;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.NeighborTest;
import com.solmeza.xbz.neighbor.SocialActivity;

public class PostBarFragTest extends NeighborTest {
    /**
     * A list row shows the forum tag, two spaces and then the body. The detail screen shows the
     * body alone.
     */
    private static final String DOG = "#宠物之家  谁家的狗狗走丢了？在2栋楼下";
    private static final String VET = "#宠物之家  求推荐附近的宠物医院";

    @Test
    public void forumShowsPinnedAndOtherPostsAndTakesATopic() throws Exception {
        SocialActivity forum = openForum("13800000001");
        View posts = frag(forum, "PostBarInfoFrag").getView();
        // The pinned notice appearing marks the list as loaded.
        waitFor(() -> find(posts, "本周六上午南门有宠物疫苗接种") != null);
        View dog = rowOf(find(posts, DOG));
        assertNotNull(find(dog, "1赞"));
        assertNotNull(find(dog, "1条评论"));
        // a pinned post opened and left: the forum is read again, not added a second time
        PostBarInfoFrag list = (PostBarInfoFrag) frag(forum, "PostBarInfoFrag");
        // shown is the item count before the pinned post is opened. The same count after coming
        // back means the list was reloaded rather than appended to again.
        int shown = list.getAdapter().getAdapterItemCount();
        tap(find(posts, "本周六上午南门有宠物疫苗接种"));
        waitFor(() -> frag(forum, "PostBarDetailsFrag") != null);
        tap(((PostBarDetailsFrag) frag(forum, "PostBarDetailsFrag")).getFlexibleBar().getLeftTextView());
        AppTestSupport.idle(500);
        assertEquals(shown, list.getAdapter().getAdapterItemCount());

        tap(find(posts, "发表话题"));
        waitFor(() -> frag(forum, "ApplyPostBarFrag") != null);
        View form = frag(forum, "ApplyPostBarFrag").getView();
        // The new-topic form arrives already tagged with the current forum.
        assertNotNull(find(form, "#宠物之家"));
        ((EditText) form.findViewById(R.id.et_dynamic)).setText("周末有人一起遛狗吗");
        tap(rightButton(frag(forum, "ApplyPostBarFrag")));
        // The new post appears in the list with the forum tag in front of it.
        waitFor(() -> find(posts, "#宠物之家  周末有人一起遛狗吗") != null);
    }

    @Test
    public void forumWithOnlyPinnedPostsShowsThem() throws Exception {
        // Removes forum 1's non-pinned posts from the server store before the forum opens. top is
        // compared as a string, so both 1 and "1" count as pinned.
        server().store.list("sns_posts").removeIf(p -> "1".equals(p.get("forumid")) && !"1".equals(String.valueOf(p.get("top"))));
        SocialActivity forum = openForum("13800000001");
        View posts = frag(forum, "PostBarInfoFrag").getView();
        waitFor(() -> find(posts, "本周六上午南门有宠物疫苗接种") != null);
    }

    @Test
    public void joinsARecommendedForumAndLeavesOne() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        View social = frag(main, "SocialFrag1").getView();
        tap(find(social, "贴吧"));
        waitFor(() -> find(social, "推荐贴吧") != null);
        // Joining a recommended forum raises the joined heading to 2 and hides the recommendation
        // section.
        tap(find(rowOf(find(social, "二手闲置")), "+ 关注"));
        waitFor(() -> find(social, "我加入的（2）") != null);
        assertNull(find(social, "推荐贴吧"));

        tap(find(social, "宠物之家"));
        SocialActivity forum = follow(main, SocialActivity.class);
        PostBarInfoFrag frag = (PostBarInfoFrag) frag(forum, "PostBarInfoFrag");
        tap(find(rightButton(frag), "取消关注"));
        // The confirm dialog's positive button must be pressed before the unfollow takes effect.
        tap(dialog().findViewById(R.id.tv_positive));
        waitFor(() -> "关注".equals(rightButton(frag).getText().toString()));
        // After leaving, the stored members of forum 1 are only member 2.
        assertEquals("[2]", forum("1").get("members").toString());
        tap(rightButton(frag));
        waitFor(() -> "取消关注".equals(rightButton(frag).getText().toString()));
    }

    @Test
    public void countsPraisesBothWaysAndDeletesOnlyOwnPosts() throws Exception {
        SocialActivity forum = openForum("13800000001");
        View posts = frag(forum, "PostBarInfoFrag").getView();
        waitFor(() -> find(posts, DOG) != null);
        View dog = rowOf(find(posts, DOG));
        // Another user's post shows no delete mark.
        assertNull(find(dog, "✕"));
        tap(dog.findViewById(R.id.tv_ic_review));
        // popupAction(0) is the praise action. Tapping it twice toggles the count from 1 to 2 and
        // back to 1.
        popupAction(0);
        waitFor(() -> find(dog, "2赞") != null);
        tap(dog.findViewById(R.id.tv_ic_review));
        popupAction(0);
        waitFor(() -> find(dog, "1赞") != null);
        // After the praise and its reversal, only member 2 is left in post 22's stored praise
        // list.
        assertEquals("[2]", post("22").get("praises").toString());

        tap(find(rowOf(find(posts, VET)), "✕"));
        tap(dialog().findViewById(R.id.tv_positive));
        waitFor(() -> find(posts, VET) == null);
        // Deleting the user's own post removes post 23 from the store.
        assertNull(post("23"));
    }

    @Test
    public void detailTakesAReplyAndAPraiseAndHandsTheCountsBack() throws Exception {
        SocialActivity forum = openForum("13800000001");
        View posts = frag(forum, "PostBarInfoFrag").getView();
        waitFor(() -> find(posts, DOG) != null);
        tap(find(posts, DOG));
        waitFor(() -> frag(forum, "PostBarDetailsFrag") != null);
        PostBarDetailsFrag frag = (PostBarDetailsFrag) frag(forum, "PostBarDetailsFrag");
        View detail = frag.getView();
        waitFor(() -> find(detail, "好像是5栋王阿姨家的") != null);
        // The detail screen shows the DOG body without its forum tag.
        assertNotNull(find(detail, "谁家的狗狗走丢了？在2栋楼下"));

        ((EditText) detail.findViewById(R.id.et_review)).setText("已经联系上主人了");
        tap(detail.findViewById(R.id.tv_submit));
        waitFor(() -> find(detail, "已经联系上主人了") != null);
        tap(detail.findViewById(R.id.tv_ic_review));
        popupAction(0);
        waitFor(() -> find(detail, "2赞") != null);

        tap(frag.getFlexibleBar().getLeftTextView());
        // Back in the list, the DOG row shows the new counts: 1 to 2 comments and 1 to 2 praises.
        waitFor(() -> find(rowOf(find(posts, DOG)), "2条评论") != null);
        assertNotNull(find(rowOf(find(posts, DOG)), "2赞"));
    }

    /** Signs in, opens the post bar from the neighbours' menu and taps the forum 宠物之家. */
    private SocialActivity openForum(String mobile) throws Exception {
        MainActivity main = openNeighbors(mobile);
        View social = frag(main, "SocialFrag1").getView();
        tap(find(social, "贴吧"));
        waitFor(() -> find(social, "宠物之家") != null);
        tap(find(social, "宠物之家"));
        return follow(main, SocialActivity.class);
    }

    private static Map<String, Object> forum(String id) throws Exception {
        return server().store.find("sns_forums", "forumid", id);
    }

    private static Map<String, Object> post(String id) throws Exception {
        return server().store.find("sns_posts", "postid", id);
    }
}

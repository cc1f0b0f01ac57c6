/*
 * Walks SocialFrag1's section menu on the neighbours' tab as user 13800000001. Each menu tap swaps
 * the section, checked by waiting for that section's seeded text; the plus button starts a
 * SocialActivity hosting AddFrag.
 */
package com.solmeza.xbz.neighbor;

import static com.solmeza.xbz.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import org.junit.Test;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.friends.AddFrag;

public class SocialFrag1Test extends NeighborTest {

    @Test
    public void menuSwapsFeedPostBarEventsAndFriendsAndPlusOpensAddMenu() throws Exception {
        MainActivity main = openNeighbors("13800000001");
        View root = frag(main, "SocialFrag1").getView();
        waitFor(() -> find(root, "楼下的樱花开了，周末一起去看看吧") != null);

        // The post-bar section shows the bars joined, with their count in the heading, and the
        // recommended ones.
        tap(find(root, "贴吧"));
        waitFor(() -> find(root, "我加入的（1）") != null);
        assertNotNull(find(root, "宠物之家"));
        assertNotNull(find(root, "推荐贴吧"));
        assertNotNull(find(root, "二手闲置"));

        tap(find(root, "活动"));
        waitFor(() -> find(root, "周末亲子烘焙课") != null);

        tap(find(root, "好友"));
        waitFor(() -> frag(main, "FriendFrag") != null);

        // follow builds the SocialActivity from the intent that MainActivity started.
        tap(find(root, "✚"));
        SocialActivity add = follow(main, SocialActivity.class);
        assertEquals(AddFrag.class, frag(add, "AddFrag").getClass());
    }
}

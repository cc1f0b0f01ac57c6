/*
 * Checks the service tab's home and its list screens: the notice strip and ad pager filled from
 * the server, the grid, the notice, work-study and more-services lists, and the detail pages they
 * open. Lists are followed through tapRow and top. Detail pages are checked through the HTML or
 * the URL their WebView last loaded. One test empties the stored notices under the store's lock
 * and puts them back in finally, so later tests still see the seeded notices.
 */
package com.solmeza.xbz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.OwnFrag;
import java.util.Arrays;
import org.junit.Test;

public class ServiceFragTest extends ServiceTest {

    @Test
    public void homeShowsAdsInForceNoticesAndGrid() throws Exception {
        ServiceFrag tab = serviceTab("13800000001");
        ViewFlipper vf = (ViewFlipper) tab.getView().findViewById(R.id.vf);
        // Notices load asynchronously; three children in the strip mark that the reply has been
        // applied.
        assertTrue(AppTestSupport.idleUntil(() -> vf.getChildCount() == 3, 5000));
        // the three notices in force, newest first; the expired one is left out
        String[] titles = {"小区停水通知", "电梯年检安排", "垃圾分类宣传周"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], ((TextView) vf.getChildAt(i)).getText().toString());
        // The ad pager's real count, 2, is read from its adapter.
        assertEquals(2, ((UltimatePagerImageAdapter) ((ViewPagerIndicator) tab.getView().findViewById(R.id.vp)).getAdapter()).getRealCount());
        // The adapter holds one item besides the grid, so its 18 items give 17 grid entries.
        assertEquals(17, tab.getRecyclerView().getAdapter().getItemCount() - 1);

        // Showing child 1 before the click makes the tap open the second notice, the one looked
        // for on the detail screen.
        vf.setDisplayedChild(1);
        vf.performClick();
        ServiceActivity detail = follow(main);
        assertTrue(shows(detail, "电梯年检安排"));

        // a grid screen that reports success brings the user to the "mine" tab
        tapRow(tab.getRecyclerView(), "打印");
        // The grid screen is started for result, so its intent comes from the for-result queue,
        // and RESULT_OK is fed back for it.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(AppTestSupport.idleUntil(() -> main.getCurrentFrag() instanceof OwnFrag, 2000));
    }

    /** With no notices in force the strip is empty, and a tap on it opens nothing. */
    @Test
    public void emptyNoticeStripIgnoresATap() throws Exception {
        // The list is cleared in place and a copy of its rows kept, so finally can put the same
        // rows back.
        java.util.List<java.util.Map<String, Object>> notices = AppTestSupport.server().store.list("service_notices");
        java.util.List<java.util.Map<String, Object>> seeded = new java.util.ArrayList<>(notices);
        // The edit is made while holding the store's lock, as the other store edits in these tests
        // are.
        synchronized (AppTestSupport.server().store) {
            notices.clear();
        }
        try {
            ServiceFrag tab = serviceTab("13800000001");
            ViewPagerIndicator ads = (ViewPagerIndicator) tab.getView().findViewById(R.id.vp);
            // Waiting for the two ads shows that the home reply has arrived, so the empty strip
            // below is not just a reply still pending.
            assertTrue(AppTestSupport.idleUntil(() -> ads.getAdapter() != null && ((UltimatePagerImageAdapter) ads.getAdapter()).getRealCount() == 2, 5000));
            ViewFlipper vf = (ViewFlipper) tab.getView().findViewById(R.id.vf);
            assertEquals(0, vf.getChildCount());
            vf.performClick();
            // A tap on an empty strip starts no activity.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            synchronized (AppTestSupport.server().store) {
                notices.addAll(seeded);
            }
        }
    }

    @Test
    public void noticesListMarksExpiredAndOpensDetail() throws Exception {
        ServiceActivity a = open("校园公告");
        assertTrue(shows(a, "春节物业值班表"));
        CommunityNotifyFrag list = top(a);
        // All four notices are listed, the expired one included, while the home strip shows only
        // three.
        assertEquals(4, list.getRecyclerView().getAdapter().getItemCount());
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("进行中", "已过期", "2016-01-20")));
        tapRow(list.getRecyclerView(), "春节物业值班表");
        CommunityNotifyDetailFrag detail = top(a);
        assertTrue(shows(a, "春节物业值班表"));
        // The detail loads the notice body as HTML data, read back from the WebView's shadow.
        assertEquals("<p>春节期间物业前台24小时值班。</p>", shadowOf(detail.webView.getWebView()).getLastLoadData().data);
    }

    @Test
    public void workStudyListAndDetail() throws Exception {
        ServiceActivity a = open("勤工俭学");
        assertTrue(shows(a, "食堂帮工"));
        tapRow(((HardworkingFrag) top(a)).getRecyclerView(), "图书馆整理员招募");
        HardWorkFrag detail = top(a);
        assertTrue(shows(a, "图书馆整理员招募"));
        assertEquals("<p>每周两个下午，时薪15元。</p>", shadowOf(detail.webView.getWebView()).getLastLoadData().data);
    }

    @Test
    public void serverDrivenGridsOpenTheirPages() throws Exception {
        ServiceActivity a = open("更多服务");
        assertTrue(shows(a, "快递查询"));
        // The icon is shown as text, so the string R.string.xe607 is among the window's texts.
        assertTrue(AppTestSupport.texts(a).contains(a.getString(R.string.xe607)));
        tapRow(((ServiceMore) top(a)).getRecyclerView(), "快递查询");
        ServiceMoreDetails page = top(a);
        assertTrue(shows(a, "快递查询"));
        // This detail page loads a URL rather than HTML data, so it is read with getLastLoadedUrl.
        assertEquals("http://m.kuaidi100.com/", shadowOf(page.webView.getWebView()).getLastLoadedUrl());

        a = open("学霸通关");
        assertTrue(shows(a, "英语四六级"));
        // This list holds two items.
        assertEquals(2, ((StudayOpenFrag) top(a)).getRecyclerView().getAdapter().getItemCount());
    }
}

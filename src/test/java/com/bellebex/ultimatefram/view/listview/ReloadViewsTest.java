/*
 * Drives the framework's refreshable list, swipe-menu list and multi-choose adapter through
 * Robolectric the way a host screen would. Each test inflates one of the framework's layouts into
 * a fixed 400×300 frame and binds rows of order strings through a CommonAdapter. It then sends
 * synthetic touch drags or calls the adapter directly, and checks the callbacks, the footer text
 * and the rendered rows. host() builds a new SingleActivity before each test, and reset() clears
 * the framework's process-wide helpers after it. The main looper is idled after each layout and
 * each drag, so posted layout and scroll work runs before any assertion.
 */
package com.bellebex.ultimatefram.view.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.MultiChooseAdapter;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuItem;
import com.solmeza.xbz.AppTestSupport;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The refreshable lists and list adapters, as a host app's own screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReloadViewsTest {
    /**
     * Rebuilt for each test by host(); every view and adapter here uses it as the context.
     */
    private SingleActivity act;
    /**
     * The activity's content view, so layouts added to it are measured and laid out.
     */
    private FrameLayout page;

    @Before
    public void host() {
        // setup() takes the activity through create, start and resume, so its window exists before
        // views are attached.
        act = Robolectric.buildActivity(SingleActivity.class).setup().get();
        page = new FrameLayout(act);
        act.setContentView(page);
    }

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * Rows are numbered from 1, so orders(3) gives "订单1", "订单2", "订单3".
     */
    private static List<Object> orders(int n) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) list.add("订单" + i);
        return list;
    }

    private CommonAdapter<Object> texts(List<Object> rows) {
        // Each row's object is written into the text of the platform's simple_list_item_1; the
        // swipe test later checks this same list after a row is removed.
        return new CommonAdapter<Object>(act, rows, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(Object data, Holder holder, int position) {
                holder.setText(android.R.id.text1, data);
            }
        };
    }

    /** Inflates one of the framework's list layouts (the pull-to-refresh frame finds its list when inflated). */
    private <V extends View> V show(int layout) {
        // Passing false keeps the layout's own root as the result, which is then added with an
        // explicit 400×300 size, so 20 rows do not all fit and the list has to scroll.
        V view = (V) LayoutInflater.from(act).inflate(layout, page, false);
        page.addView(view, new FrameLayout.LayoutParams(400, 300));
        frame();
        return view;
    }

    /** Lets the next frame lay the screen out. */
    private static void frame() {
        // Robolectric's main looper is paused, so posted layout passes and runnables run only when
        // it is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves, 20 ms apart; for dy = -260 each step moves 26 px up.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The up lands on the end point 800 ms after the last move; the one-second idle that
        // follows lets any fling or settle animation finish.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void listAsksForTheNextPageAtItsEndAndRefreshesOnPull() {
        ReloadListView list = show(R.layout.lay_simple_reload_listview);
        List<Object> rows = orders(20);
        list.setAdapter(texts(rows));
        // One-element arrays work as counters that the lambdas can change.
        int[] pages = {0}, refreshes = {0};
        list.setOnLoadMoreListener(() -> pages[0]++);
        list.addOnRefreshListener(() -> refreshes[0]++);
        list.onLoadMoreComplete();
        frame();

        // the user scrolls to the last order and lets go
        ListView lv = list.getAbsListView();
        // Three 260 px upward drags from near the bottom edge bring the last of the 20 rows into
        // view; pages being 1 afterwards shows that reaching the end asks for only one page.
        drag(lv, 200, 280, 0, -260);
        drag(lv, 200, 280, 0, -260);
        drag(lv, 200, 280, 0, -260);
        assertEquals(1, pages[0]);
        // Once the end is shown, the footer is the last child laid out.
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("正在加载更多…", text(footer.findViewById(R.id.tv_footer)));
        // A failed page switches the footer to its end text and hides its progress bar.
        list.onLoadMoreError();
        assertEquals("没有更多了", text(footer.findViewById(R.id.tv_footer)));
        assertEquals(View.GONE, footer.findViewById(R.id.pro_bar).getVisibility());
        // after the failed page the user scrolls to the end again: one footer, one more request
        drag(lv, 200, 280, 0, -260);
        drag(lv, 200, 280, 0, -260);
        assertEquals(2, pages[0]);
        assertEquals(1, lv.getFooterViewsCount());

        // The refresh listener runs only after the looper is idled.
        list.autoRefresh();
        frame();
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefresh());
        list.onRefreshComplete();
        assertFalse(list.isRefresh());
    }

    @Test
    public void swipeListRevealsARowsMenuAndReportsTheTappedButton() {
        ReloadSwipeListView list = show(R.layout.lay_simple_reload_swipelistview);
        List<Object> rows = orders(3);
        CommonAdapter<Object> adapter = texts(rows);
        list.setAdapter(adapter);
        // Gives every row one delete button, 150 px wide.
        list.setMenuCreator((menu, position) -> {
            SwipeMenuItem delete = new SwipeMenuItem(act);
            delete.setTitle(R.string.text_delete);
            delete.setTitleColor(Color.WHITE);
            delete.setBackground(R.color.c_999999);
            delete.setWidth(150);
            menu.addMenuItem(delete);
        });
        List<String> events = new ArrayList<>();
        list.setOnSwipeListener(new com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                events.add("start" + position);
            }

            @Override
            public void onSwipeEnd(int position) {
                events.add("end" + position);
            }
        });
        // Records the row position and the button index, then removes that row through the
        // adapter.
        list.setOnMenuItemClickListener((position, menu, index) -> {
            events.add("tap" + position + "/" + index);
            adapter.itemRemove(position);
            return false;
        });
        frame();
        ListView lv = list.getAbsListView();
        // Child 1 is the second visible row, at position 1.
        ViewGroup second = (ViewGroup) lv.getChildAt(1);
        // A 250 px leftward drag across the row, more than the 150 px menu width.
        drag(lv, 350, second.getTop() + 10, -250, 0);
        // The row's child 1 holds the menu; its first child is the delete button. Child 0 is the
        // content, which the drag has shifted left.
        TextView delete = (TextView) ((ViewGroup) second.getChildAt(1)).getChildAt(0);
        assertEquals("删除", text(delete));
        assertTrue(second.getChildAt(0).getTranslationX() < 0);
        delete.performClick();
        frame();
        // Swipe start and end come before the tap, all for position 1.
        assertEquals(Arrays.asList("start1", "end1", "tap1/0"), events);
        assertEquals(Arrays.asList("订单1", "订单3"), rows);
    }

    @Test
    public void multiChooseAdapterBindsEachRowWithWhetherItIsChosen() {
        ReloadListView list = show(R.layout.lay_simple_reload_listview);
        MultiChooseAdapter adapter = new MultiChooseAdapter(act, orders(4), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(Object data, Holder holder, int position, boolean isChoose) {
                // The adapter passes each position's chosen flag; chosen rows get a tick in front.
                holder.setText(android.R.id.text1, (isChoose ? "✓" : "") + data);
            }
        };
        list.setAdapter(adapter);
        // the user ticks rows 3 and 1, then unticks 3
        adapter.chooseItem(2);
        adapter.chooseItem(Arrays.asList(0, 3));
        adapter.removeChoose(2);
        frame();
        assertEquals(Arrays.asList(0, 3), adapter.getChooseItemPosition());
        // The texts are collected from the whole window in layout order, so the rows appear top to
        // bottom.
        assertEquals(Arrays.asList("✓订单1", "订单2", "订单3", "✓订单4"), AppTestSupport.texts(act));
    }
}

/*
 * Subclasses the framework's list fragments the way a host screen would: a plain grid, a
 * sticky-header grid, an expandable sticky-header list and a recycler with a header decoration.
 * show() hosts each one in a fresh SingleActivity and idles the main looper so it is laid out.
 * goods() supplies five rows, fruit first and then vegetables. kindId() maps them to header id 1
 * or 2, so every sticky screen groups two fruits under one header and three vegetables under
 * another. The tests read laid-out children, click through performItemClick or performClick, and
 * advance the main looper so layout, animations and refresh callbacks run before asserting.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridBaseAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.solmeza.xbz.AppTestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/** The framework's list fragments, subclassed the way a host app's screen would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UltimateListFragsTest {

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * The startFragment transaction and first layout complete only once the main looper is idled;
     * views read earlier would be missing.
     */
    private static SingleActivity show(UltimateFragment frag) {
        SingleActivity act = Robolectric.buildActivity(SingleActivity.class).setup().get();
        act.startFragment(frag);
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Records clicked positions and the number of refresh calls so the test can check both
     * callbacks.
     */
    public static class FruitGrid extends UltimateGridFrag {
        final List<Integer> clicked = new ArrayList<>();
        int refreshed;

        @Override
        public int getItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initFlexibleBar() {
            setFlexTitle("水果");
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
            super.initEvent(savedInstanceState);
            // Three columns. The header added below takes a whole row of three cells, so item
            // cells start at position 3.
            setNumColumns(3);
            TextView header = new TextView(getActivity());
            header.setText("今日推荐");
            addHeaderView(header);
            // Positions arrive as raw grid positions, header cells included. For example, 橙 is the
            // fourth item but is reported as 6.
            setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
            setOnRefreshListener(() -> refreshed++);
            // Five items fill two rows under the header: 苹果 梨 桃 at cells 3 to 5, then 橙 柚 at cells
            // 6 and 7.
            insertAllData(new ArrayList<>(Arrays.asList("苹果", "梨", "桃", "橙", "柚")));
        }

        @Override
        protected void convertItem(Object data, Holder holder, int position) {
            holder.setText(android.R.id.text1, data);
        }
    }

    @Test
    public void gridFragShowsAFullWidthHeaderAboveItsColumnsAndRefreshes() {
        FruitGrid frag = new FruitGrid();
        SingleActivity act = show(frag);
        // Expected text order: the back arrow, the bar title, the header, then the items in
        // insertion order.
        assertEquals(Arrays.asList("←", "水果", "今日推荐", "苹果", "梨", "桃", "橙", "柚"), AppTestSupport.texts(act));
        GridView grid = frag.getAbsListView();
        // Child 0 is the header; children 1 and 2 complete its row. 苹果 (item 0) is child 3 and 橙
        // (item 3) is child 6, both in column 0.
        View header = grid.getChildAt(0), apple = grid.getChildAt(3), orange = grid.getChildAt(6);
        // The header spans the grid's full content width, that is, the width minus both paddings.
        assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), header.getWidth());
        assertTrue(apple.getTop() >= header.getBottom());
        // With 3 columns, items 0 and 3 share column 0, so their left edges match while 橙 sits one
        // row lower.
        assertEquals(apple.getLeft(), orange.getLeft());
        assertTrue(orange.getTop() > apple.getTop());
        // like ListView, positions count the header row's cells
        grid.performItemClick(orange, 6, 6);
        // The listener got the raw position 6, not the item index 3.
        assertEquals(Arrays.asList(6), frag.clicked);

        // autoRefresh calls the refresh listener once the looper runs. isRefresh stays true until
        // a completion arrives.
        frag.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frag.refreshed);
        assertTrue(frag.isRefresh());
        // A completion, here with an empty JSON object, ends the refreshing state.
        frag.onConnComplete("{}", 0);
        assertFalse(frag.isRefresh());
    }

    /** Goods of a shop, each with its kind; the sticky screens put one header above each kind. */
    static List<Map<String, Object>> goods() {
        // Rows are kept in insertion order with each kind contiguous, so each kind gets exactly
        // one header when grouped by id.
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] rows = {{"苹果", "水果"}, {"梨", "水果"}, {"白菜", "蔬菜"}, {"萝卜", "蔬菜"}, {"土豆", "蔬菜"}};
        for (String[] r : rows) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", r[0]);
            m.put("kind", r[1]);
            list.add(m);
        }
        return list;
    }

    static String name(Object data) {
        return (String) ((Map) data).get("name");
    }

    static long kindId(Object data) {
        // Only 水果 maps to 1; any other kind, a missing one included, maps to 2.
        return "水果".equals(((Map) data).get("kind")) ? 1 : 2;
    }

    /**
     * Records clicked item names and clicked header ids in one list, in click order.
     */
    public static class GoodsGrid extends UltimateStickyHeaderGridFrag {
        final List<Object> clicked = new ArrayList<>();

        @Override
        public int getItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getHeaderItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initFlexibleBar() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
            super.initEvent(savedInstanceState);
            setNumColumns(3);
            // The name is read from the fragment's adapter at the reported position; the test
            // expects cell 9 to yield 白菜.
            setOnItemClickListener((parent, view, position, id) -> clicked.add(name(getAdapter().getItem(position))));
            // Header clicks record the header id, so a vegetable header adds 2L.
            setOnHeaderItemClickListener((parent, header, id) -> clicked.add(id));
            insertAllData(goods());
        }

        @Override
        protected long genHeaderId(Object data, int position) {
            // Neighbouring rows with the same id share one header.
            return kindId(data);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder holder, int position) {
            holder.setText(android.R.id.text1, ((Map) data).get("kind"));
        }

        @Override
        protected void convertItem(Object data, Holder holder, int position) {
            holder.setText(android.R.id.text1, name(data));
        }
    }

    @Test
    public void stickyHeaderGridPutsEachKindUnderItsOwnHeaderRow() {
        GoodsGrid frag = new GoodsGrid();
        SingleActivity act = show(frag);
        // Each kind's label appears once, just before its goods. Blank cells and the other cells
        // of a header row add no text.
        assertEquals(Arrays.asList("←", "水果", "苹果", "梨", "蔬菜", "白菜", "萝卜", "土豆"), AppTestSupport.texts(act));
        StickyHeaderGridView grid = frag.getStickyHeaderGridView();
        // cells: 水果 header row (0-2), 苹果 梨 and a blank (3-5), 蔬菜 header row (6-8), 白菜 萝卜 土豆 (9-11)
        View vegHeader = grid.getChildAt(6), cabbage = grid.getChildAt(9);
        // A header cell is a ViewGroup that wraps the header view as its child 0.
        assertEquals("蔬菜", ((TextView) ((android.view.ViewGroup) vegHeader).getChildAt(0)).getText().toString());
        // The header row starts at the grid's left edge, not in a column after the fruits.
        assertEquals(0, vegHeader.getLeft());
        assertTrue(cabbage.getTop() >= vegHeader.getBottom());
        grid.performItemClick(cabbage, 9, 9);
        grid.performItemClick(vegHeader, 6, 6);
        // The item click recorded a name and the header click recorded the long id 2, boxed as 2L.
        assertEquals(Arrays.asList("白菜", 2L), frag.clicked);

        // an adapter that counts each header's items instead of giving ids
        grid.setAdapter(new KindCounts(act));
        // Advancing the clock 100 ms lets the grid relayout with the new adapter.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(Arrays.asList("←", "水果", "苹果", "梨", "蔬菜", "白菜", "萝卜", "土豆"), AppTestSupport.texts(act));
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        // With a count-based adapter, the header click reports the header's zero-based index: the
        // vegetable header is index 1. It is the third entry, after 白菜 and 2L.
        assertEquals(1L, frag.clicked.get(2));
    }

    /**
     * Declares the grouping by counts instead of ids: the first 2 items go under header 0 and the
     * next 3 under header 1, which adds up to the adapter's 5 items.
     */
    static class KindCounts extends android.widget.ArrayAdapter<String> implements StickyHeaderGridBaseAdapter {
        KindCounts(android.content.Context context) {
            super(context, android.R.layout.simple_list_item_1, Arrays.asList("苹果", "梨", "白菜", "萝卜", "土豆"));
        }

        @Override
        public int getCountForHeader(int header) {
            // Header 0 holds 2 items, and any other header index gets 3.
            return header == 0 ? 2 : 3;
        }

        @Override
        public int getNumHeaders() {
            return 2;
        }

        @Override
        public View getHeaderView(int header, View convertView, android.view.ViewGroup parent) {
            // Builds a new TextView on each call and ignores convertView.
            TextView tv = new TextView(getContext());
            tv.setText(header == 0 ? "水果" : "蔬菜");
            return tv;
        }
    }

    public static class GoodsList extends UltimateStickyExpandHeaderListFrag {
        @Override
        public int getItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getHeaderItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initFlexibleBar() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
            super.initEvent(savedInstanceState);
            // Installed before any tap so that collapse and expand run through it; the test waits
            // 500 ms after each tap.
            setDefaultAnimExecutor();
            // a tap on a kind folds its goods away or opens them again
            setOnHeaderClickListener((list, header, itemPosition, headerId, sticky) -> {
                ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView) list;
                // The tap toggles by header id: a collapsed kind expands, an open one collapses.
                if (l.isHeaderCollapsed(headerId)) l.expand(headerId);
                else l.collapse(headerId);
            });
            insertAllData(goods());
        }

        @Override
        protected long genHeaderId(Object data, int position) {
            return kindId(data);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder holder, int position) {
            holder.setText(android.R.id.text1, ((Map) data).get("kind"));
        }

        @Override
        protected void convertItem(Object data, Holder holder, int position) {
            holder.setText(android.R.id.text1, name(data));
        }
    }

    private static View find(View root, String text) {
        // Depth-first search for the first TextView whose text equals the label exactly; it
        // returns null when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The goods names shown (the list draws each kind's header with its first row). */
    private static List<String> goodsShown(SingleActivity act) {
        // Drops the two kind labels and the back arrow so only goods names remain. A good with a
        // kind's name would be dropped too.
        List<String> names = new ArrayList<>();
        for (String t : AppTestSupport.texts(act)) {
            if (!t.equals("水果") && !t.equals("蔬菜") && !t.equals("←")) names.add(t);
        }
        return names;
    }

    @Test
    public void stickyExpandListFoldsAKindAwayWhenItsHeaderIsTapped() {
        GoodsList frag = new GoodsList();
        SingleActivity act = show(frag);
        assertEquals(Arrays.asList("苹果", "梨", "白菜", "萝卜", "土豆"), goodsShown(act));
        TextView cabbage = (TextView) find(frag.getStickyHeaderListView().getWrappedList(), "白菜");
        // The original row height is kept so the test can check that expanding restores it.
        int height = cabbage.getHeight();
        // 白菜 is the first of the vegetables: its row carries the 蔬菜 header
        assertTrue(find((View) cabbage.getParent(), "蔬菜") != null);
        // The first tap on 蔬菜 collapses the vegetables. The 500 ms idle lets the fold finish
        // before the names are read.
        find(frag.getStickyHeaderListView().getWrappedList(), "蔬菜").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(Arrays.asList("苹果", "梨"), goodsShown(act));
        find(frag.getStickyHeaderListView().getWrappedList(), "蔬菜").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(Arrays.asList("苹果", "梨", "白菜", "萝卜", "土豆"), goodsShown(act));
        // After expanding again, 白菜's layout height equals the height measured before the
        // collapse.
        assertEquals(height, cabbage.getLayoutParams().height);
    }

    public static class GoodsRecycler extends UltimateRecyclerHeaderFrag {
        @Override
        public int getItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getHeaderItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initFlexibleBar() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
            super.initEvent(savedInstanceState);
            // Keys are the positions where each kind begins (0 for 苹果, 2 for 白菜) and values are
            // the header labels. LinkedHashMap keeps them in insertion order.
            Map<Integer, Object> kinds = new LinkedHashMap<>();
            kinds.put(0, "水果");
            kinds.put(2, "蔬菜");
            insertAllData(goods(), kinds, true);
        }

        @Override
        protected long convertHeaderItemId(int position, Object o) {
            // The decoration groups neighbouring rows that have equal ids under one header.
            return kindId(o);
        }

        @Override
        protected void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
            // Here item is the header object; the test expects the labels from the kinds map.
            holder.setText(android.R.id.text1, item);
        }

        @Override
        protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
            holder.setText(android.R.id.text1, name(data));
        }
    }

    @Test
    public void recyclerHeaderFragLeavesRoomForEachKindsHeaderAboveItsFirstRow() {
        GoodsRecycler frag = new GoodsRecycler();
        show(frag);
        RecyclerView rv = frag.getRecyclerView();
        // Takes the StickyRecyclerHeadersDecoration from the registered decorations; the last
        // match is kept, and decor stays null if none is found.
        StickyRecyclerHeadersDecoration decor = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) decor = (StickyRecyclerHeadersDecoration) rv.getItemDecorationAt(i);
        }
        // Asks for the header of adapter position 2, 白菜, the first vegetable; position 1, 梨, maps
        // to the fruit header.
        View vegHeader = decor.getHeaderView(rv, 2);
        assertEquals("蔬菜", ((TextView) vegHeader.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("水果", ((TextView) decor.getHeaderView(rv, 1).findViewById(android.R.id.text1)).getText().toString());
        // Children 1 to 3 are the rows 梨, 白菜 and 萝卜. The decoration draws headers instead of
        // adding them as children.
        View pear = rv.getChildAt(1), cabbage = rv.getChildAt(2), radish = rv.getChildAt(3);
        assertEquals("白菜", ((TextView) cabbage).getText().toString());
        int divider = radish.getTop() - cabbage.getBottom();
        // Rows of the same kind are separated only by the divider, while the gap above 白菜 also
        // holds the header. For example, a 48 px header with a 2 px divider gives a 50 px gap.
        assertEquals(vegHeader.getHeight() + divider, cabbage.getTop() - pear.getBottom());
    }
}

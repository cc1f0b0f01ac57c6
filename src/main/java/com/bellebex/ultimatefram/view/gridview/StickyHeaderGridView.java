/*
 * Turns a sectioned adapter into grid cells with a full-width header row before each section,
 * reusing HeaderGridView's cell adapter. The grid displays the wrapping cell adapter, while
 * getAdapter returns the caller's adapter and the click wrappers translate cell positions back to
 * that adapter's positions. Header cells and the fillers of their rows go to the header listener
 * through performItemClick. Padding fillers do nothing.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridBaseAdapter;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridSimpleAdapter;

/**
 * GridView that puts a full-width header row before each section of a
 * {@link StickyHeaderGridSimpleAdapter} (a section is a run of items with the same header id) or
 * {@link StickyHeaderGridBaseAdapter}. getAdapter() and the item listeners use the adapter's own
 * positions; header taps go to the {@link OnHeaderClickListener}.
 */
public class StickyHeaderGridView extends GridView {
    /**
     * Holds the caller's adapter, so getAdapter does not return the wrapper the grid actually
     * holds.
     */
    private ListAdapter mAdapter;
    private SectionAdapter mWrapper;
    /**
     * No initialiser: GridView's constructor already calls setNumColumns.
     */
    private int mColumns;
    private OnHeaderClickListener mHeaderListener;

    public StickyHeaderGridView(Context context) {
        super(context);
    }

    public StickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mHeaderListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mColumns = numColumns;
        if (mWrapper != null) mWrapper.setColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWrapper != null) mWrapper.setColumns(getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapper != null) mWrapper.release();
        mAdapter = adapter;
        mWrapper = adapter == null ? null : new SectionAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWrapper == null) {
                    listener.onItemClick(parent, view, position, id);
                } else if (mWrapper.getKind(position) == SectionAdapter.ITEM) {
                    // The cell position becomes the inner position, and non-item cells are
                    // dropped. The id already comes from the inner adapter through the wrapper's
                    // getItemId.
                    listener.onItemClick(parent, view, mWrapper.getIndex(position), id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWrapper == null) {
                    return listener.onItemLongClick(parent, view, position, id);
                }
                // Non-item cells report the long click as not handled.
                return mWrapper.getKind(position) == SectionAdapter.ITEM
                        && listener.onItemLongClick(parent, view, mWrapper.getIndex(position), id);
            }
        });
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mWrapper != null && mWrapper.getKind(position) != SectionAdapter.ITEM) {
            int header = mWrapper.getIndex(position);
            // Index -1 marks a padding filler. With no header listener, a header tap is also left
            // unhandled.
            if (header < 0 || mHeaderListener == null) return false;
            playSoundEffect(SoundEffectConstants.CLICK);
            // Finds the row's header cell among the visible children, since a tap on one of the
            // row's fillers passes the filler's view.
            View headerCell = getChildAt(mWrapper.getHeaderCellPosition(position) - getFirstVisiblePosition());
            mHeaderListener.onHeaderClick(this, headerCell, mWrapper.getHeaderId(header));
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    private class SectionAdapter extends HeaderGridView.CellAdapter {
        SectionAdapter(ListAdapter inner) {
            super(StickyHeaderGridView.this, inner, mColumns);
        }

        @Override
        protected void build() {
            if (mInner instanceof StickyHeaderGridBaseAdapter) {
                StickyHeaderGridBaseAdapter base = (StickyHeaderGridBaseAdapter) mInner;
                // Sections come from the per-header counts, with positions running on. Counts 2
                // and 3 give header 0, items 0 to 1, header 1, then items 2 to 4.
                for (int h = 0, position = 0; h < base.getNumHeaders(); h++) {
                    int count = base.getCountForHeader(h);
                    addHeaderRow(h);
                    addItems(position, count);
                    position += count;
                }
            } else if (mInner instanceof StickyHeaderGridSimpleAdapter) {
                StickyHeaderGridSimpleAdapter simple = (StickyHeaderGridSimpleAdapter) mInner;
                // The start value of lastId never matters, because i == 0 always opens a section.
                long lastId = 0;
                for (int i = 0; i < mInner.getCount(); i++) {
                    long id = simple.getHeaderId(i);
                    // A simple adapter's header index is the first position of its section.
                    if (i == 0 || id != lastId) addHeaderRow(i);
                    addItems(i, 1);
                    lastId = id;
                }
            } else {
                // Any other adapter gets no header rows, just its items in order.
                addItems(0, mInner.getCount());
            }
        }

        @Override
        protected View getHeaderView(int index, View convertView) {
            if (mInner instanceof StickyHeaderGridBaseAdapter) {
                return ((StickyHeaderGridBaseAdapter) mInner).getHeaderView(index, convertView, StickyHeaderGridView.this);
            }
            // This is reached only for header rows, which build adds only for the two sectioned
            // adapter types, so the cast holds here.
            return ((StickyHeaderGridSimpleAdapter) mInner).getHeaderView(index, convertView, StickyHeaderGridView.this);
        }

        long getHeaderId(int index) {
            return mInner instanceof StickyHeaderGridSimpleAdapter
                    ? ((StickyHeaderGridSimpleAdapter) mInner).getHeaderId(index) : index;
        }

        @Override
        protected boolean isHeaderEnabled() {
            // Enables header cells and the fillers of header rows, so taps on them reach
            // performItemClick.
            return true;
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View header, long id);
    }
}

/*
 * Shows a list adapter in a grid with full-width header views above its items, by wrapping the
 * adapter in a cell adapter. The cell adapter keeps a flat array of cells, one per grid position,
 * marking each cell as an item, a header or a blank filler. It rebuilds that array whenever
 * headers are added, the column count changes or the inner adapter reports a change. A header row
 * is a header cell in the first column, stretched to the grid's width, followed by fillers.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header views above its items. Like ListView, positions and
 * getAdapter() count the header cells (numColumns per header).
 */
public class HeaderGridView extends GridView {
    private final List<View> mHeaders = new ArrayList<>();
    private HeaderAdapter mWrapper;
    /**
     * No initialiser: GridView's constructor already calls setNumColumns.
     */
    private int mColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        if (mWrapper != null) mWrapper.refresh();
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mColumns = numColumns;
        // The wrapper clamps the count to at least 1, so AUTO_FIT (-1) is treated as one column
        // until measuring resolves the real count.
        if (mWrapper != null) mWrapper.setColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After measuring, getNumColumns gives the resolved count, such as the count chosen for
        // AUTO_FIT. setColumns ignores an unchanged count, so this rebuilds only when the count
        // differs.
        if (mWrapper != null) mWrapper.setColumns(getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old wrapper stops it from rebuilding on the old adapter's change
        // notices.
        if (mWrapper != null) mWrapper.release();
        mWrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    private class HeaderAdapter extends CellAdapter {
        HeaderAdapter(ListAdapter inner) {
            super(HeaderGridView.this, inner, mColumns);
        }

        @Override
        protected void build() {
            // All header rows come first, then all inner items from position 0, so with two
            // headers and three columns the first item is cell 6.
            for (int h = 0; h < mHeaders.size(); h++) addHeaderRow(h);
            addItems(0, mInner.getCount());
        }

        @Override
        protected View getHeaderView(int index, View convertView) {
            return mHeaders.get(index);
        }
    }

    /**
     * Adapter of grid cells made from an inner adapter's items plus full-width header rows: a
     * header cell in the first column followed by filler cells, and filler cells closing a
     * section's last row.
     */
    abstract static class CellAdapter extends BaseAdapter implements WrapperListAdapter {
        /**
         * These are the cell kinds stored in mKinds. mIndexes holds the item position for ITEM,
         * the header index for HEADER and for the fillers of a header row, and -1 for padding
         * fillers.
         */
        static final int ITEM = 0, HEADER = 1, FILLER = 2;

        protected final ListAdapter mInner;
        private final GridView mGrid;
        private int mColumns;
        private int mSize;
        private int[] mKinds = new int[0], mIndexes = new int[0];
        /**
         * This is the cell most recently returned by getView for an item or a header, and the next
         * filler reads it for its height.
         */
        private View mLastCell;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                refresh();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        CellAdapter(GridView grid, ListAdapter inner, int columns) {
            mGrid = grid;
            mInner = inner;
            // The count is clamped to at least 1 so the modulo in padRow never divides by zero.
            mColumns = Math.max(1, columns);
            inner.registerDataSetObserver(mObserver);
            // Building once here gives a new wrapper its cells before the grid reads its count.
            rebuild();
        }

        /**
         * Fills the cells with {@link #addHeaderRow(int)} and {@link #addItems(int, int)}.
         */
        protected abstract void build();

        protected abstract View getHeaderView(int index, View convertView);

        void release() {
            mInner.unregisterDataSetObserver(mObserver);
        }

        void setColumns(int columns) {
            // Returns early when the clamped count is unchanged, because onMeasure calls this on
            // every pass and a rebuild would notify the grid each time.
            if (Math.max(1, columns) == mColumns) return;
            mColumns = Math.max(1, columns);
            refresh();
        }

        void refresh() {
            rebuild();
            notifyDataSetChanged();
        }

        private void rebuild() {
            mSize = 0;
            build();
            padRow();
        }

        private void add(int kind, int index) {
            if (mSize == mKinds.length) {
                // Grows both parallel arrays together to twice the size plus 16, so capacity goes
                // from 0 to 16 to 48 cells.
                int[] kinds = new int[mSize * 2 + 16], indexes = new int[mSize * 2 + 16];
                System.arraycopy(mKinds, 0, kinds, 0, mSize);
                System.arraycopy(mIndexes, 0, indexes, 0, mSize);
                mKinds = kinds;
                mIndexes = indexes;
            }
            mKinds[mSize] = kind;
            mIndexes[mSize++] = index;
        }

        /**
         * Fills the current row with blank cells.
         */
        protected void padRow() {
            while (mSize % mColumns != 0) add(FILLER, -1);
        }

        protected void addHeaderRow(int index) {
            // A header always starts a new row. With 3 columns and 4 cells so far, padding adds 2
            // fillers and the header lands at cell 6.
            padRow();
            add(HEADER, index);
            // These fillers keep the header's index rather than -1, so isEnabled and
            // performItemClick treat taps on them as taps on the header.
            for (int i = 1; i < mColumns; i++) add(FILLER, index);
        }

        protected void addItems(int from, int count) {
            for (int i = from; i < from + count; i++) add(ITEM, i);
        }

        int getKind(int position) {
            return mKinds[position];
        }

        /**
         * The inner position of an item cell, the header index of a header row's cell, or -1.
         */
        int getIndex(int position) {
            return mIndexes[position];
        }

        /**
         * The cell position of a header row's header cell.
         */
        int getHeaderCellPosition(int position) {
            // Rounds down to the start of the row; with 3 columns, position 7 gives 6.
            return position - position % mColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mInner;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Object getItem(int position) {
            return mKinds[position] == ITEM ? mInner.getItem(mIndexes[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return mKinds[position] == ITEM ? mInner.getItemId(mIndexes[position]) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (mKinds[position]) {
                case ITEM:
                    return mInner.getItemViewType(mIndexes[position]);
                case HEADER:
                    // Types 0 to n - 1 belong to the inner adapter, n is the header and n + 1 is
                    // the filler. With one inner type, that gives 0, 1 and 2.
                    return mInner.getViewTypeCount();
                default:
                    return mInner.getViewTypeCount() + 1;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A non-item cell is enabled only when it belongs to a header row and the subclass
            // enables headers.
            return mKinds[position] == ITEM ? mInner.isEnabled(mIndexes[position])
                    : mIndexes[position] >= 0 && isHeaderEnabled();
        }

        protected boolean isHeaderEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (mKinds[position]) {
                case ITEM:
                    return mLastCell = mInner.getView(mIndexes[position], convertView, parent);
                case HEADER:
                    // Reuses a recycled header cell and offers its current child as convertView,
                    // so the same header view can be kept.
                    FullWidthCell cell = convertView instanceof FullWidthCell ? (FullWidthCell) convertView
                            : new FullWidthCell(mGrid);
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    View header = getHeaderView(mIndexes[position], old);
                    if (header != old) {
                        cell.removeAllViews();
                        // A view can have only one parent, so a header still held by another cell
                        // is detached before it is added here.
                        if (header.getParent() instanceof ViewGroup) {
                            ((ViewGroup) header.getParent()).removeView(header);
                        }
                        cell.addView(header);
                    }
                    return mLastCell = cell;
                default:
                    FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView
                            : new FillerCell(mGrid.getContext());
                    // Points the filler at the cell built just before it, whose measured height
                    // the filler copies.
                    filler.mTarget = mLastCell;
                    return filler;
            }
        }
    }

    /**
     * Holds a header view and measures as wide as the grid's content, drawing across its row.
     */
    static class FullWidthCell extends FrameLayout {
        private final GridView mGrid;

        FullWidthCell(GridView grid) {
            super(grid.getContext());
            mGrid = grid;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's content width so the cell spans all columns. Before the grid has a
            // width, it falls back to the width offered by the spec.
            int width = mGrid.getWidth() - mGrid.getPaddingLeft() - mGrid.getPaddingRight();
            if (width <= 0) width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Blank cell as tall as the cell before it in its row.
     */
    static class FillerCell extends View {
        private View mTarget;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    mTarget == null ? 0 : mTarget.getMeasuredHeight());
        }
    }
}

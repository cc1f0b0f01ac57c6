/*
 * Gives every item except the last a gap of mSize on its bottom edge for vertical orientation, or
 * on its right edge otherwise. When the colour is not fully transparent, it fills those gaps in
 * onDraw. For example, a size of 0.3 becomes 1 px, 2.6 becomes 3, and 0 or a negative size turns
 * the gaps off.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Divider between the items of a linear RecyclerView: a gap of the given size in px (a size
 * between 0 and 1 becomes one px), filled with the given colour (transparent by default).
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    /**
     * @param context     unused, may be null
     * @param orientation {@link LinearLayout#VERTICAL} for lines under the items, else beside them
     */
    public CustomItemDecoration(Context context, int orientation, float size) {
        this(context, orientation, size, Color.TRANSPARENT);
    }

    public CustomItemDecoration(Context context, int orientation, float size, int color) {
        mOrientation = orientation;
        // Any positive size below one px still gives a 1 px line; zero or negative gives none.
        mSize = size > 0 ? Math.max(1, Math.round(size)) : 0;
        mPaint.setColor(color);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The last item is found by adapter position, so it gets no gap wherever it sits on
        // screen.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mSize == 0 || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn when there is no gap or the colour is fully transparent; the gap then
        // shows the RecyclerView's background.
        if (mSize == 0 || mPaint.getAlpha() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayout.VERTICAL) {
                // The line starts below the child's bottom margin and follows its translation, so
                // it moves with animated items.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(child.getLeft(), top, child.getRight(), top + mSize, mPaint);
            } else {
                // The same as the vertical case, turned sideways: the line starts past the right
                // margin and follows the horizontal translation.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, child.getTop(), left + mSize, child.getBottom(), mPaint);
            }
        }
    }
}

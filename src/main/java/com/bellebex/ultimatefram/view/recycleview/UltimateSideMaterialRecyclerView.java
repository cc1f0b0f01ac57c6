/*
 * Places a letter index bar over the right edge of a material refresh list and scrolls the list to
 * the first row matching the touched letter. init inflates the list layout into this view, adds
 * the bar on top and registers this view as the bar's listener. A touch passes the letter's first
 * character to getPositionForSection, which searches the adapter's rows by the value each stores
 * under SIDE_KEY.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 带按首字母快速索引的UltimateSideRecyclerView
 */
public class UltimateSideMaterialRecyclerView extends RelativeLayout implements SideBar.OnTouchingLetterChangedListener {

    private SideBar mSideBar;

    private UltimateMaterialRecyclerView mUltimateRecycler;

    /**
     * Key under which each adapter row map holds the value used to match letters.
     */
    public static final String SIDE_KEY = "ultimate_side";

    public UltimateSideMaterialRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends in one that calls init, so the child views exist before any
        // public method runs.
        init();
    }

    /**
     * This constructor also calls init(), so mSideBar and mUltimateRecycler are created.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).
                inflate(R.layout.lay_simple_material_ultimate_recycle_view, this);
        mUltimateRecycler = (UltimateMaterialRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mSideBar = new SideBar(getContext());
        // Wrap-content size with right alignment and vertical centring keeps the bar at the right
        // edge; it is added after inflation, so it is drawn above the list.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        mSideBar.setLayoutParams(params);
        addView(mSideBar);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = getPositionForSection(s.charAt(0));
        // -1 means no row matched, and the list stays where it is.
        if (position != -1) {
            mUltimateRecycler.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Returns the index of the first row whose SIDE_KEY value, passed through
     * UltimateUtils.matchA_Z, begins with the given character; the char from
     * onTouchingLetterChanged widens to an int here. With an UltimateRecycleAdapter every row must
     * be a Map; any other adapter gives -1.
     */
    public int getPositionForSection(int section){
        RecyclerView.Adapter adapter = mUltimateRecycler.getAdapter();
        if (adapter instanceof UltimateRecycleAdapter) {
            List adapterData = ((UltimateRecycleAdapter) adapter).getAdapterData();
            for (int i = 0; i < adapterData.size(); i++) {
                Object nickname = ((Map)adapterData.get(i)).get(SIDE_KEY);
                String letter = UltimateUtils.matchA_Z(nickname);
                // Example: if rows 0 and 1 match other letters and row 2 matches, 2 is returned
                // and later matches are ignored.
                if (letter.charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addLetter(char letter) {
        // Letters are only forwarded to the bar; matching still depends on the row data.
        mSideBar.addLetter(letter);
    }

    public void addLetter(List<Character> letter) {
        mSideBar.addLetter(letter);
    }

    public void setLetterColor(int color) {
        mSideBar.setLetterColor(color);
    }

    public void setLetterSize(float letterSize) {
        mSideBar.setLetterSize(letterSize);
    }
}

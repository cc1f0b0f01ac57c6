/*
 * Shows a full-width dialog anchored to the bottom of the screen with three chained wheels, where
 * the level-2 and level-3 contents come from an OnLinkageChangeListener whenever the wheel above
 * moves. builder() must run first because it inflates the layout and finds the wheels. The three
 * full data lists, the title and the linkage listener must all be set before show(), which
 * otherwise only logs and returns. The full lists stay untouched while mShownLevel2Data and
 * mShownLevel3Data hold what the lower wheels display. Submit passes those shown lists to the done
 * listener.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IOSThreeLinkageDialog<T> extends IOSDialog implements View.OnClickListener {

    /**
     * Map key whose value gives the wheel text for Map elements.
     */
    public static final String LINKAGE_TEXT = "s_text";

    private WheelView wheelLevel1, wheelLevel2, wheelLevel3;
    /**
     * Full, unfiltered lists; the linkage listener receives levels 2 and 3 to pick the subset to
     * show.
     */
    private List<T> mLevel1Data, mLevel2Data, mLevel3Data;
    /**
     * Lists the lower wheels display, replaced on every cascade; wheel indexes for levels 2 and 3
     * refer to these, not to the full lists.
     */
    private List<T> mShownLevel2Data, mShownLevel3Data;
    private OnLinkageChangeListener mLinkageListener;

    private OnDoneClickListener mDoneClickListener;

    public IOSThreeLinkageDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    protected IOSThreeLinkageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IOSThreeLinkageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public IOSThreeLinkageDialog builder() {
        // Runs before ScreenInfo.getWidth() is read below; its return value is not used.
        ScreenInfo.getInstance(getContext());

        View v = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_three_linkage_dialog, null);
        setContentView(v);

        // 设置兼容的高度
        ViewGroup vp = (ViewGroup) findView(R.id.tv_submit).getParent();
        Compatible.compatHeight(vp, 150);

        wheelLevel1 = (WheelView) findView(R.id.wheel_level_1);
        wheelLevel2 = (WheelView) findView(R.id.wheel_level_2);
        wheelLevel3 = (WheelView) findView(R.id.wheel_level_3);

        setCancelable(true);
        // The back key can cancel, but a touch outside the dialog cannot.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();

        // Zero offsets, screen width and bottom gravity pin the window edge to edge along the
        // bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ScreenInfo.getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);

        // Both buttons route to onClick below.
        setOnClick(this, new int[]{R.id.tv_cancel, R.id.tv_submit});
        return this;
    }

    public IOSThreeLinkageDialog setTitleText(String tv) {
        ((TextView) findView(R.id.tv_title)).setText(tv);
        return this;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // Without a done listener, submit only dismisses.
            if (mDoneClickListener != null)
                mDoneClickListener.onDone(wheelLevel1.getCurrentItem(),
                        wheelLevel2.getCurrentItem(), wheelLevel3.getCurrentItem(),
                        mLevel1Data, mShownLevel2Data, mShownLevel3Data);
        }
        // Cancel and submit both close the dialog; only submit reports the three current indexes
        // with the lists the wheels show.
        dismiss();
    }

    @Override
    public void show() {
        // The checks run in order, and the first failure leaves the dialog hidden.
        if (UltimateUtils.isListEmpty(mLevel1Data) || UltimateUtils.isListEmpty(mLevel2Data) || UltimateUtils.isListEmpty(mLevel3Data)) {
            UltimateLogger.d("请先设置数据");
            return;
        }

        // setTitleText must be called beforehand, so builder() must run first.
        if (TextUtils.isEmpty(((TextView) findView(R.id.tv_title)).getText())) {
            UltimateLogger.d("Title不能为空");
            return;
        }

        if (mLinkageListener == null) {
            UltimateLogger.d("请设置Linkage监听");
            return;
        }

        // Level 1 always shows the full list; only the lower levels are filtered.
        wheelLevel1.setViewAdapter(new ArrayWheelAdapter(getContext(), mLevel1Data));
        wheelLevel1.addChangingListener(new Level1ChangingListener());
        wheelLevel2.addChangingListener(new Level2ChangingListener());
        wheelLevel3.addChangingListener(new Level3ChangingListener());

        // 触发更新level2
        wheelLevel1.setCurrentItem(1);
        // Ending at index 0 leaves the first level-1 item selected, with the lower levels derived
        // from it.
        wheelLevel1.setCurrentItem(0);
        super.show();
    }

    /**
     * The list is stored by reference and read at show() and on each wheel change.
     */
    public void setLevel1Data(List<T> data) {
        this.mLevel1Data = data;
    }

    public void setLevel2Data(List<T> data) {
        this.mLevel2Data = data;
    }

    public void setLevel3Data(List<T> data) {
        this.mLevel3Data = data;
    }

    /**
     * An empty list clears level 3; otherwise level 2 goes to its first item and level 3 follows it.
     */
    private void updateLevel2(List<T> data) {
        mShownLevel2Data = data;
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(getContext(), data);
        wheelLevel2.setViewAdapter(adapter);
        // A fresh empty list is stored rather than the old one, so submit cannot report stale
        // level-3 items.
        if (data.size() <= 0) {
            mShownLevel3Data = new ArrayList<T>();
            wheelLevel3.setViewAdapter(new ArrayWheelAdapter(getContext(), mShownLevel3Data));
        } else {
            // 触发更新level3
            wheelLevel2.setCurrentItem(0);
            // Level 3 is derived from the first shown level-2 element, with the current level-1
            // index and level-2 index 0.
            updateLevel3(mLinkageListener.updateLevel3(data.get(0), mLevel3Data, wheelLevel1.getCurrentItem(), 0));
        }
    }

    /**
     * Each call resets the level-3 wheel to its first item.
     */
    private void updateLevel3(List<T> data) {
        mShownLevel3Data = data;
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(getContext(), data);
        wheelLevel3.setViewAdapter(adapter);
        wheelLevel3.setCurrentItem(0);
    }

    public void setOnLinkageChangeListener(OnLinkageChangeListener l) {
        this.mLinkageListener = l;
    }

    /**
     * Text for each element: a String is shown as is, a Map through its LINKAGE_TEXT value, and
     * any other type is logged and given null text.
     */
    private class ArrayWheelAdapter extends AbstractWheelTextAdapter {
        private final List<T> mData;

        protected ArrayWheelAdapter(Context context, List<T> data) {
            super(context);
            this.mData = data;
        }

        @Override
        protected CharSequence getItemText(int index) {
            String res = null;
            // An empty list gives a null element, and the range check below also excludes every
            // index then.
            T element = mData.size() == 0 ? null : mData.get(index);
            if (index >= 0 && index < getItemsCount()) {
                if (element instanceof String) {
                    res = element.toString();
                } else if (element instanceof Map) {
                    res = UltimateUtils.getString((((Map) element).get(LINKAGE_TEXT)));
                } else {
                    UltimateLogger.d("不匹配的数据类型");
                }
            }
            return res;
        }

        @Override
        protected void modifyTextView(TextView t) {
            // setTextSize(float) reads 60 in scaled pixels.
            t.setTextSize(60);
        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }
    }

    /**
     * Each level-1 move asks the listener to filter the full level-2 data, and updateLevel2 then
     * cascades to level 3.
     */
    private class Level1ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Passes the element at newValue together with both indexes.
            updateLevel2(mLinkageListener.updateLevel2(mLevel1Data.get(newValue),
                    mLevel2Data, oldValue, newValue));
        }
    }


    /**
     * Uses the shown level-2 list, because this wheel's indexes point into it. The full level-3
     * data is filtered again each time.
     */
    private class Level2ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Passes the element shown at the new level-2 index; the level-1 index comes from the
            // wheel's current item.
            updateLevel3(mLinkageListener.updateLevel3(mShownLevel2Data.get(newValue),
                    mLevel3Data, wheelLevel1.getCurrentItem(), newValue));
        }
    }

    /**
     * Level 3 has nothing below it, so no cascade is needed.
     */
    private class Level3ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // 空实现
        }
    }

    /**
     * Each method receives the selected element and the full next-level data and returns the list
     * to display; updateLevel2 calls size() on the result, so it must not return null.
     */
    public interface OnLinkageChangeListener {
        List updateLevel2(Object level1Element, List level2Data,
                          int oldLevel1Index, int newLevel1Index);

        List updateLevel3(Object level2Element, List level3Data,
                          int level1Index, int newLevel2Index);
    }

    /**
     * level1Data is the full list, while level2Data and level3Data are the shown lists, so each
     * index maps directly into its list.
     */
    public interface OnDoneClickListener {
        void onDone(int level1Index, int level2Index, int level3Index,
                    List level1Data, List level2Data, List level3Data);
    }

    public void setOnDoneListener(OnDoneClickListener l) {
        this.mDoneClickListener = l;
    }
}

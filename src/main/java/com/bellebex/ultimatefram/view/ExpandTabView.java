/*
 * A horizontal row of toggle tabs that each open a drop-down popup with up to three linked
 * ListView columns. Each tab's data list and item layouts are looked up by the tab's id. A row is
 * a Map, and its DATA_RELEVANCE entry holds the list for the next column. Choosing a row with no
 * further list closes the popup and reports the chosen maps to OnExpandListSelectListener.
 * Checking a tab unchecks the others, and closing the popup unchecks all tabs. setExpandItemRes
 * and setExpandData must be called before the first tab is opened. Popups are built on first show
 * and then reused.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.textview.ToggleTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展开二/三级标签的下拉布局
 */
@SuppressWarnings("unused")
public class ExpandTabView extends LinearLayout implements ToggleTextView.OnCheckedChangeListener {
	
	/**
	 * Map key whose value is the list shown in the next column when this row is chosen.
	 */
	public static final String DATA_RELEVANCE = "relevance";
	
	private List<ToggleTextView> mToggleTv;
	private float mTextSize = 50;
	private int mTextColor = Color.GRAY;
	private ColorStateList mTextColorStateList;
	/**
	 * The id of the last toggled tab. The popup's initView reads it to pick the item layouts, and
	 * the row click reports it to OnExpandListSelectListener.
	 */
	private int mExpandIndex = -1;
	/**
	 * When true, a 1 dp divider is added between the columns inside the popup.
	 */
	private boolean mExpandParryVisibility = true;
	private boolean mNavigationParryVisibility = true;
	/**
	 * Popups are created on first show and cached per tab index, so later setExpandData changes do
	 * not reach a tab whose popup already exists; updateData drops that tab's popup.
	 */
	private Map<Integer, ExpandPopupWindow> mExpandPopupMap;
	private OnTabClickListener mTabClickListener;
	private OnExpandListSelectListener mExpandListSelectListener;
	private OnExpandRecyclerDataChangeObserver mExpandDataChangeObserver;
	
	/**
	 * One array of item layout resources per tab, and one resource per column. Its length sets how
	 * many columns that tab's popup has.
	 */
	private int[][] mExpandItemRes;
	/**
	 * One root data list per tab, indexed by tab id.
	 */
	private List[] mExpandData;
	
	private void init() {
		mExpandPopupMap = new HashMap<>();
		setOrientation(HORIZONTAL);
		mToggleTv = new ArrayList<>();
	}

	public void setTabTextSize(float textSize) {
		mTextSize = textSize;
	}

	public void setTabTextColor(int color) {
		mTextColor = color;
	}
	
	public void setTabTextColorStateList (ColorStateList color) {
		mTextColorStateList = color;
	}

	/**
	 * Each tag is appended in order at the end of the row.
	 */
	public void addTab(ArrayList<String> tag) {
		for (int i=0; i<tag.size(); i++) {
			addTab(tag.get(i));
		}
	}

	public void addTab(String text) {
		// The position is the current child count, which includes any divider views already added.
		addTab(text, getChildCount());
	}

	public void addTab(int text) {
		addTab(text, getChildCount());
	}

	public void addTab(int text, int position) {
		addTab(getResources().getString(text), position);
	}

	public void addTab(String text, int position) {
		Context context = getContext();
		ToggleTextView tv = new ToggleTextView(context);
		tv.setTypefacePath("ultimateIconfont/iconfont.ttf");
		// Zero width with weight 1 shares the row's width equally among the tabs.
		tv.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tv.setTextSize(mTextSize);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.update();

		if (mTextColorStateList != null) {
			tv.setTextColor(mTextColorStateList);
		} else {
			tv.setTextColor(mTextColor);
		}

		addView(tv, position);
		
		// A vertical divider is appended after every tab, including the last one.
		if (mNavigationParryVisibility) {
			View v = new View(context);
			LayoutParams lp = new LayoutParams((int)ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
			lp.setMargins(0, (int)ScreenInfo.dip2Px(8), 0, (int)ScreenInfo.dip2Px(8));
			v.setLayoutParams(lp);
			v.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
			addView(v);
		}
		// When dividers are on, each appended tab sits at an even child index, so halving the
		// index gives the tab number. For example, after two tabs the children are tab, divider,
		// tab, divider, so the third tab gets position 4 and id 2. Without dividers the position
		// is used as it is.
		int position2;
		if (position == 0) {
			position2 = 0;
		} else {
			position2 = mNavigationParryVisibility?position/2:position;
		}
		// This id is the key into mExpandData, mExpandItemRes and the popup cache.
		tv.setId(position2);
		tv.setOnCheckedChangeListener(this);
		// The list keeps the order of the addTab calls, and setTabText and getTabText index into
		// that order.
		mToggleTv.add(tv);
	}

	/**
	 * 设置除颜色选择器的文本集合
	 */
	public void setTabText(String text, int position) {
		// A position at or past the end is ignored. The same text is set for both the checked and
		// unchecked states.
		if (position < mToggleTv.size()) {
			ToggleTextView tv = mToggleTv.get(position);
			tv.setTextOff(text);
			tv.setTextOn(text);
			tv.update();
		}
	}
	
	public String getTabText(int position) {
		if (position < mToggleTv.size() && mToggleTv.get(position).getText() != null) {
			return mToggleTv.get(position).getText().toString();
		}
		return null;
	}

	/**
	 * Tabs are matched by id, so tabs with the same id are left as they are.
	 */
	private void defaultStatusExcept(ToggleTextView v) {
		for (ToggleTextView tv : mToggleTv) {
			if (v.getId() != tv.getId()) {
				tv.setChecked(false);
			}			
		}
	}
	
	private void defaultStatus() {
		for (ToggleTextView view : mToggleTv) {
			view.setChecked(false);
		}
	}
	
	@Override
	public void onCheckedChanged(ToggleTextView tv, boolean isChecked) {
		int index = tv.getId();
		defaultStatusExcept(tv);
		mExpandIndex = index;
		if (tv.isChecked()) {
			if (mTabClickListener != null) {
				if (!mTabClickListener.onExpandTabClick(index)) {
					show(mExpandIndex);
				}
			} else {
				show(mExpandIndex);
			}
		} else {
			dismiss(index);
		}
	}
	
	public void setOnTabClickListener(OnTabClickListener l) {
		mTabClickListener = l;
	}

	public void setOnExpandDataChangeObserver (OnExpandRecyclerDataChangeObserver l) {
		mExpandDataChangeObserver = l;
	}
	
	public void setOnExpandListSelectListener(OnExpandListSelectListener l) {
		mExpandListSelectListener = l;
	}

	/**
	 * 是否在标签之间显示分隔线
	 */
	public void setNavigationParryVisible(boolean visibility) {
		mNavigationParryVisibility = visibility;
	}
	
	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandTabView(Context context) {
		this(context, null);
	}
	
	public void setExpandItemRes(int[]... id) {
		mExpandItemRes = id;
	}
	
	public void setExpandData(List... data) {
		mExpandData = data;
	}

	public List[] getExpandData () {
		return mExpandData;
	}

	/**
	 * Only the replaced list's tab is affected. mExpandData must already be set and long enough
	 * for the position.
	 */
	public void updateData (int position, List data) {
		mExpandData[position] = data;
		// A popup made for this tab is dropped, so the next show builds it on the new list.
		mExpandPopupMap.remove(position);
	}

	/**
	 * The popup is built once per tab with that tab's current data, then reused and shown below
	 * this whole row.
	 */
	public void show(int index) {
		if (mExpandPopupMap.get(index) == null) {
			ExpandPopupWindow popupWindow = new ExpandPopupWindow(getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setAnimationStyle(R.style.TransTopAnim);
			popupWindow.setColorBackGroundDrawable("#000000", 76);
			popupWindow.setData(mExpandData[index]);
			mExpandPopupMap.put(index, popupWindow);
		}
		mExpandPopupMap.get(index).showAsDropDown(this);
	}

	/**
	 * Does nothing for a tab whose popup was never built.
	 */
	public void dismiss(int index) {
		if (mExpandPopupMap.get(index) != null) {
			mExpandPopupMap.get(index).dismiss();
		}
	}
	
	/**
	 * 标签点击事件
	 */
	public interface OnTabClickListener {
		/**
		 * 返回是否拦截点击事件
		 */
		boolean onExpandTabClick(int index);
	}

	/**
	 * 列表Item数据绑定时的回调，
	 * 可在此对不同的所属标签索引及列表索引进行处理
	 *
	 *	数据将会十分复杂，注意索引判断，需要考虑扩展的复杂度
	 *
	 */
	public interface OnExpandRecyclerDataChangeObserver {
		/**
		 * which is the column index of the list being bound, and expandIndex is the id of the open
		 * tab.
		 */
		void onChange(Object data, Holder holder, int position, int which, int expandIndex);
	}

	/**
	 * 列表选择完成的监听器
	 */
	public interface OnExpandListSelectListener {
		/**
		 * data holds the chosen row maps in column order, from the first column to the last row
		 * chosen. index is the open tab's id.
		 */
		void onSelect(List<Object> data, int index);
	}

	/**
	 * 展开弹出布局
	 */
	private class ExpandPopupWindow extends UltimatePopupWindow implements OnClickListener {

		/**
		 * Layouts for this popup's columns, taken from mExpandItemRes for mExpandIndex.
		 */
		private int[] mItemRes;
		/**
		 * Maps a column index to the row last chosen in that column.
		 */
		private Map<Integer, Integer> mSelectPosition;
		private List mData;
		/**
		 * The path of chosen row maps, one per column filled so far.
		 */
		private List<Object> mSelectData;
		private List<ListView> mLvList;
		
		public ExpandPopupWindow(Context context, int width, int height, boolean focusable) {
			super(context, width, height, focusable);
		}

		@Override
		protected void initView() {

			// The tab is taken from mExpandIndex and not from the index given to show, so the two
			// must match when show is called.
			mItemRes = mExpandItemRes[mExpandIndex];
			
			if (mExpandData == null || mItemRes == null) {
				throw new NullPointerException("The expand data or expand item is null");
			}
			
			// More than three layouts throws an exception.
			if (mItemRes.length > 3) {
				throw new IllegalArgumentException("The biggest support 3 groups linked data");
			}

			// Only an empty layout array reaches this return, and the popup then gets no content
			// or columns.
			if (mItemRes.length <= 0 || mItemRes.length > 3) {
				return;
			}
			
			mLvList = new ArrayList<>();
			mSelectData = new ArrayList<>();
			mSelectPosition = new HashMap<>();
			
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);

			LinearLayout lvGroup = new LinearLayout(getContext());
			lvGroup.setOrientation(LinearLayout.HORIZONTAL);

			for (int i=0; i<mItemRes.length; i++) {
				ListView lv = new ListView(getContext());
				lv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f));
				lv.setVerticalScrollBarEnabled(false);
				lvGroup.addView(lv);
				// Column 0 is white and column 1 is light grey. A third column keeps the
				// ListView's default background.
				switch (i) {
					case 0:
						lv.setBackgroundColor(Color.WHITE);
						break;
					case 1:
						lv.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
						break;
				}

				// Dividers go only between columns, never after the last one.
				if (i != mItemRes.length-1 && mExpandParryVisibility) {
					View v = new View(getContext());
					ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams((int)ScreenInfo.dip2Px(1), ViewGroup.LayoutParams.MATCH_PARENT);
					v.setLayoutParams(lp2);
					v.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
					lvGroup.addView(v);
				}

				mLvList.add(lv);
			}

			// From top to bottom the content is a line, the columns, a second line and a
			// full-width icon text that closes the popup.
			View v = new View(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ScreenInfo.dip2Px(1));
			v.setLayoutParams(lp);
			v.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
			content.addView(v);

			content.addView(lvGroup);
			
			View v2 = new View(getContext());
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ScreenInfo.dip2Px(1));
			v2.setLayoutParams(lp2);
			v2.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
			content.addView(v2);
			
			TypefaceTextView tv = new TypefaceTextView(getContext());
			tv.setTypefacePath("ultimateIconfont/iconfont.ttf");
			tv.setText(R.string.xe641);
			tv.setTextColor(getResources().getColor(R.color.c_676767));
			tv.setPadding(0, (int)ScreenInfo.dip2Px(3), 0, (int)ScreenInfo.dip2Px(3));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setOnClickListener(this);
			tv.setBackgroundColor(Color.WHITE);
			content.addView(tv);

			// Key events on the content go to the popup's own key handling. It is made focusable
			// so that those events reach it.
			content.setOnKeyListener(this);
			content.setFocusable(true);
			content.setFocusableInTouchMode(true);

			setContentView(content);
		}

		@Override
		protected void initEvent() {
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}

		/**
		 * Closing the popup in any way unchecks every tab, so the next tap checks a tab again and
		 * shows its popup.
		 */
		@Override
		public void onDismiss() {
			super.onDismiss();
			defaultStatus();
		}

		@Override
		public void showAsDropDown(View anchor) {
			// The height of the columns' row is capped at 200 dp when the first column has more
			// than 10 rows. Otherwise it wraps its content.
			super.showAsDropDown(anchor);
			if (mLvList.size() > 0) {
				ListView lv = mLvList.get(0);
				if (mData.size() > 10) {
					((ViewGroup)lv.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)ScreenInfo.dip2Px(200)));
				} else {
					((ViewGroup)lv.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
			// Every show refills all columns. Column 0 gets the tab's root list. A later column
			// gets the DATA_RELEVANCE list of the row last chosen in the column before it, which
			// is read from that column's adapter filled in the previous pass.
			for (int i=0; i<mLvList.size(); i++) {
				if (i == 0) {
					setListAdapter(i, mData);
				} else {
					// 上次选择的position
					if (mSelectPosition.containsKey(i-1)) {
						int position = mSelectPosition.get(i-1);
						setListAdapter(i, (List)((Map)mLvList.get(i-1).getAdapter().getItem(position)).get(DATA_RELEVANCE));
					} else {
						// With no choice stored in the column before, the first row's
						// DATA_RELEVANCE chain is followed down. For column 2, j is 1: data starts
						// as the children of mData's first row, and one loop pass moves to the
						// children of that list's first row.
						int j = i - 1;
						int count = 1;
						List data = (List)((Map)mData.get(0)).get(DATA_RELEVANCE);
						while (count <= j) {
							data = (List)((Map)data.get(0)).get(DATA_RELEVANCE);
							count++;
						}
						setListAdapter(i, data);
					}
				}
			}
		}
		
		public void setData(List data) {
			mData = data;
		}

		/**
		 * The click listener is replaced on each call. An existing adapter is given the new list
		 * through resetData. A new adapter starts empty and then has the list added.
		 */
		protected void setListAdapter(int index, List data) {
			ListView lv = mLvList.get(index);
			lv.setOnItemClickListener(new ExpandRelevanceItemClickListener(index));
			if (lv.getAdapter() != null) {
				((ExpandListAdapter)lv.getAdapter()).resetData(data);
			} else {
				ExpandListAdapter adapter = new ExpandListAdapter(getContext(), new ArrayList<>(), mItemRes[index], index);
				adapter.addAllDatum(data);
				lv.setAdapter(adapter);
			}
		}

		/**
		 * 列表item点击事件
		 */
		private class ExpandRelevanceItemClickListener implements AdapterView.OnItemClickListener {

			private final int mIndex;

			public ExpandRelevanceItemClickListener (int index) {
				mIndex = index;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row is expected to be a Map, and the adapter marks the clicked row as
				// chosen.
				Map<String, Object> map = (Map)parent.getItemAtPosition(position);
				((ExpandListAdapter) parent.getAdapter()).chooseItem(position);
				// The path is cut back before the new row is added. For example, with the path A,
				// B, C, a new pick in column 1 clears entries 1 and 2, leaving A, and then adds
				// the new row.
				if (mIndex == 0) {
					mSelectData.clear();
				} else if (mSelectData.size() > mIndex) {
					mSelectData.subList(mIndex, mSelectData.size()).clear();
				}
				// Picking again in a column first drops the entries and stored positions of this
				// and deeper columns.
				for (int k = mIndex + 1; k < mLvList.size(); k++) {
					mSelectPosition.remove(k);
				}
				mSelectPosition.put(mIndex, position);
				mSelectData.add(map);
				// A row with a non-empty child list fills the next column and the popup stays
				// open. A row without one ends the choice: the popup closes and the path is
				// reported for the current tab.
				if (map.containsKey(DATA_RELEVANCE) && !UltimateUtils.isListEmpty((List)map.get(DATA_RELEVANCE))) {
					int i = mIndex+1;
					List d = (List)map.get(DATA_RELEVANCE);
					setListAdapter(i, d);
				} else {
					dismiss();
					if (mExpandListSelectListener != null) {
						mExpandListSelectListener.onSelect(mSelectData, mExpandIndex);
					}
				}
			}
		}

		/**
		 * 展开列表ListView的item样式
		 */
		private class ExpandListAdapter extends SingleChooseAdapter {

			private final int mIndex;

			public ExpandListAdapter(Context context, List datum,
									 int resItemID, int index) {
				super(context, datum, resItemID);
				mIndex = index;
			}

			@Override
			public void convert(Object data, Holder holder, int position, boolean isChoose) {
				if (isChoose) {
					holder.setBackgroundColor(holder.getContentView(), ExpandPopupWindow.this.getResources().getColor(R.color.c_f5f5f5));
				} else {
					holder.setBackgroundColor(holder.getContentView(), 0);
				}
				if (mExpandDataChangeObserver != null) {
					mExpandDataChangeObserver.onChange(data, holder, position, mIndex, mExpandIndex);
				}
			}
		}
	}
}

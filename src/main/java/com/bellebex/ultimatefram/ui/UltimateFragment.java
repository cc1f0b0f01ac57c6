/*
 * Abstract base fragment that builds a shared root layout with an optional FlexibleBar top bar,
 * places the subclass's content view inside it, and offers helpers around that view. onCreateView
 * reads the IS_FINISH and FLEX_TITLE arguments, inflates the root, runs init, attaches the
 * content, and then calls the subclass hooks initView and initEvent in that order. Navigation
 * helpers add, hide and show fragments in one transaction and record the hidden page, so that
 * popping back can call its onReshow. Results reach a target fragment through a direct call to its
 * onActivityResult. Dialogs, popups and window views are cached per integer id and released in
 * onDestroy, together with a lazily built thread pool.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fragment 基类
 */
public abstract class UltimateFragment extends Fragment implements FlexibleBar.OnFlexibleBarClickListener {

	/** 顶部栏标题 */
	public static final String FLEX_TITLE = "s_flex_title";

	/** 忽略处理，直接返回finish结果 */
	public static final String IS_FINISH = "b_is_finish";

	/** 屏幕宽度（坐标） */
	protected int mScreenWidth;
	/** 屏幕高度（坐标） */
	protected int mScreenHeight;
	/** 屏幕缩放比 */
	protected float mScreenScale;
	/** 强制返回 */
	protected boolean mIsFinish;
	/** 基布局 */
	private ViewGroup mRoot;
	/** 添加进来的顶部栏 */
	private FlexibleBar mFlexible;
	/** 要设置的内容布局 */
	private View mContentView;
	/** 目标Fragment */
	private Fragment mTargetFragment;
	/** 临时存储目标Fragment */
	private Fragment mTransferFrag;
	/** view对象缓存 */
	private SparseArray<View> mViews;
	/** Dialog缓存 */
	private SparseArray<ManagedDialog> mManagedDialogs;
	/** PopupWindow缓存 */
	private SparseArray<ManagedPopupWindow> mManagedPopups;
	/** 线程池 */
	private ExecutorService mThreadPool;
	/** 界面适配 */
	protected Compatible mCompatible;
	/** 设置的错误码 */
	private int mResultCode = Activity.RESULT_CANCELED;

	/** 缓存Window,flag为0的，在Fragment销毁的时候会自动remove掉 */
	private SparseArray<View> mWindowViews;

	/**
	 * Builds the view in a fixed order. The view cache comes first, since findViewById reads it,
	 * and the root next, since the bar and content frame are found inside it. Then init runs,
	 * which may remove the bar, then the content is attached, and only then the subclass hooks, so
	 * initView can look up content views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		mViews = new SparseArray<View>();
		/* 从args中获取参数，该参数中获取的值都有默认值，不需要再次赋默认值 */
		Map<String, Object> arg = getArgument(new String[] { IS_FINISH, FLEX_TITLE });
		// The cast cannot fail because IS_FINISH starts with 'b', so getArgument maps it to a
		// Boolean that defaults to false, even when no arguments were set at all.
		mIsFinish = (Boolean) arg.get(IS_FINISH);

		mRoot = (ViewGroup) inflater.inflate(R.layout.lay_base, container, false);
		FrameLayout contentLay = (FrameLayout) findViewById(R.id.content);
		mFlexible = (FlexibleBar) findViewById(R.id.flexible);

		Object ts = arg.get(FLEX_TITLE);
		// FLEX_TITLE starts with 's', so a missing title arrives as an empty string and leaves the
		// bar's title unchanged.
		if (!isEmpty(ts)) {
			setFlexTitle(UltimateUtils.getString(ts));
		}

		// A target set through setTargetFragment is copied here. When getTargetFragment is null,
		// any value that startFragmentForResult wrote directly into mTargetFragment, for a target
		// in another FragmentManager, is kept.
		if (getTargetFragment() != null) mTargetFragment = getTargetFragment();

		init();

		// Both hooks are always called, but a non-null view from setCustomContentView wins over
		// the layout id. A layout id of 0 with no custom view leaves the content frame empty and
		// getContentView null.
		int res = setContentView();
		View customView = setCustomContentView();
		// 只有一个会有内容
		if (customView != null) {
			mContentView = customView;
			contentLay.addView(customView);
		} else if (res != 0) {
			// Inflating against mRoot with attachToRoot false gives the content the root's layout
			// parameter type. The view is then added to the content frame, not to the root.
			mContentView = inflater.inflate(res, mRoot, false);
			contentLay.addView(mContentView);
		}

		initView();
		initEvent(savedInstanceState);
		return mRoot;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化Util中的宽高度
		ScreenInfo.getInstance(getActivity());

		// ScreenInfo.getInstance above fills the values these static getters return, so it must
		// run first.
		mScreenWidth = ScreenInfo.getWidth();
		mScreenHeight = ScreenInfo.getHeight();
		mScreenScale = ScreenInfo.getScale();

		hideInput();

		// Removing the bar only detaches it. mFlexible still references it, so the setFlex methods
		// still reach that detached bar.
		if (!getFlexibleVisibility()) {
			mRoot.removeView(mFlexible);
		}

		/* 界面尺寸适配 */
		mCompatible = Compatible.inject(mRoot);
	}

	/**
	 * 设置要使用的布局
	 * 
	 * @return id
	 */
	@LayoutRes
	public abstract int setContentView();

	/**
	 * 自定义添加进去的布局（更加灵活，优先于setContentView(int res)）.<br>
	 * 
	 * 注意：setContentView setCustomContentView这两个二选一的，只能有一个生效。<br>
	 * 优先取setCustomContentView的返回值
	 * 
	 * @return View
	 */
	public View setCustomContentView() {
		// Returning null keeps the layout id from setContentView in use; subclasses override it to
		// supply a view built in code.
		return null;
	}

	/**
	 * 获取到基布局，外加操作顶部栏，内容布局
	 * 
	 * @return
	 */
	public ViewGroup getRootView() {
		return mRoot;
	}

	/**
	 * 获取内容布局
	 * 
	 * @return
	 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * 设置顶部栏显示与否
	 * 
	 * @return true 显示 false 隐藏
	 */
	protected boolean getFlexibleVisibility() {
		// Read once in init; returning false removes the bar from the root before the content is
		// added.
		return true;
	}

	/**
	 * 获取顶部栏对象
	 * 
	 * @return
	 */
	public FlexibleBar getFlexibleBar() {
		return mFlexible;
	}

	/**
	 * 设置顶部栏的点击事件，可重写onLeftClickListener、onRightClickListener、onTitleClickListener
	 */
	public void setOnFlexibleClickListener() {
		// Registers this fragment as the bar's listener, which routes bar clicks to
		// onLeftClickListener, onRightClickListener and onTitleClickListener below.
		mFlexible.setOnFlexibleClickListener(this);
	}

	/**
	 * 设置右边文字是否可用
	 */
	public void setFlexRightTextEnable(boolean enable) {
		mFlexible.setRightTextEnable(enable);
	}

	/**
	 * 设置右边文字
	 * 
	 * @param text
	 */
	public void setFlexRightText(String text) {
		mFlexible.setRightText(text);
	}

	/**
	 * 设置右边文字
	 * 
	 * @param id
	 */
	public void setFlexRightText(@StringRes int id) {
		setFlexRightText(getString(id));
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setFlexTitle(String text) {
		mFlexible.setTitle(text);
	}

	/**
	 * 设置标题字体大小
	 * 
	 * @param size
	 */
	public void setFlexTitleTextSize(float size) {
		mFlexible.setTitleTextSize(size);
	}

	/**
	 * 获取标题内容
	 * 
	 * @return
	 */
	public String getFlexTitle() {
		return mFlexible.getTitle();
	}

	/**
	 * 设置标题
	 * 
	 * @param id
	 */
	public void setFlexTitle(@StringRes int id) {
		// Unlike the other resource overloads, this one does nothing while the fragment is not
		// added, because Fragment.getString needs an attached host.
		if (isAdded())
			setFlexTitle(getString(id));
	}

	/**
	 * 设置左侧文字
	 * 
	 * @param text
	 */
	public void setFlexLeftText(String text) {
		mFlexible.setLeftText(text);
	}

	/**
	 * 设置左侧文字
	 * 
	 * @param id
	 */
	public void setFlexLeftText(@StringRes int id) {
		setFlexLeftText(getString(id));
	}

	/**
	 * 设置右侧文字是否显示与否
	 * 
	 * @param isVisible
	 */
	public void setFlexRightTextVisible(int isVisible) {
		mFlexible.setRightTextVisible(isVisible);
	}

	/**
	 * 设置右侧文字大小
	 * 
	 * @param size
	 */
	public void setFlexRightTextSize(float size) {
		mFlexible.setRightTextSize(size);
	}

	/**
	 * 设置左侧文字大小
	 * 
	 * @param size
	 */
	public void setFlexLeftTextSize(float size) {
		mFlexible.setLeftTextSize(size);
	}

	/**
	 * 设置中间自定义View
	 * 
	 * @param view
	 */
	public void setCustomFlexTitle(View view) {
		mFlexible.setCustomFlexTitle(view);
	}

	/**
	 * 设置顶部栏背景颜色
	 * 
	 * @param color
	 */
	public void setFlexBackgroundColor(int color) {
		mFlexible.setBackgroundColor(color);
	}

	/**
	 * 设置右侧文字颜色
	 * 
	 * @param color
	 */
	public void setFlexRightTextColor(int color) {
		mFlexible.setRightTextColor(color);
	}

	/**
	 * 为右侧文字设置颜色
	 * 
	 * @param color
	 */
	public void setFlexRightTextColor(ColorStateList color) {
		mFlexible.setRightTextColor(color);
	}

	/**
	 * 设置左侧文字颜色
	 * 
	 * @param color
	 */
	public void setFlexLeftTextColor(int color) {
		mFlexible.setLeftTextColor(color);
	}

	/**
	 * 为左侧文字设置颜色
	 * 
	 * @param color
	 */
	public void setFlexLeftTextColor(ColorStateList color) {
		mFlexible.setLeftTextColor(color);
	}

	/**
	 * 设置左侧图标的徽章数
	 * 
	 * @param count
	 */
	public void setFlexLeftBadgeCount(int count) {
		mFlexible.setLeftBadgeCount(count);
	}

	/**
	 * 设置左侧图标是否有徽章
	 * 
	 * @param isSet true 有 false 无
	 */
	public void setFlexLeftBadgeVisible(boolean isSet) {
		mFlexible.setLeftBadgeVisible(isSet);
	}

	/**
	 * 设置右侧图标是否有徽章
	 * 
	 * @param isSet true 有 false 无
	 */
	public void setFlexRightBadgeVisible(boolean isSet) {
		mFlexible.setRightBadgeVisible(isSet);
	}

	/**
	 * 左侧图标点击事件
	 */
	@Override
	public void onLeftClickListener() {
		// Picks one of three exits. With IS_FINISH set, the activity finishes with mResultCode.
		// With back stack entries, a fragment started for a result reports mResultCode to its
		// target and pops, and any other fragment only pops. With an empty back stack the flag is
		// set and the method calls itself once, which then takes the first branch. The last page
		// therefore closes the activity with mResultCode, which is RESULT_CANCELED by default.
		if (mIsFinish) {
			setActivityResult(mResultCode, null);
		} else if (getFragmentManager().getBackStackEntryCount() > 0) {
			if (mTargetFragment != null) {
				setResult(mResultCode, null);
			} else
				popBackStack();
		} else {
			mIsFinish = true;
			onLeftClickListener();
		}
	}

	@Override
	public void onRightClickListener() {
		// 任由子类重写
	}

	@Override
	public void onTitleClickListener() {
		// 任由子类重写
	}

	/**
	 * 设置点击回退的时候返回码,影响{@link UltimateFragment#IS_FINISH }或
	 * FlexibleBar的左侧按钮为回退按钮，跟随左侧按钮事件的.
	 * 
	 * 默认为{@link Activity#RESULT_CANCELED }<br>
	 * 
	 * 如要监听到左侧按钮事件，可重写{@link UltimateFragment#onLeftClickListener}方法
	 * 
	 * @param mResultCode
	 */
	public void setResultCode(int mResultCode) {
		// Only the left-button paths in onLeftClickListener read this value; the setResult
		// overloads take their own result code.
		this.mResultCode = mResultCode;
	}

	/**
	 * 设置多个布局显示与否
	 * 
	 * @param resIds
	 * @param visibles
	 */
	public void setViewVisible(int[] resIds, int[] visibles) {
		// visibles is read by the same index as resIds, so it must be at least as long. Each id
		// goes through the cached findViewById.
		for (int i = 0, len = resIds.length; i < len; i++)
			setViewVisible(resIds[i], visibles[i]);
	}

	public void setViewVisible(int[] resIds, int visibility) {
		for (int resId : resIds)
			setViewVisible(resId, visibility);
	}

	public void setViewVisible(View[] view, int[] visibles) {
		for (int i = 0, len = view.length; i < len; i++)
			setViewVisible(view[i], visibles[i]);
	}

	/**
	 * 设置view的显示或隐藏
	 * 
	 * @param view
	 * @param visibility
	 */
	public void setViewVisible(View view, int visibility) {
		view.setVisibility(visibility);
	}

	public void setViewVisible(int resId, int visibility) {
		// An id that is absent from the root gives a null view, and setVisibility on it throws a
		// NullPointerException.
		findViewById(resId).setVisibility(visibility);
	}

	/**
	 * 根据文字填充文字显示的控件<br>
	 * 支持resId的方式
	 * 
	 * @param resId
	 * @param stringId
	 */
	public void setText(@IdRes int resId, @StringRes int stringId) {
		// Overload resolution matters here. A call such as setText(viewId, 5) binds to this int,
		// int overload and treats 5 as a string resource id, so pass a String to show a number as
		// text.
		setText(findViewById(resId), stringId);
	}

	public void setText(int resId, Object text) {
		setText(findViewById(resId), text);
	}

	public void setText(View tv, Object text) {
		// Views that are not TextView instances are ignored. A value that UltimateUtils.isEmpty
		// judges empty is shown as an empty string; any other value is shown through its toString.
		if (tv instanceof TextView)
			((TextView) tv).setText(isEmpty(text) ? "" : text.toString());
	}

	public void setText(View tv, int id) {
		// Here id is a string resource id handed to TextView.setText(int).
		if (tv instanceof TextView)
			((TextView) tv).setText(id);

	}

	public void setText(int[] resIds, Object... texts) {
		// Resolves every id first and then delegates. texts needs at least as many entries as
		// resIds, and each value is converted by UltimateUtils.getString.
		View[] tv = new View[resIds.length];
		for (int i = 0, len = resIds.length; i < len; i++) {
			tv[i] = findViewById(resIds[i]);
		}
		setText(tv, texts);
	}

	public void setText(View[] tvs, Object[] texts) {
		for (int i = 0, len = tvs.length; i < len; i++) {
			if (tvs[i] instanceof TextView)
				((TextView) tvs[i]).setText(UltimateUtils.getString(texts[i]));
		}
	}

	/**
	 * 该参数支持字符串资源id,数组中，如果字符串资源id设置为0，直接显示对应的文字
	 * 
	 * @param resIds
	 *            这是每一个控件id
	 * @param texts
	 *            这是每一个子文字
	 * @param resId
	 *            这是每一个字符串资源id
	 */
	public void setText(int[] resIds, String[] texts, int[] resId) {
		View[] tv = new View[resIds.length];
		for (int i = 0, len = resIds.length; i < len; i++) {
			tv[i] = findViewById(resIds[i]);
		}
		setText(tv, texts, resId);
	}

	public void setText(View[] tvs, String[] texts, int[] resId) {
		// A resource id of 0 shows texts[i] as it is. Any other id is used as a format string with
		// texts[i] as its only argument, so a resource "Total: %1$s" with the text "5" shows
		// "Total: 5".
		for (int i = 0, len = tvs.length; i < len; i++) {
			if (tvs[i] instanceof TextView)
				if (resId[i] == 0) {
					((TextView) tvs[i]).setText(texts[i]);
				} else
					((TextView) tvs[i]).setText(getString(resId[i], texts[i]));
		}
	}

	/**
	 * 根据控件id获取内容
	 * 
	 * @param id
	 * @return
	 */
	public String getTextViewText(int id) {
		return getTextViewText(findViewById(id));
	}

	public String getTextViewText(View v) {
		// Returns null, not an empty string, when the view is not a TextView, including when the
		// id was not found.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	public String getTextViewText(int id, String def) {
		return getTextViewText(findViewById(id), def);
	}

	public String getTextViewText(View v, String def) {
		// Returns def when the view is not a TextView or its text is empty, so an empty field
		// reads as the default.
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			if (!isEmpty(s))
				def = s;
		}
		return def;
	}

	/**
	 * 设置输入框提示文子
	 * 
	 * @param resId
	 * @param hint
	 */
	public void setTextHint(int resId, Object hint) {
		setTextHint(findViewById(resId), hint);
	}

	public void setTextHint(View v, Object hint) {
		if (v instanceof TextView)
			((TextView) v).setHint(UltimateUtils.getString(hint));
	}

	/**
	 * 设置textveiew字体颜色
	 * 
	 * @param id
	 * @param colorResId
	 */
	public void setTextColorResource(int id, int colorResId) {
		// Resolves the color resource to a color int before delegating; as with setTextColor,
		// views that are not TextViews are ignored.
		setTextColor(id, getResources().getColor(colorResId));
	}

	/**
	 * 设置textveiew字体颜色
	 * 
	 * @param tv
	 * @param colorResId
	 */
	public void setTextColorResource(View tv, int colorResId) {
		setTextColor(tv, getResources().getColor(colorResId));
	}

	/**
	 * 设置textveiew字体颜色
	 * 
	 * @param id
	 * @param color
	 */
	public void setTextColor(int id, int color) {
		setTextColor(findViewById(id), color);
	}

	public void setTextColor(View tv, int color) {
		if (tv instanceof TextView)
			((TextView) tv).setTextColor(color);
	}

	/**
	 * 适配textview要用的
	 * 
	 * @param ids
	 */
	public void compatTextSize(int... ids) {
		// getTextSize reports pixels, and that pixel value is fed back through compatTextSize.
		// Each call therefore scales the size the view has at that moment.
		for (int id : ids) {
			TextView tv = findViewById(id);
			compatTextSize(tv, tv.getTextSize());
		}
	}

	public void compatTextSize(TextView... textviews) {
		for (TextView tv : textviews) {
			compatTextSize(tv, tv.getTextSize());
		}
	}

	public void compatTextSize(TextView[] textviews, float[] sizes) {
		for (int i = 0, len = textviews.length; i < len; i++) {
			compatTextSize(textviews[i], sizes[i]);
		}

	}

	public void compatTextSize(int id, Float size) {
		compatTextSize((TextView) findViewById(id), size);
	}

	/**
	 * 重置textview的字体
	 * 
	 * @param tv
	 */
	public void compatTextSize(TextView tv, float size) {
		// A CompatTextView gets the size unchanged through setTextSize(float), which uses scaled
		// pixels. Any other TextView gets the size converted by Compatible.compatTextSize and
		// applied in raw pixels.
		if (tv instanceof CompatTextView) {
			tv.setTextSize(size);
		} else
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
	}

	/**
	 * 不为空返回false,否返回true;如obj是解包类的话，会先调用UltimateUtils工具类方法先解包后判断
	 * 
	 * @param obj
	 * @return
	 */
	public boolean isEmpty(Object obj) {
		return UltimateUtils.isEmpty(obj);
	}

	/**
	 * 集体button设置监听器.
	 * 
	 * @param listener
	 * @param resId
	 */
	public void setOnClick(View.OnClickListener listener, int... resId) {
		// Each id is resolved through the view cache. An id not found in the root gives a null
		// view, and setting a listener on it throws.
		for (int i : resId) {
			setOnClick(listener, new View[] { findViewById(i) });
		}
	}

	/**
	 * 集体button设置监听器.
	 * 
	 * @param listener
	 * @param buttonArr
	 */
	public void setOnClick(View.OnClickListener listener, View... buttonArr) {
		for (View btn : buttonArr) {
			btn.setOnClickListener(listener);
		}
	}

	/**
	 * 多个View的使用与否
	 * 
	 * @param resIds
	 * @param enable
	 */
	public void setEnables(int[] resIds, boolean[] enable) {
		// enable must be at least as long as resIds; values are applied by index.
		for (int i = 0, len = resIds.length; i < len; i++) {
			setEnable(resIds[i], enable[i]);
		}
	}

	/**
	 * 多个View的使用与否
	 * 
	 * @param views
	 * @param enable
	 */
	public void setEnables(View[] views, boolean[] enable) {
		for (int i = 0, len = views.length; i < len; i++) {
			setEnable(views[i], enable[i]);
		}
	}

	/**
	 * view使用与否
	 * 
	 * @param resId
	 * @param enable
	 */
	public void setEnable(int resId, boolean enable) {
		setEnable(findViewById(resId), enable);
	}

	/**
	 * view使用与否
	 * 
	 * @param view
	 * @param enable
	 */
	public void setEnable(View view, boolean enable) {
		view.setEnabled(enable);
	}

	/**
	 * 获取view是否使用
	 * 
	 * @param resId
	 * @return
	 */
	public boolean isEnable(int resId) {
		return isEnable(findViewById(resId));
	}

	private boolean isEnable(View view) {
		return view.isEnabled();
	}

	/**
	 * 对一个view设置一些自定义数据
	 * 
	 * @param resId
	 * @param tag
	 */
	public void setViewTag(int resId, Object tag) {
		setViewTag(findViewById(resId), tag);
	}

	public void setViewTag(View view, Object tag) {
		view.setTag(tag);
	}

	/**
	 * 获取一个view的tag，是Object类型的，需要自己后处理
	 * 
	 * @param resId
	 * @return
	 */
	public Object getViewTag(int resId) {
		return getViewTag(findViewById(resId));
	}

	private Object getViewTag(View view) {
		return view.getTag();
	}

	/**
	 * 显示一个Dialog
	 * 
	 * @param id
	 * @return true 显示
	 */
	public final boolean showDialog(int id) {
		return showDialog(id, null, null);
	}

	/**
	 * 显示一个Dialog
	 * 
	 * @param id
	 * @param arg
	 * @return true 显示
	 */
	public final boolean showDialog(int id, Bundle arg) {
		return showDialog(id, arg, null);
	}

	/**
	 * 显示一个Dialog
	 * 
	 * @param id
	 * @param arg
	 * @param param
	 * @return true 显示
	 */
	public final boolean showDialog(int id, Bundle arg, Object param) {
		// The first call for an id asks onCreateDialog for the dialog and caches it. Later calls
		// reuse the cached dialog and skip creation, but onPrepareDialog still runs before every
		// show. If onCreateDialog returns null, nothing is cached and false is returned, so the
		// next call tries to create it again.
		boolean b = false;

		if (mManagedDialogs == null) {
			mManagedDialogs = new SparseArray<ManagedDialog>();
		}

		ManagedDialog md = mManagedDialogs.get(id);
		if (md == null) {
			md = new ManagedDialog();
			md.mDialog = createDialog(id, null, arg, param);
			if (md.mDialog == null) {
				return false;
			}
			// 缓存
			mManagedDialogs.put(id, md);
		}

		// The arguments and parameter of the latest call replace those of earlier shows.
		md.mArgs = arg;
		md.mTag = param;

		onPrepareDialog(id, md.mDialog, arg, param);
		md.mDialog.show();
		b = true;

		return b;
	}

	/**
	 * 用于当子类本身有一个dialog对象
	 * 
	 * @param id
	 * @param dialog
	 * @return true 显示
	 */
	public final boolean showDialog(int id, Dialog dialog) {
		return showDialog(id, dialog, null, null);
	}

	/**
	 * 用于当子类本身有一个dialog对象
	 * 
	 * @param id
	 * @param dialog
	 * @param arg
	 * @param param
	 * @return true 显示
	 */
	public final boolean showDialog(int id, Dialog dialog, Bundle arg, Object param) {
		boolean b = false;

		// A null dialog returns false before the cache is touched.
		if (dialog == null) {
			return b;
		}

		if (mManagedDialogs == null) {
			mManagedDialogs = new SparseArray<ManagedDialog>();
		}

		// When the id is already cached, the dialog passed in is ignored and the cached one is
		// shown; call removeDialog first to put in a different dialog object.
		ManagedDialog md = mManagedDialogs.get(id);
		if (md == null) {
			md = new ManagedDialog();
			md.mDialog = dialog;
			mManagedDialogs.put(id, md);
		}

		md.mArgs = arg;
		md.mTag = param;

		onPrepareDialog(id, md.mDialog, arg, param);
		md.mDialog.show();
		b = true;
		return b;
	}

	private Dialog createDialog(Integer id, Bundle state, Bundle args, Object tag) {
		Dialog dialog = onCreateDialog(id, args, tag);
		return (dialog == null) ? null : dialog;
	}

	/**
	 * 创建一个Dialog对象
	 * 
	 * @param id
	 * @param args
	 * @param param
	 * @return
	 */
	protected Dialog onCreateDialog(int id, Bundle args, Object param) {
		// The default returns null, which makes showDialog return false; subclasses build the
		// dialog for each id here.
		return null;
	}

	/**
	 * Runs before every show, for newly created and cached dialogs alike, with the arguments of
	 * that call.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object param) {

	}

	/**
	 * 关闭一个对话框
	 * 
	 * 注意：该方法只dismiss对话框，缓存的对话框对象会保留，
	 * 直到{@link UltimateFragment#removeDialog}的时候才会删除该对象
	 * 
	 * @param id
	 */
	public final void dismissDialog(int id) {
		// Throws IllegalArgumentException when the id was never shown or was removed by
		// removeDialog. removeDialog and dismissPopup, by contrast, ignore unknown ids.
		if (mManagedDialogs == null) {
			throw missingDialog(id);
		}

		// 如果已经清空缓存了，抛出错误
		ManagedDialog md = mManagedDialogs.get(id);
		if (md == null) {
			throw missingDialog(id);
		}
		// 退出对话框
		md.mDialog.dismiss();
	}

	private IllegalArgumentException missingDialog(int id) {
		return new IllegalArgumentException("no dialog with id " + id + " was ever "
				+ "shown via Activity#showDialog");
	}

	/**
	 * 清空缓存
	 * 
	 * @param id
	 */
	public final void removeDialog(int id) {
		if (mManagedDialogs != null) {
			final ManagedDialog md = mManagedDialogs.get(id);
			if (md != null) {
				// Dismisses before removing, so a dialog that is still showing is not left on
				// screen without a cache entry.
				md.mDialog.dismiss();
				mManagedDialogs.remove(id);
			}
		}
	}

	/**
	 * 获取缓存的dialog对象,慎重使用
	 * 
	 * @param id
	 * @return
	 */
	public final Dialog findDialog(int id) {
		if (mManagedDialogs != null) {
			final ManagedDialog md = mManagedDialogs.get(id);
			return md != null ? md.mDialog : null;
		}
		return null;
	}

	/**
	 * A cache entry that pairs a dialog with the arguments and parameter of its latest show.
	 */
	private static class ManagedDialog {
		Dialog mDialog;
		Bundle mArgs;
		Object mTag;
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param id
	 * @return true 显示
	 */
	public final boolean showPopupWindow(int id) {
		return showPopupWindow(id, null, null);
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param id
	 * @param arg
	 * @return true 显示
	 */
	public final boolean showPopupWindow(int id, Bundle arg) {
		return showPopupWindow(id, arg, null);
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param id
	 * @param arg
	 * @param param
	 * @return true 显示
	 */
	public final boolean showPopupWindow(int id, Bundle arg, Object param) {
		// Works like showDialog: the popup is created through onCreatePopup once per id, cached,
		// and given the latest arguments. No show method is called on the PopupWindow here; the
		// method returns true after onPreparePopup runs.
		boolean b = false;

		if (mManagedPopups == null) {
			mManagedPopups = new SparseArray<ManagedPopupWindow>();
		}

		ManagedPopupWindow mp = mManagedPopups.get(id);
		if (mp == null) {
			mp = new ManagedPopupWindow();
			mp.mPopupWindow = createPopupWindow(id, null, arg, param);
			if (mp.mPopupWindow == null) {
				return false;
			}
			// 缓存
			mManagedPopups.put(id, mp);
		}

		mp.mArgs = arg;
		mp.mTag = param;
		onPreparePopup(id, mp.mPopupWindow, arg, param);
		b = true;

		return b;
	}

	private PopupWindow createPopupWindow(Integer id, Bundle state, Bundle args, Object tag) {
		PopupWindow dialog = onCreatePopup(id, args, tag);
		return (dialog == null) ? null : dialog;
	}

	/**
	 * 创建一个PopupWindow对象
	 * 
	 * @param id
	 * @param args
	 * @param param
	 * @return
	 */
	protected PopupWindow onCreatePopup(int id, Bundle args, Object param) {
		return null;
	}

	/**
	 * Runs on every showPopupWindow call, for new and cached popups alike, with that call's
	 * arguments.
	 */
	protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object param) {
	}

	/**
	 * 关闭PopupWindow
	 * 
	 * 注意：该方法只dismiss，缓存的pop对象会保留，直到{@link UltimateFragment#removePopup}
	 * 的时候才会删除该对象
	 * 
	 * @param id
	 */
	public final void dismissPopup(int id) {
		// Unlike dismissDialog, an unknown id is only logged at debug level and never throws.
		if (mManagedPopups != null) {
			final ManagedPopupWindow mp = mManagedPopups.get(id);
			if (mp != null) {
				mp.mPopupWindow.dismiss();
			} else
				UltimateLogger.d("no popupwindow with id " + id + " was ever "
						+ "shown via Activity#showPopupWindow");
		} else
			UltimateLogger.d("no popupwindow with id " + id + " was ever "
					+ "shown via Activity#showPopupWindow");
	}

	/**
	 * 清空缓存
	 * 
	 * @param id
	 */
	public final void removePopup(int id) {
		if (mManagedPopups != null) {
			final ManagedPopupWindow md = mManagedPopups.get(id);
			if (md != null) {
				md.mPopupWindow.dismiss();
				mManagedPopups.remove(id);
			}
		}
	}

	/**
	 * 获取缓存的PopupWindow对象,慎重使用
	 * 
	 * @param id
	 * @return
	 */
	public final PopupWindow findPopup(int id) {
		if (mManagedPopups != null) {
			final ManagedPopupWindow md = mManagedPopups.get(id);
			return md != null ? md.mPopupWindow : null;
		}
		return null;
	}

	private static class ManagedPopupWindow {
		PopupWindow mPopupWindow;
		Bundle mArgs;
		Object mTag;
	}

	/**
	 * 获取标签对应的Fragment
	 * 
	 * @param tag
	 * @return
	 */
	public Fragment findFragmentByTag(String tag) {
		// Uses the activity's manager, not this fragment's own or child manager, and returns null
		// while detached.
		FragmentManager fm = getSupportFragmentManager();

		return fm == null ? null : fm.findFragmentByTag(tag);
	}

	/**
	 * 获取id对应的布局
	 * 
	 * @param containerViewId （注意布局中id需要唯一，当本fragment聚集了子fragment的时候，请保证该id与子fragment的id不相同）
	 * @return Fragment
	 */
	public Fragment findFragmentById(int containerViewId) {

		FragmentManager manager = getSupportFragmentManager();
		return manager == null ? null : getSupportFragmentManager().findFragmentById(containerViewId);
	}

	/**
	 * 获取子Fragment
	 * 
	 * @param containerViewId
	 * @return
	 */
	public Fragment findChildFragmentById(int containerViewId) {
		// Searches only fragments added through getChildFragmentManager, such as those placed by
		// replaceChildFragment.
		return getChildFragmentManager().findFragmentById(containerViewId);
	}

	/**
	 * 获取子Fragment
	 * 
	 * @param tag
	 * @return
	 */
	public Fragment findChildFragmentByTag(String tag) {
		return getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * 获取FragmentManager
	 * 
	 * @return
	 */
	public FragmentManager getSupportFragmentManager() {
		// Returns null when the fragment is not added or the activity is gone or finishing. The
		// private replaceFragment returns early on that null.
		return isFragAttach() ? getActivity().getSupportFragmentManager() : null;
	}

	/**
	 * 获取当前被显示的子Fragment（仅限子Fragment）
	 * 
	 * @return Fragment
	 */
	public Fragment getCurrentChildFragment() {
		// Returns the first child, in the manager's list order, that is visible, has its
		// user-visible hint set and is resumed. Returns null when none matches or there are no
		// children.
		List<Fragment> childFrgs = getChildFragmentManager().getFragments();
		if (!UltimateUtils.isListEmpty(childFrgs)) {

			for (Fragment f : childFrgs)
				if (f.isVisible() && f.getUserVisibleHint() && f.isResumed())
					return f;
		}
		return null;
	}

	/**
	 * 无传值式无参fragment界面跳转
	 * 
	 * @param frg
	 * @param isAddBack
	 */
	public void replaceFragment(Class<? extends Fragment> frg, boolean isAddBack) {
		try {
			// The class needs an accessible no-argument constructor. If newInstance fails with
			// either caught exception, the stack trace is printed and no transaction happens.
			replaceFragmentTransfer(getSupportFragmentManager(), frg.newInstance(), android.R.id.content, isAddBack);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 无传值式有参fragment界面跳转
	 * 
	 * @param fragment
	 * @param isAddBack
	 */
	public void replaceFragment(Fragment fragment, boolean isAddBack) {
		// Uses the activity manager and android.R.id.content, the activity's own content frame.
		replaceFragmentTransfer(getSupportFragmentManager(), fragment, android.R.id.content, isAddBack);
	}

	/**
	 * 无传值式有参fragment界面跳转<br>
	 * 当fragment中还有子fragment的时候，慎用containerViewId为{@link android.R.id#content}
	 * 
	 * @param fragment
	 * @param containerViewId
	 *            （被填充的布局id）
	 * @param isAddBack（加入回退栈）
	 */
	public void replaceFragment(Fragment fragment, int containerViewId, boolean isAddBack) {
		replaceFragmentTransfer(getSupportFragmentManager(), fragment, containerViewId, isAddBack);
	}

	/**
	 * 无参传值Fragment跳转,加入回退栈时以类名作为backStack的名字
	 * 
	 * @param fragment
	 * @param containerViewId
	 * @param isAddBack
	 */
	public void replaceChildFragment(Fragment fragment, int containerViewId, boolean isAddBack) {
		// Goes through the child manager, so the page hidden is the currently visible child rather
		// than this fragment.
		replaceFragmentTransfer(getChildFragmentManager(), fragment, containerViewId, isAddBack);
	}

	/**
	 * 无参传值Fragment跳转,加入回退栈时以类名作为backStack的名字
	 * 
	 * @param clazz
	 * @param containerViewId
	 * @param isAddBack
	 */
	public void replaceChildFragment(Class<? extends Fragment> clazz, int containerViewId, boolean isAddBack) {
		try {
			replaceChildFragment(clazz.newInstance(), containerViewId, isAddBack);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调式fragment界面跳转，该方法会加入回退栈
	 * 
	 * @param fragment
	 * @param requestCode
	 */
	public void startFragmentForResult(Fragment fragment, int requestCode) {
		startFragmentForResult(fragment, this, requestCode);
	}

	/**
	 * 回调式fragment界面跳转，该方法会加入回退栈
	 * 
	 * @param fragment
	 * @param targetFrg
	 *            (目标Fragment，需实现onActivityResult方法，为空时使用当前Fragment)
	 * @param requestCode
	 */
	public void startFragmentForResult(Fragment fragment, Fragment targetFrg, int requestCode) {
		// The new fragment always goes onto the back stack in android.R.id.content. A target in
		// the same manager is stored as the usual target fragment. Otherwise setTargetFragment
		// gets null with the request code, and the target is written straight into a new
		// UltimateFragment's mTargetFragment. This calls the private replaceFragment directly, not
		// replaceFragmentTransfer, so it does not loop back.
		Fragment target = targetFrg == null ? this : targetFrg;
		// The support library refuses a target of another FragmentManager (e.g. a ViewPager page): such a target is handed over directly.
		boolean sameManager = target.getFragmentManager() == getSupportFragmentManager();
		fragment.setTargetFragment(sameManager ? target : null, requestCode);
		if (!sameManager && fragment instanceof UltimateFragment) ((UltimateFragment) fragment).mTargetFragment = target;
		replaceFragment(getSupportFragmentManager(), fragment, android.R.id.content, true);
	}

	/**
	 * 如果当前有目标Fragment，则以回调方式跳转，否则直接跳转
	 * 
	 * @param fm
	 * @param fragment
	 * @param containerViewId
	 * @param isAddBack
	 */
	private void replaceFragmentTransfer(FragmentManager fm, Fragment fragment, int containerViewId, boolean isAddBack) {
		// 如果有目标frg
		if (mTargetFragment != null) {
			// While this fragment has a target, each navigation from it becomes a result start for
			// that same target with this fragment's request code. In that case fm, containerViewId
			// and isAddBack are ignored, and the new page goes onto the activity back stack in
			// android.R.id.content.
			startFragmentForResult(fragment, mTargetFragment, getTargetRequestCode());
		} else {
			replaceFragment(fm, fragment, containerViewId, isAddBack);
		}
	}

	/**
	 * Returns without doing anything when the activity is gone or finishing, the fragment is null
	 * or the manager is null. Otherwise it hides the keyboard, then adds, hides and shows in one
	 * transaction.
	 */
	private void replaceFragment(FragmentManager fm, Fragment fragment, int containerViewId, boolean isAddBack) {
		// 这个界面被移除了,便不执行下一步操作
		if (isActHasRemoved() || fragment == null || fm == null)
			return;

		hideInput();

		FragmentTransaction transaction = fm.beginTransaction();

		// Fragments are tagged by simple class name, so each manager tracks at most one instance
		// per class. If an instance with that tag exists, it is shown instead of the new object
		// and no back stack entry is added.
		String tag = fragment.getClass().getSimpleName();
		Fragment tagFrg = fm.findFragmentByTag(tag);
		boolean hasTagFrg = tagFrg != null;

		// 如果当前的界面不在返回栈中，加入返回栈中以便管理
		if (!hasTagFrg && isAddBack)
			transaction.addToBackStack(tag);

		// 子界面有就显示子界面
		Fragment showFragment = hasTagFrg ? tagFrg : fragment;
		// 当被添加的fm为childmanager便代表是子界面操作
		final boolean isChildTransfer = fm == this.getChildFragmentManager();
		// 先以父Fragment为主，除非被添加的fm为ChildManager才对子fragment作处理
		Fragment hidFragment = this.getParentFragment();
		// A child transaction hides the visible child, which is null when none is shown. Otherwise
		// the parent fragment is hidden if there is one, and this fragment if not.
		hidFragment = isChildTransfer ? this.getCurrentChildFragment() : (hidFragment == null ? this : hidFragment);

		if (!showFragment.isAdded() && !hasTagFrg) {
			// fragment还没添加到容器中的时候，如果界面id相同，则会覆盖在原有的fragment上面
			transaction.add(containerViewId, showFragment, tag);
		}

		// The hidden page is recorded on the new fragment, even when an existing tagged instance
		// is shown instead, so that its popBackStack can call onReshow on the page it covered.
		if (hidFragment != null) {
			// 隐藏父界面或当前显示的子界面
			transaction.hide(hidFragment);

			/* 当被填充的fragment是UltimateFragment时，对其对象作操作 */
			if (fragment instanceof UltimateFragment) {
				((UltimateFragment) fragment).setTransferFragment(hidFragment);
			}
		}

		// 最后显示
		transaction.show(showFragment);
		// commitAllowingStateLoss does not throw after the activity has saved its state, but a
		// transaction committed at that point can be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * activity是否被关闭,或被杀掉，当处理数据完成的时候要做fragment操作时需先判断该方法，避免出现异常
	 * 
	 * @return true表示被销毁
	 * @return 当在异步线程中更新界面时如果返回true,则直接抛弃该操作
	 */
	public boolean isActHasRemoved() {
		return (getActivity() == null || getActivity().isFinishing());
	}

	/**
	 * 判断Fragment是否与activity关联着，true为已关联
	 * 
	 * 该方法如果返回false,则代表Fragment未被添加或{@link UltimateFragment#isActHasRemoved()}为true,应避免进行fragment操作
	 * 
	 * @return
	 */
	public boolean isFragAttach() {
		return isAdded() && !isActHasRemoved();
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param resultCode
	 */
	public void setResult(int resultCode) {
		// getTargetRequestCode returns the code stored by setTargetFragment in
		// startFragmentForResult, and 0 when none was set.
		setResult(getTargetRequestCode(), resultCode, null, null, 0);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param resultCode
	 */
	public void setResult(int resultCode, Intent data) {
		setResult(getTargetRequestCode(), resultCode, data, null, 0);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param resultCode
	 */
	public void setResult(int requestCode, int resultCode, Intent data) {
		setResult(requestCode, resultCode, data, null, 0);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param resultCode
	 * @param backStackName
	 * @param flag
	 */
	public void setResult(int resultCode, String backStackName, int flag) {
		setResult(resultCode, null, backStackName, flag);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param resultCode
	 */
	public void setResult(int resultCode, Intent data, String backStackName, int flag) {
		setResult(getTargetRequestCode(), resultCode, data, backStackName, flag);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param backStackName
	 * @param flag
	 */
	public void setResult(int requestCode, int resultCode, Intent data, String backStackName, int flag) {
		// The target's onActivityResult is called synchronously before the pop, so the target
		// receives the result while this page is still on the back stack. With no target, only the
		// pop happens.
		if (mTargetFragment != null)
			mTargetFragment.onActivityResult(requestCode, resultCode, data);

		popBackStack(backStackName, flag);
	}

	/**
	 * 用于给使用{@link UltimateFragment#startFragmentForResult(Fragment, int))
	 * } 界面跳转界面回调时使用,并且传递至栈中第一个Fragment进行回调
	 * 
	 * @param resultCode
	 * @param data
	 */
	public void setResultToTop(int resultCode, Intent data) {
		setResult(getTargetRequestCode(), resultCode, data, null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * 栈方式退出一个fragment
	 */
	public void popBackStack() {
		popBackStack(null, 0);
	}

	/**
	 * 返回到栈中第一个Fragment.
	 */
	public void popBackToTop() {
		popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * 栈方式退出一个fragment
	 * 
	 * @param backStackName
	 * @param flag
	 */
	public void popBackStack(String backStackName, int flag) {
		// Uses the manager this fragment belongs to, so a child fragment pops its parent's child
		// stack. FragmentManager.popBackStack is asynchronous, so reportParentReshow runs right
		// after the request, not after the pop has finished.
		hideInput();

		FragmentManager fm = getFragmentManager();
		fm.popBackStack(backStackName, flag);

		reportParentReshow();
	}

	/**
	 * 如果父界面中有重写{@link UltimateFragment#onReshow}, 该方法会被反馈调用
	 */
	private void reportParentReshow() {
		// Only pages opened through replaceFragment carry mTransferFrag. It must be an
		// UltimateFragment for its onReshow, and then its visible child's onReshow, to be called.
		if (mTransferFrag instanceof UltimateFragment) {
			UltimateFragment uf = (UltimateFragment) mTransferFrag;
			uf.onReshow();
			// 子界面能再次被显示出来
			Fragment f = uf.getCurrentChildFragment();
			if (f instanceof UltimateFragment) {
				((UltimateFragment) f).onReshow();
			}
		}
	}

	/**
	 * 给activity传递错误码
	 * 
	 * @param result
	 * @param intent
	 */
	public void setActivityResult(int result, Intent intent) {
		// Sets the result on the host activity and finishes it, which ends every fragment in that
		// activity, not just this one.
		Activity act = getActivity();
		act.setResult(result, intent);
		finish();
	}

	/**
	 * 隐藏输入法
	 */
	public void hideInput() {
		// Does nothing while detached. InputHelper receives the activity's focused view, which is
		// null when nothing has focus.
		if (isFragAttach())
			InputHelper.hideInput(getActivity().getCurrentFocus());
	}

	/**
	 * 结束该activity
	 */
	public void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 当需要刷新在其之上被覆盖显示的fragment的时候会调用
	 * 继承UltimateFragment的时候有效<br>
	 * 
	 * <br>
	 * 如果当前activity的界面栈超过两个，此时在第二位的fragment被通过{@link UltimateFragment#setResult}被删除移除界面的话，
	 * 如果第一位的fragment有重写该方法，则会在其刚显示出来时作操作。
	 */
	public void onReshow() {
	}

	/**
	 * 不适合页面上View的创建与绑定，因为有些控件的创建是需要先进行操作完成后才会实例化的，如TextView的大小获取 ；适用于activity初始化获数据
	 * 
	 * @param savedInstanceState
	 */
	public abstract void initEvent(Bundle savedInstanceState);

	/**
	 * 初始化View控件
	 */
	public abstract void initView();

	/**
	 * 设置被操作的界面,父界面
	 * 
	 * @param tempFrag
	 */
	void setTransferFragment(Fragment tempFrag) {
		// Set by the private replaceFragment on the incoming fragment and read by
		// reportParentReshow.
		mTransferFrag = tempFrag;
	}

	/**
	 * 获取控件,该方法会缓存view<br>
	 * 
	 * <b>所以当移除掉这个view,该方法会返回一个未被移除掉的view,请使用{@link #removeView(int) }并且在移除后不可再使用该id获取该view</b>
	 * 
	 * @param viewId
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int viewId) {

		// Caches each lookup by id so later calls skip the tree search. A miss stores null, which
		// the next call treats as a miss and searches again. A cached view is still returned after
		// it leaves the tree by any route other than removeView. The cast to T is unchecked, so
		// asking for the wrong type throws ClassCastException at the caller.
		View view = mViews.get(viewId);

		if (view == null) {
			view = mRoot.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 移除控件，该方法会清除掉映射对象,以下两个方法二选一使用
	 * 
	 * @param viewId
	 * */
	public void removeView(int viewId) {
		removeView(findViewById(viewId));
	}

	/**
	 * 移除控件,该方法会清除掉映射对象,以下两个方法二选一使用
	 * 
	 * @param view
	 */
	public void removeView(View view) {
		if (view != null) {
			// Clears the cache entry under the view's own id before detaching it.
			// ViewGroup.removeView on mRoot affects only direct children of the root.
			if (mViews.get(view.getId()) != null) {
				mViews.remove(view.getId());
			}
			mRoot.removeView(view);
		}
	}

	/**
	 * 无传值式activity界面跳转
	 * 
	 * @param targetClass
	 * @param isFinished
	 */
	public void startActivity(Class<?> targetClass, boolean isFinished) {
		// Does nothing while detached. When isFinished is true, the whole host activity finishes
		// right after the start request.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), targetClass);
			startActivity(intent);
			if (isFinished)
				finish();
		}
	}

	/**
	 * 有传值式activity界面跳转
	 * 
	 * @param targetClass
	 * @param extra
	 * @param param
	 * @param isFinished
	 */
	public void startActivity(Class<?> targetClass, String[] extra, Object[] param, boolean isFinished) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), targetClass);
			// Extras use the prefix-typed keys of setBundleArgument, so mismatched key and value
			// counts throw before anything starts.
			intent.putExtras(setBundleArgument(extra, param));
			startActivity(intent);
			if (isFinished)
				finish();
		}
	}

	/**
	 * 传值式activity回调跳转
	 * 
	 * @param targetClass
	 * @param extra
	 * @param param
	 * @param requestCode
	 */
	public void startActivityForResult(Class<?> targetClass, String[] extra, Object[] param, int requestCode) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), targetClass);
			intent.putExtras(setBundleArgument(extra, param));
			// When nested, the request goes through the parent fragment, so the result arrives at
			// the parent's onActivityResult, which passes it to the child in R.id.content below.
			if (getParentFragment() != null)
				getParentFragment().startActivityForResult(intent, requestCode);
			else
				startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the default handling, the result goes to the child in this library's R.id.content
		// frame when the child manager holds any fragments. Children in other containers do not
		// receive it.
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> cFragment = getChildFragmentManager().getFragments();
		/* 子界面的处理 */
		if (!UltimateUtils.isListEmpty(cFragment)) {
			Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.content);
			if (childFragment != null) {
				childFragment.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/* 传值（如果需要传值，请先使用以下方法） setArgument 再使用 getArgument获取 */

	/**
	 * 传递参数<br>
	 * 注意：有些参数名已被基类使用，请不要使用以下内容<br>
	 * {@link #IS_FINISH}、{@link #FLEX_TITLE}<br>
	 * 
	 * @param bundle
	 */
	public UltimateFragment setArgument(Bundle bundle) {
		// Replaces the arguments and returns this so calls can be chained.
		super.setArguments(bundle);
		return this;
	}

	/**
	 * 传递参数,该方法会替换原有的arguments参数<br>
	 * 注意：有些参数名已被基类使用，请不要使用以下内容<br>
	 * {@link #IS_FINISH}、{@link #FLEX_TITLE}<br>
	 * 
	 * @param key
	 *            参数的键，首字母决定类型
	 *            {b:布尔型,}{s:字符串型,}{i:整形,}{l:long,}{d:double,}{L:
	 *            ArrayList,}{B:bundle,}
	 * @param value
	 *            变量值
	 */
	public UltimateFragment setArgument(String[] key, Object[] value) {
		Bundle bundle = setBundleArgument(key, value);
		setArguments(bundle);
		return this;
	}

	/**
	 * 传递参数，该方法是用在拓展的时候使用，不会重置原有arguments的参数<br>
	 * 注意：有些参数名已被基类使用，请不要使用以下内容<br>
	 * {@link #IS_FINISH}、{@link #FLEX_TITLE}<br>
	 * 
	 * @param bundle
	 */
	public UltimateFragment appendArguments(Bundle bundle) {
		// A null bundle is ignored. With no arguments yet, a copy is installed; otherwise the
		// entries are merged into the existing bundle, and equal keys take the new values.
		if (bundle != null) {
			Bundle args = this.getArguments();
			if (args == null) {
				Bundle b = new Bundle();
				b.putAll(bundle);
				setArgument(b);
			} else
				args.putAll(bundle);
		}
		return this;
	}

	/**
	 * 传递参数，该方法是用在拓展的时候使用，不会重置原有arguments的参数,如果有同名的参数，则会覆盖以前的参数<br>
	 * 注意：有些参数名已被基类使用，请不要使用以下内容<br>
	 * {@link #IS_FINISH}、{@link #FLEX_TITLE}<br>
	 * 
	 * @param key
	 *            参数的键，首字母决定类型
	 *            {b:布尔型,}{s:字符串型,}{i:整形,}{l:long,}{d:double,}{L:
	 *            ArrayList,}{B:bundle,}
	 * @param value
	 *            变量值
	 */
	public UltimateFragment appendArgument(String[] key, Object[] value) {
		Bundle bundle = setBundleArgument(key, value);
		this.appendArguments(bundle);
		return this;
	}

	/**
	 * 传递参数
	 * 
	 * @param key
	 *            参数的键，首字母决定类型
	 * @param value
	 *            变量值
	 */
	public Bundle setBundleArgument(String[] key, Object[] value) {
		// Value types come from the first character of each key: b boolean, s string, i int, l
		// long, d double, L string list, and B a bundle whose entries are merged while its key is
		// not stored. Any other key stores Serializable values and drops the rest. Numbers are
		// parsed from String.valueOf, so key i_count with value "5" stores int 5, and a value that
		// does not parse throws NumberFormatException.
		Bundle bundle = new Bundle();
		// Null arrays give an empty bundle rather than an error.
		if (key == null || value == null)
			return bundle;
		if (key.length != value.length)
			throw new IllegalArgumentException("must be equal to the length");
		for (int i = 0; i < key.length; i++) {
			switch (key[i].charAt(0)) {
			case 'b':
				// Boolean.valueOf is true only for the text true in any case, so null or any other
				// value stores false.
				bundle.putBoolean(key[i], Boolean.valueOf(String.valueOf(value[i])));
				break;
			case 's':
				bundle.putString(key[i], UltimateUtils.getString(value[i]));
				break;
			case 'i':
				bundle.putInt(key[i], Integer.valueOf(String.valueOf(value[i])));
				break;
			case 'l':
				bundle.putLong(key[i], Long.valueOf(String.valueOf(value[i])));
				break;
			case 'd':
				bundle.putDouble(key[i], Double.valueOf(String.valueOf(value[i])));
				break;
			case 'L':
				// The value must be an ArrayList, or the cast throws ClassCastException; its
				// elements are not checked.
				bundle.putStringArrayList(key[i], (ArrayList<String>) value[i]);
				break;
			case 'B':
				// The key only selects this branch. The bundle's own keys land at the top level
				// and overwrite equal keys already added.
				bundle.putAll((Bundle) value[i]);
				break;
			default:
				if (value[i] instanceof Serializable)
					bundle.putSerializable(key[i], (Serializable) value[i]);
				break;
			}

		}
		return bundle;
	}

	/**
	 * 该方法如设定的字符串参数获取为空，将替换空字符串
	 * 
	 * @param keys
	 * @return Map
	 */
	public Map<String, Object> getArgument(String... keys) {
		// Missing arguments act as an empty bundle, so every key gets its default value.
		Bundle bundle = this.getArguments();
		if (bundle == null)
			bundle = new Bundle();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			// Uses the same prefixes: b defaults to false, s to an empty string for missing or
			// empty text, and i, l and d to zero. Any other prefix, including L and B, returns the
			// raw stored value or null. Each key must be non-empty, because charAt(0) is read.
			switch (key.charAt(0)) {
			case 'b':
				map.put(key, bundle.getBoolean(key, false));
				break;
			case 's':
				String s = bundle.getString(key);
				if (isEmpty(s))
					s = "";
				map.put(key, s);
				break;
			case 'i':
				map.put(key, bundle.getInt(key, 0));
				break;
			case 'l':
				map.put(key, bundle.getLong(key, 0));
				break;
			case 'd':
				map.put(key, bundle.getDouble(key, 0));
				break;
			default:
				map.put(key, bundle.get(key));
				break;
			}
		}
		return map;
	}

	/* MessageHandler */

	/**
	 * @param v
	 * @param text
	 *            需要更新的数据
	 * @param tag
	 *            标签
	 * @param what
	 *            标识
	 */
	public void sendMessage(View v, Object text, Object tag, int what) {
		sendMessage(v, text, tag, what, null);
	}

	/**
	 * @param v
	 * @param text
	 *            需要更新的数据
	 * @param tag
	 *            标签
	 * @param what
	 *            标识
	 * @param listener
	 *            调用更新界面的回调接口
	 * @param extra
	 *            扩展数据
	 */
	public void sendMessage(View v, Object text, Object tag, int what,
			MessageHandler.MessageInfo.OnMessageListener listener, Object... extra) {
		sendMessage(v, text, tag, what, listener, 0, extra);
	}

	/**
	 * @param v
	 * @param text
	 *            需要更新的数据
	 * @param tag
	 *            标签
	 * @param what
	 *            标识
	 * @param listener
	 *            调用更新接口
	 * @param flag
	 *            传递的flag
	 * @param extra
	 *            扩展数据
	 */
	public void sendMessage(View v, Object text, Object tag, int what,
			MessageHandler.MessageInfo.OnMessageListener listener, int flag, Object... extra) {
		// Wraps the view, data, callback, flag and extras into a MessageInfo and hands it to
		// MessageHandler, with what as the message code.
		MessageHandler.MessageInfo msgInfo = MessageHandler.MessageInfo.getMessageInfo(v, text, tag, listener, flag,
				extra);
		MessageHandler.sendMessage(msgInfo, what);
	}

	/**
	 * 在特定的延时之后处理
	 * 
	 * @param runnable
	 * @param delayed
	 */
	public void postDelay(Runnable runnable, int delayed) {
		MessageHandler.postDelay(runnable, delayed);
	}

	/**
	 * 取消对runnable的回调
	 * 
	 * @param runnable
	 */
	public void removeCallback(Runnable runnable) {
		MessageHandler.removeCallback(runnable);
	}

	/**
	 * 读取sharePreference
	 * 
	 * @param fileName
	 * @param name
	 * @return
	 */
	public Map<String, Object> getPreference(String fileName, String... name) {
		return UltimatePreferenceHelper.get(fileName, name);
	}

	/**
	 * 保存到sharePreference
	 * 
	 * @param fileName
	 *            文件名
	 * @param name
	 *            字段名
	 * @param object
	 *            字段值
	 */
	public void editPreference(String fileName, String[] name, Object[] object) {
		UltimatePreferenceHelper.editPreference(fileName, name, object);
	}

	/**
	 * sharePreference的编辑器
	 * 
	 * @param fileName
	 * @return Editor
	 */
	public SharedPreferences.Editor getPreferenceEditor(String fileName) {
		return UltimatePreferenceHelper.getEditor(fileName);
	}

	/* 线程池 */
	public Future<?> run(final int flag, final Object... paramaters) {
		// Builds a two-thread pool on first use, and onBackground runs on a pool thread, so UI
		// updates from it go through runOnUiThread. The returned value is always null. The pool
		// stays non-null after shutdownAll, so it is not rebuilt and the executor rejects later
		// tasks.
		buildThreadPool(2);
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				onBackground(flag, paramaters);
			}
		});
		return null;
	}

	/**
	 * 创建线程池
	 * 
	 * @param poolSize
	 */
	public void buildThreadPool(int poolSize) {
		// Only the first call creates a pool, so a later size, including the 2 used by run, has no
		// effect once a pool exists.
		if (mThreadPool == null)
			mThreadPool = Executors.newFixedThreadPool(poolSize);
	}

	/**
	 * 后台执行
	 * 
	 * @param flag
	 * @param obj
	 */
	public void onBackground(int flag, Object... obj) {
		// override
	}

	/**
	 * 关闭所有任务
	 */
	public void shutdownAll() {
		// shutdownNow interrupts running tasks and discards queued ones, so onBackground code has
		// to react to interruption to stop early.
		if (mThreadPool != null && !mThreadPool.isShutdown())
			mThreadPool.shutdownNow();
	}

	/**
	 * 线程池是否关闭了，true关闭
	 * 
	 * @return boolean
	 */
	public boolean isThreadPoolShutdown() {
		return (mThreadPool == null || mThreadPool.isShutdown());
	}

	/**
	 * 
	 * 将一个{@link Runnable}丢入fragment所属的{@link Activity}的主线程操作ui
	 * 
	 * @param action
	 * @see Activity#runOnUiThread(Runnable)
	 * 
	 */
	public void runOnUiThread(Runnable action) {
		// The action is dropped silently when the fragment is detached or the activity is
		// finishing.
		if (isFragAttach()) {
			getActivity().runOnUiThread(action);
		}
	}

	/**
	 * 对{@link KeyEvent#KEYCODE_BACK} for {@link KeyEvent#ACTION_DOWN}
	 * 的处理：通知父界面重新显示，并返回false<br>
	 * 如果你确实需要重写该方法，并处理按键，可在开头部分调用
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean true为本方法拦截处理此次请求
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fragment has no key callback, so this runs only when the host activity forwards key
		// events. On a back press it calls onReshow on the covered page, and it returns false for
		// every key so the default back handling still runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				reportParentReshow();
			}
			return false;
		}
		return false;
	}

	/**
	 * 取到应用名字
	 * 
	 * @return
	 */
	public String getApplicationName() {
		// Reads the label through the package manager, using the activity's own package name.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getActivity().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 获取全局变量
	 * 
	 * @return
	 */
	public final Context getApplicationContext() {
		// The fragment must be attached, since the activity is used without a null check.
		return getActivity().getApplicationContext();
	}

	/**
	 * 将view添加到当前activity的window上，该view在Fragment销毁时会被删除
	 * 
	 * @param view
	 * @param layoutParams
	 */
	public final void addViewToWindow(View view, WindowManager.LayoutParams layoutParams) {
		// Uses the activity's window manager with flag 0, so onDestroy removes the view.
		addWindowViewInner(getWindowManager(), view, layoutParams, 0);
	}

	/**
	 * 将view添加到应用的window上
	 * 
	 * 注意：如果layoutParams的type不是应用窗口类型，则会判断有没有开启app的窗口权限， <br>
	 * 并跳转
	 * 
	 * {@link Settings#ACTION_MANAGE_OVERLAY_PERMISSION}
	 * 
	 * <br>
	 * 
	 * 如果部分的API没有此动作，请手动处理
	 * 
	 * @param view
	 * @param layoutParams
	 * @param flag
	 *            该view在Fragment销毁时是否被删除， 0 代表当Fragment销毁时，该view会被删除
	 */
	public final void addViewToAppWindow(View view, WindowManager.LayoutParams layoutParams, int flag) {
		// Uses the application window manager. Flag 0 marks the view for removal in onDestroy; any
		// other flag leaves it on screen after this fragment is destroyed.
		addWindowViewInner(getAppWindowManager(), view, layoutParams, flag);
	}

	private void addWindowViewInner(WindowManager wm, View view, WindowManager.LayoutParams layoutParams, int flag) {
		if (mWindowViews == null) {
			mWindowViews = new SparseArray<View>();
		}

		// Every window type other than these two is checked below for the overlay permission.
		int type = layoutParams.type;
		// 应用自身的窗口类型不需要悬浮窗权限
		boolean isWindow = type == WindowManager.LayoutParams.TYPE_APPLICATION
				|| type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;

		// The permission is checked before the view is added: when it is missing on API 23 and
		// above, the settings screen is opened and the view is neither added nor kept.
		if (!isWindow) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {

				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getActivity().getPackageName()));
				// The result arrives in onActivityResult with
				// UltimateService.REQUEST_OVERLAY_PERMISSION, and the view has not been added, so
				// the caller has to add it again once permission is granted.
				startActivityForResult(intent, UltimateService.REQUEST_OVERLAY_PERMISSION);
				return;
			}
		}

		wm.addView(view, layoutParams);

		// Views are keyed by flag, so a second view added with the same flag replaces the stored
		// one and only the newest is tracked.
		mWindowViews.put(flag, view);

	}

	/**
	 * get window mananger
	 * 
	 * @return {@link WindowManager}
	 */
	public final WindowManager getWindowManager() {
		return getActivity().getWindowManager();
	}

	/**
	 * get app window mananger
	 * 
	 * @return {@link WindowManager}
	 */
	public final WindowManager getAppWindowManager() {
		// Built from the application context, so this manager is not tied to this activity's
		// window.
		return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public String getSessId() {
		// Reads s_sess_id from the app_info preference file through UltimatePreferenceHelper and
		// converts the value with toString.
		return getPreference("app_info", new String[] { "s_sess_id" }).get("s_sess_id").toString();
	}

	public void startMainEntryAct() {
		// Does nothing unless UltimateOptions.entryActClass is set. It clears every value in
		// app_info, including the s_sess_id read by getSessId, finishes all activities tracked by
		// AppManager, and then starts the entry activity from this fragment's activity.
		if (UltimateOptions.entryActClass != null) {
			getPreferenceEditor("app_info").clear().commit();
			AppManager.getAppManager().finishAllActivityAndExit();
			Intent intent = new Intent(getActivity(), UltimateOptions.entryActClass);
			startActivity(intent);
		}
	}

	public void startSingleAct() {
		if (UltimateOptions.singleFragClass != null) {
			// Neither key starts with a recognised prefix letter, so setBundleArgument stores both
			// values with putSerializable; the String and the Class object are both Serializable.
			startActivity(SingleActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump", UltimateOptions.singleFragClass }, false);
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears both the memory cache and the disk cache of the shared image loader.
		UltimateImageLoaderHelper.getInstance().clearMemoryCache();
		UltimateImageLoaderHelper.getInstance().clearDiskCache();
	}

	@Override
	public void onDestroy() {
		// Stops background tasks first, so onBackground work is interrupted before the dialogs,
		// popups and window views are released.
		shutdownAll();

		if (mManagedDialogs != null) {
			final int dialogs = mManagedDialogs.size();
			for (int i = 0; i < dialogs; i++) {
				final ManagedDialog md = mManagedDialogs.valueAt(i);
				// Only dialogs that are showing are dismissed. The cache is then dropped, so
				// dismissDialog throws for every id afterwards.
				if (md.mDialog.isShowing()) {
					md.mDialog.dismiss();
				}
			}
			mManagedDialogs = null;
		}

		if (mManagedPopups != null) {
			final int popups = mManagedPopups.size();
			for (int i = 0; i < popups; i++) {
				final ManagedPopupWindow md = mManagedPopups.valueAt(i);
				if (md.mPopupWindow.isShowing()) {
					md.mPopupWindow.dismiss();
				}
			}
			mManagedPopups = null;
		}

		if (mWindowViews != null) {
			final int size = mWindowViews.size();
			// Only views stored under flag 0 are removed, through the activity's window manager;
			// the map itself is not cleared.
			WindowManager wm = getWindowManager();
			for (int i = 0; i < size; i++) {
				final int key = mWindowViews.keyAt(i);
				if (key == 0) {
					wm.removeView(mWindowViews.valueAt(i));
				}
			}
		}

		super.onDestroy();

		// After super.onDestroy, the fragment is handed to the application's RefWatcher, which
		// checks whether it is still retained after destruction.
		UltimateApplication.getRefWatcher().watch(this);
	}
}

/*
 * Abstract popup-window base class. It either takes a content view or inflates one from a layout
 * id, registers itself as that view's key listener and as the window's touch interceptor and
 * dismiss listener, and then calls the subclass hooks initView and initEvent. When the context is
 * an Activity, its window is kept so setAlpha can dim the screen behind the popup; onDismiss
 * restores the alpha to 1 and then calls each listener added through addOnDismissListener.
 * Back-key and outside handling depends on whether a background drawable is set, which
 * setBackPressEnable and setOutsideTouchable switch.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimatePopupWindow extends PopupWindow implements
		View.OnTouchListener, PopupWindow.OnDismissListener, View.OnKeyListener {

	private Context mContext;

	private Object mTag;

	private int mFlag;

	/**
	 * Only assigned when the context is an Activity; it stays null otherwise, and setAlpha then
	 * does nothing.
	 */
	private Window mWindow;

	private OnPopupKeyListener onKeyListener;

	/**
	 * Created on the first addOnDismissListener call; null means no extra listeners were added.
	 */
	private List<PopupWindow.OnDismissListener> mDismissListenerList;

	public UltimatePopupWindow(Context context) {
		this(context, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public UltimatePopupWindow(Context context, int width, int height,
                               boolean focusable) {
		this(context, 0, width, height, focusable);
	}

	public UltimatePopupWindow(Context context, int resId, int width, int height) {
		this(context, resId, width, height, true);
	}

	public UltimatePopupWindow(Context context, int resId, int width,
                               int height, boolean focusable) {
		// A resId of 0 means no layout, so init receives a null view and skips setContentView.
		this(context, resId != 0 ? LayoutInflater.from(context).inflate(resId,
				null) : null, width, height, focusable);
	}

	public UltimatePopupWindow(Context context, View v, boolean focusable) {
		this(context, v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				focusable);
	}

	public UltimatePopupWindow(Context context, View v, int width, int height,
                               boolean focusable) {
		// The size is set before init, because init and the subclass hooks it calls work on this
		// already-sized window.
		super(width, height);
		init(context, v, focusable);
	}

	/**
	 * 初始化时调用
	 * 
	 * @param context
	 *            逻辑代码所在的Activity
	 * @param v
	 *            内容布局
	 * @param focusable
	 *            是否有焦点，设为False潜软键盘无效
	 */

	protected void init(Context context, View v, boolean focusable) {
		if (context != null) {
			mContext = context;
			if (mContext instanceof Activity) {
				mWindow = ((Activity) mContext).getWindow();
			}
		} else {
			// With a null context, init stops here, so no content view, listeners, initView or
			// initEvent are set up.
			return;
		}
		if (v != null) {
			// The content view receives key events so the back key reaches onKey; it must be
			// focusable in touch mode to get them.
			v.setOnKeyListener(this);
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			setContentView(v);
		}
		setBackPressEnable(true);
		setFocusable(focusable);
		setTouchable(true);
		setTouchInterceptor(this);
		setOnDismissListener(this);
		// The subclass hooks run last, after the content view and listeners are in place, so
		// findViewById inside them can reach the content view when one was given.
		initView();
		initEvent();
	}

	/**
	 * 设置界面透明化
	 * 
	 * @param alpha
	 *            透明级别 0~1
	 */
	public void setAlpha(double alpha) {
		if (mWindow != null) {
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			// Alpha applies to the host Activity window, not to the popup; for example, 0.5 dims
			// the screen behind to half opacity until onDismiss sets it back to 1.
			lp.alpha = (float) alpha;
			mWindow.setAttributes(lp);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handle = false;
		// 处理自身事件
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			handle = true;
		}
		return handle;
	}

	/**
	 * 初始化界面显示
	 */
	protected abstract void initView();

	/**
	 * 初始化界面事件
	 */
	protected abstract void initEvent();

	public void setColorBackGroundDrawable(String color, int alpha) {
		// parseColor throws IllegalArgumentException on a string it cannot parse; the alpha uses
		// ColorDrawable's 0–255 range.
		ColorDrawable cd = new ColorDrawable(Color.parseColor(color));
		cd.setAlpha(alpha);
		setBackgroundDrawable(cd);
	}

	/**
	 * 为多个id设置点击监听
	 */
	public void setOnClick(View.OnClickListener onClick, int... ids) {

		for (int id : ids) {
			// Each id must exist in the content view, or findViewById returns null and this call
			// throws NullPointerException.
			findViewById(id).setOnClickListener(onClick);
		}
	}

	/**
	 * 查找View
	 */
	public <V extends View> V findViewById(int id) {
		// The unchecked cast means a wrong expected type fails with ClassCastException at the
		// caller's assignment.
		return (V) getContentView().findViewById(id);
	}

	@Override
	public void setOutsideTouchable(boolean touchable) {
		super.setOutsideTouchable(touchable);

		// Turning outside touch on also removes focus and the background, which switches
		// back-press handling off; passing false leaves both as they were.
		if (touchable) {
			setFocusable(false);
			setBackPressEnable(false);
		}
	}

	public void addOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (mDismissListenerList == null) {
			mDismissListenerList = new ArrayList<>();
		}

		mDismissListenerList.add(listener);
	}

	@Override
	public void onDismiss() {
		// Host opacity is restored first, then the extra listeners run in the order they were
		// added.
		setAlpha(1d);
		if (mDismissListenerList != null) {
			for (PopupWindow.OnDismissListener listener : mDismissListenerList) {
				listener.onDismiss();
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean b = false;
		if (onKeyListener != null) {
			// The custom listener sees each key first; if it returns true, the default back
			// handling below is skipped.
			b = onKeyListener.onKey(v, keyCode, event);
		}
		if (b == false) {
			// Only ACTION_DOWN of the back key dismisses, so each press dismisses once.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
			}
		}
		return b;
	}

	/**
	 * 设置Key事件监听
	 */
	public UltimatePopupWindow setOnKeyListener(OnPopupKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
		return this;
	}

	/**
	 * 设置Tag
	 */
	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * 获取Tag
	 */
	public Object getTag() {
		return mTag;
	}

	/**
	 * 设置标识
	 */
	public void setFlag(int flag) {
		mFlag = flag;
	}

	/**
	 * 获取标识
	 */
	public int getFlag() {
		return mFlag;
	}

	/**
	 * 获取上下文
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 获取窗口对象
	 */
	public Window getWindow() {
		return mWindow;
	}

	/**
	 * 获取当前资源对象
	 */
	public Resources getResources() {
		return mContext.getResources();
	}

	public interface OnPopupKeyListener {
		public boolean onKey(View v, int keyCode, KeyEvent event);
	}

	/**
	 * 设置触发键盘弹出时界面能否滑动
	 * @param needAdjust 设置为false，界面不会滑动
	 */
	public void setAdjustInputMethod(boolean needAdjust){
		if(needAdjust) {
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		else {
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	/**
	 * 设置是否响应返回键
	 */
	public void setBackPressEnable(boolean backPressEnable) {
		if(backPressEnable)
			setBackgroundDrawable(new BitmapDrawable());
		else
			setBackgroundDrawable(null);
	}

	public void showAtTop(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Places the popup so its bottom edge meets the anchor's top; for example, an anchor at
		// screen y 800 and a popup height of 300 gives y 500.
		showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-getHeight());
	}

}

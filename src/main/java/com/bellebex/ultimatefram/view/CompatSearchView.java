/*
 * Builds a search bar entirely in code. It is a horizontal row holding a rounded input box and a
 * cancel text. The box contains a search icon, an EditText and a clear icon. Text changes reach
 * onTextChanged through an UltimateTextWatcher, which shows the clear icon when there is text and
 * hides it when the text is empty. Tapping the clear icon empties the input, and tapping cancel
 * calls the registered OnCancelListener. The public setters forward to the inner EditText, the
 * cancel text or the inner box.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;

/**
 * 兼容搜索布局
 *
 */
@SuppressWarnings("unused")
public class CompatSearchView extends LinearLayout implements View.OnClickListener, UltimateTextWatcher.OnTextChangedListener {

	private TextView tvCancel;
	private EditText mEt;
	private TypefaceTextView tvClean;
	private LinearLayout mLinSearch;
	
	private OnCancelListener mCancelListener;

	public CompatSearchView(Context context) {
		this(context, null);
	}

	public CompatSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends in init(), so the child views exist before any public setter can be
	 * called.
	 */
	public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private void init() {

		setOrientation(HORIZONTAL);

		// The bar fills the parent's width. Its height comes from Compatible.compatibleSize(163),
		// and it replaces any layout params passed in from XML.
		LayoutParams viewSearchLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, Compatible.compatibleSize(163));
		setLayoutParams(viewSearchLayout);
		setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
		setPadding((int) ScreenInfo.dip2Px(11), 0 , (int) ScreenInfo.dip2Px(11), 0);
		setGravity(Gravity.CENTER_VERTICAL);
		
		mLinSearch = new LinearLayout(getContext());
		// A zero width with weight 1 lets the input box take all the width the cancel text leaves
		// free.
		mLinSearch.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f));
		mLinSearch.setOrientation(HORIZONTAL);
		mLinSearch.setGravity(Gravity.CENTER_VERTICAL);
		mLinSearch.setPadding((int)ScreenInfo.dip2Px(7), 0, (int)ScreenInfo.dip2Px(7), 0);

		// The box gets a white fill, a 1 px border and 5 dp rounded corners, drawn from code
		// instead of a resource.
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.WHITE);
		bgDrawable.setStroke(1, getResources().getColor(R.color.c_c9c9c9));
		bgDrawable.setCornerRadius(ScreenInfo.dip2Px(5));

		mLinSearch.setBackgroundDrawable(bgDrawable);

		// 放大镜图标
		TypefaceTextView tvIc = new TypefaceTextView(getContext());
		// The search icon is a glyph from the bundled icon font, so its size and color are set
		// like text.
		tvIc.setTypefacePath("ultimateIconfont/iconfont.ttf");
		tvIc.setText(R.string.text_icon_search);
		tvIc.setTextColor(getResources().getColor(R.color.c_999999));
		tvIc.setTextSize(50);

		// 清空图标
		tvClean = new TypefaceTextView(getContext());
		tvClean.setTypefacePath("ultimateIconfont/iconfont.ttf");
		tvClean.setText(R.string.xe6b4);
		tvClean.setTextColor(getResources().getColor(R.color.c_999999));
		tvClean.setTextSize(50);
		// The clear icon has its own listener, so the view's own onClick only ever handles the
		// cancel text.
		tvClean.setOnClickListener(new OnCleanClickListener());

		// 搜索输入框
		mEt = new EditText(getContext());
		mEt.setHint(android.R.string.search_go);
		mEt.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f));
		// An empty BitmapDrawable replaces the EditText's default background, so only the box's
		// rounded border shows.
		mEt.setBackgroundDrawable(new BitmapDrawable());
		// The text size is given in raw pixels, already scaled by Compatible.compatTextSize.
		mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40));
		// The internal watcher reports to this view's onTextChanged. Callers can add more watchers
		// through addTextChangedListener without removing this one.
		mEt.addTextChangedListener(new UltimateTextWatcher(this));
		mEt.setSingleLine();
		mEt.setTextColor(getResources().getColor(R.color.c_343434));
		mEt.setHintTextColor(getResources().getColor(R.color.c_999999));
		mEt.requestFocus();
		// The keyboard shows a search action, and callers handle it through
		// setOnEditorActionListener.
		mEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEt.setGravity(Gravity.CENTER_VERTICAL);
		mEt.setPadding((int)ScreenInfo.dip2Px(10.5f), (int)ScreenInfo.dip2Px(8.5f), (int)ScreenInfo.dip2Px(10.5f), (int)ScreenInfo.dip2Px(8.5f));

		// The order of these calls sets the left-to-right order: icon, input, clear icon.
		mLinSearch.addView(tvIc);
		mLinSearch.addView(mEt);
		mLinSearch.addView(tvClean);
		
		addView(mLinSearch);
		
		tvCancel = new CompatTextView(getContext());
		tvCancel.setTextSize(45);
		tvCancel.setText(android.R.string.cancel);
		// The cancel text is the only view wired to this class's onClick.
		tvCancel.setOnClickListener(this);
		tvCancel.setPadding((int)ScreenInfo.dip2Px(11), 0, 0, 0);
		addView(tvCancel);
	}

	/**
	 * 取消事件
	 *
	 */
	public interface OnCancelListener {
		public void onCancel();
	}
	
	/**
	 * The tap is ignored when no cancel listener has been set.
	 */
	@Override
	public void onClick(View v) {
		if (mCancelListener != null) {
			mCancelListener.onCancel();			
		}
	}
	
	/**
	 * 清空事件
	 *
	 */
	private class OnCleanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Setting null empties the field. That fires the text watcher, which then hides the
			// clear icon.
			mEt.setText(null);
		}
	}

	@Override
	public void onTextChanged(Editable s, boolean isEmpty) {
		// INVISIBLE keeps the clear icon's space, so the input's width does not change as text
		// appears or goes.
		if (!isEmpty) {
			tvClean.setVisibility(View.VISIBLE);
		} else {
			tvClean.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnCancelClickListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		mEt.setOnEditorActionListener(listener);
	}

	public void addTextChangedListener(TextWatcher listener) {
		mEt.addTextChangedListener(listener);
	}

	public void setText(String text) {
		mEt.setText(text);
	}

	public void setHint(String text) {
		mEt.setHint(text);
	}

	/**
	 * Returns the current text as a String, and an empty string when the field is empty.
	 */
	public String getText() {
		return mEt.getText().toString();
	}

	public void setCancelVisibility(int visibility) {
		tvCancel.setVisibility(visibility);
	}

	public void setCancelTextColor(int color) {
		tvCancel.setTextColor(color);
	}

	/**
	 * Replaces the rounded white background built in init for the inner box only.
	 */
	public void setSearchViewBackgroundResource(int resource) {
		mLinSearch.setBackgroundResource(resource);
	}
}

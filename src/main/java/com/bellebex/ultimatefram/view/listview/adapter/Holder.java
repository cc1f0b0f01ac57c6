package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Item view holder: sets text, images, backgrounds and listeners on child views, by id or by view.
 */
public interface Holder {

	/** 得到内容视图 */
	public <T extends View> T getContentView();

	/**
	 * 设置文本
	 *
	 * @param viewId
	 *            制定的viewID
	 * @param text
	 *            设置文本
	 */
	public void setText(int viewId, Object text);

	/**
	 * 设置文本
	 *
	 * @param view
	 *            指定的view
	 * @param text
	 *            设置的文本
	 */
	public void setText(View view, Object text);

	/**
	 * 设置文本的颜色
	 *
	 * @param viewId
	 * @param color
	 */
	void setTextColor(int viewId, int color);

	/**
	 * 设置文本的颜色
	 *
	 * @param viewId
	 * @param color
	 */
	void setTextColor(int viewId, String color);

	/**
	 * 设置文本的颜色
	 *
	 * @param view
	 * @param color
	 */
	void setTextColor(View view, int color);

	/**
	 * 设置文本的颜色
	 *
	 * @param view
	 * @param color
	 */
	void setTextColor(View view, String color);

	/**
	 * 设置文本的大小
	 *
	 * @param viewId
	 * @param size
	 */
	void setTextSize(int viewId, float size);

	/**
	 * 设置文本的大小
	 *
	 * @param view
	 * @param size
	 */
	void setTextSize(View view, float size);

	/**
	 * 设置文本在assets文件夹下的字体
	 *
	 * @param viewId
	 * @param path
	 *            路径+文件名称
	 */
	void setTypeFace(int viewId, String path);

	/**
	 * 设置文本在assets文件夹下的字体
	 *
	 * @param view
	 * @param path
	 *            路径+文件名称
	 */
	void setTypeFace(View view, String path);

	/**
	 * 设计是否可用，当然，是针对于这个view的也通关借此达到一些特定需求的子自定义View
	 *
	 * @param view
	 * @param isEnable
	 */
	void setEnable(View view, boolean isEnable);

	/**
	 * 设计是否可用，当然，是针对于这个view的也通关借此达到一些特定需求的子自定义View
	 *
	 * @param viewId
	 * @param isEnable
	 */
	void setEnable(int viewId, boolean isEnable);

	/**
	 * 设置页面所有属性文本信息
	 *
	 * @param viewId
	 * @param value
	 * @param path
	 */
	void setTextSpanSet(int viewId, Object value, UltimateViewHelper.TextSpanSet... path);

	/**
	 * 设置页面所有属性文本信息
	 *
	 * @param view
	 * @param value
	 * @param path
	 */
	void setTextSpanSet(View view, Object value, UltimateViewHelper.TextSpanSet... path);

	/**
	 * 显示或者隐藏指定的view
	 *
	 * @param viewId
	 *            view ID
	 * @param visibility
	 */
	public void setVisibility(int viewId, int visibility);

	/**
	 * 显示或者隐藏指定的view
	 *
	 * @param view
	 *            view
	 * @param visibility
	 */
	public void setVisibility(View view, int visibility);

	/**
	 * 得到指定View的所在状态
	 *
	 * @param viewId
	 * @return
	 */
	public int getVisibility(int viewId);

	/**
	 * 得到指定View的所在状态
	 *
	 * @param view
	 * @return
	 */
	public int getVisibility(View view);

	/**
	 * 设置指定控件的背景资源
	 *
	 * @param view
	 * @param backgroundRes
	 */
	public void setBackgroundResource(View view, int backgroundRes);

	/**
	 * 设置指定控件的背景资源
	 *
	 * @param viewId
	 * @param resId
	 */
	public void setBackgroundResource(int viewId, int resId);

	/**
	 * 设置指定控件的背景drawable
	 *
	 * @param view
	 * @param drawable
	 */
	public void setBackgroundDrawable(View view, Drawable drawable);

	/**
	 * 设置指定控件的背景drawable
	 *
	 * @param viewId
	 * @param drawable
	 */
	public void setBackgroundDrawable(int viewId, Drawable drawable);

	/**
	 * 使用setBackgroundColor需要注意 因为 如果使用圆角shape时这里一定也要用这个设置而不能用setBackgroundResource
	 *
	 * @param view
	 * @param color
	 */
	public void setBackgroundColor(View view, int color);

	/**
	 * 使用setBackgroundColor需要注意 因为 如果使用圆角shape时这里一定也要用这个设置而不能用setBackgroundResource
	 *
	 * @param viewId
	 * @param color
	 */
	public void setBackgroundColor(int viewId, int color);

	/**
	 * 设置指定控件填充距离
	 *
	 * @param viewId
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setPadding(int viewId, int left, int top, int right, int bottom);

	/**
	 * 设置指定控件填充距离
	 *
	 * @param view
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setPadding(View view, int left, int top, int right, int bottom);

	/**
	 * 设置view的点击事件
	 *
	 * @param view
	 * @param listener
	 */
	public void setOnClickListener(View view, View.OnClickListener listener);

	/**
	 * 设置view的点击事件
	 *
	 * @param viewId
	 * @param listener
	 */
	public void setOnClickListener(int viewId, View.OnClickListener listener);

	/**
	 * 按照指定viewId显示图片
	 *
	 * @param viewId
	 * @param address
	 * @param type
	 * @param thumbnail
	 */
	public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail);

	/**
	 * 按照指定viewId显示图片
	 *
	 * @param viewId
	 * @param address
	 * @param type
	 *            显示的类型
	 * @param thumbnail
	 *            缩图图类型
	 * @param options
	 */
	public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options);

	/**
	 * 按照imageview显示图片
	 *
	 * @param imageView
	 * @param address
	 * @param type
	 *            显示的类型
	 * @param thumbnail
	 *            缩图图类型
	 * @param options
	 *            生成图片的option
	 */
	public void setImageViewByAddress(Object address, ImageView imageView, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options);

	/**
	 * 按照imageview显示图片
	 *
	 * @param imageView
	 * @param address
	 * @param type
	 *            显示的类型
	 * @param thumbnail
	 *            缩图图类型
	 */
	public void setImageViewByAddress(Object address, ImageView imageView, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail);

	/**
	 * 按照imageview显示图片
	 *
	 * @param address
	 * @param imageView
	 * @param type
	 * @param thumbnail
	 * @param options
	 * @param listener
	 */
	public void setImageViewByAddress(Object address, ImageView imageView, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener);

	/**
	 * 按照指定viewId显示图片
	 *
	 * @param viewId
	 * @param address
	 * @param type
	 *            显示的类型
	 * @param thumbnail
	 *            缩图图类型
	 * @param options
	 *            生成的Options设置
	 */
	public void setImageViewByAddress(Object address, int viewId, UltimateImageLoaderHelper.LoadType type,
			UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener);

	/**
	 * 根据指定viewID来显示图片
	 *
	 * @param viewId
	 * @param resId
	 */
	public void setImageResource(int viewId, int resId);

	/**
	 * 根据指定view来显示图片
	 *
	 * @param view
	 * @param resId
	 */
	public void setImageResource(View view, int resId);

	/**
	 * 根据指定ImageView来显示位图
	 *
	 * @param view
	 * @param bitmap
	 */
	public void setImageBitmap(View view, Bitmap bitmap);

	/**
	 * 根据指定ImageView来显示位图
	 *
	 * @param viewId
	 * @param bitmap
	 */
	public void setImageBitmap(int viewId, Bitmap bitmap);

	/**
	 * 设置textview中文字部分设置不同的颜色
	 *
	 * @param viewId
	 *            指定的控件ID
	 * @param text
	 *            全文
	 * @param start
	 *            其实位置数组
	 * @param end
	 *            结束位置数组
	 * @param fontColor
	 *            颜色数组
	 * @param attr
	 *            属性数组
	 */
	public void setForegroundColorSpanText(int viewId, Object text, int[] start, int[] end, int[] fontColor, int[] attr);

	/**
	 * 设置textview中文字部分设置不同的颜色
	 *
	 * @param textView
	 *            指定的控件
	 * @param text
	 *            全文
	 * @param start
	 *            其实位置数组
	 * @param end
	 *            结束位置数组
	 * @param fontColor
	 *            颜色数组
	 * @param attr
	 *            属性数组
	 */
	public void setForegroundColorSpanText(View textView, Object text, int[] start, int[] end, int[] fontColor, int[] attr);

	/**
	 * Item count of the adapter linked to this holder.
	 */
	public int getItemCount();

	/**
	 * Whether position is the last item of the linked adapter.
	 */
	public boolean isLastItem(int position);

	/** 得到一个VIEW */
	public <T extends View> T getView(int viewId);

}

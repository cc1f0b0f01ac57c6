/*
 * Wraps one row view for the adapters and the Holder interface, caching child views by id so
 * repeated binds avoid findViewById. Each setter that takes an id resolves the view through
 * getView and delegates to the overload that takes a View, which does the work. Text, color, size,
 * padding and image helpers convert their inputs (resource names, color strings, dp values, image
 * addresses) before applying them. The owning adapter is kept so item counts can exclude header
 * and load-more rows.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateRecycleHolder extends UltimateRecyclerviewViewHolder implements Holder {

    /**
     * Child views cached by id; an id not found stores null, and since that reads back as null it
     * is looked up again on each call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Used only by getItemCount to choose between the data count and the full adapter count.
     */
    private final RecyclerView.Adapter mAdapter;

    /**
     * 构造一个UltimateRecycleHolder对象
     *
     * @param itemView Item视图
     * @param adapter  所属适配器
     */
    public UltimateRecycleHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        mAdapter = adapter;
    }


    @Override
    public <T extends View> T getView(int itemId) {
        // The first lookup searches the item view and later ones hit the cache; the generic cast
        // is unchecked, so a wrong view type fails with ClassCastException in the caller.
        View v = mViews.get(itemId);
        if (v == null) {
            v = itemView.findViewById(itemId);
            mViews.put(itemId, v);
        }
        return (T) v;
    }

    @Override
    public <T extends View> T getContentView() {
        // The whole row view; the adapter sets item and header click listeners on it.
        return (T) itemView;
    }
    @Override
	public void setText(int itemId, Object text) {
		setText(getView(itemId), text);
	}
    /**
     * Any object is turned into text by UltimateUtils.getString; v must be a TextView.
     */
    @Override
    public void setText(View v, Object text) {
        ((TextView) v).setText(UltimateUtils.getString(text));
    }

    @Override
    public void setTypeFace(int itemId, String text) {
        setTypeFace(getView(itemId), text);
    }

    @Override
    public void setTypeFace(View v, String text) {
        // The text is treated as a string-resource name in the app's package after '&', '#' and
        // ';' are stripped. Example: "&title;" looks up "title". An empty or unresolved name
        // clears the text.
        if (UltimateUtils.isEmpty(text)) {
            setText(v, "");
        } else {
            int resId = v.getResources().getIdentifier(text.replaceAll("&", "").replaceAll("#", "").replaceAll(";", ""), "string", v.getContext().getPackageName());
            if (resId == 0) {
                setText(v, "");
            } else {
                ((TextView) v).setText(resId);
            }
        }
    }

    /**
     * 为TextView不同字体颜色设置span，即富文本文字效果
     *
     * @param itemId        视图ID
     * @param text          文字文本
     * @param fsix          文本字符串开始位置
     * @param eix           文本字符串结尾位置，不包括该位置
     * @param colors        颜色
     * @param flags         表示开始位置的字符将是independent的，在该位置插入的字符将不具有指定的标记，而结束位置的字符将在该位置插入的字符中不具有指定的标记。
     */
    @Override
	public void setForegroundColorSpanText(int itemId, Object text, int[] fsix, int[] eix, int[] colors, int[] flags) {
		setForegroundColorSpanText(getView(itemId), text, fsix, eix, colors, flags);
	}

    @Override
    public void setForegroundColorSpanText(View v, Object text, int[] fsix, int[] eix, int[] colors, int[] flags) {
        // The four arrays go unchanged into a single foreground-color TextSpanSet.
        setTextSpanSet(v, text, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, fsix, eix, colors, flags));
    }

    @Override
    public void setTextSpanSet(int itemId, Object text, UltimateViewHelper.TextSpanSet... textSpan) {
        setTextSpanSet(getView(itemId), text, textSpan);
    }

    @Override
    public void setTextSpanSet(View v, Object text, UltimateViewHelper.TextSpanSet... textSpan) {
        UltimateViewHelper.setTextSpanSet(v, text, textSpan);
    }

    @Override
    public void setTextColor(int itemId, String color) {
        setTextColor(getView(itemId), color);
    }

    @Override
    public void setTextColor(int itemId, int color) {
        setTextColor(getView(itemId), color);
    }

    @Override
    public void setTextColor(View v, String color) {
        // An empty color string leaves the color as it is; otherwise Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!UltimateUtils.isEmpty(color)) {
            setTextColor(v, Color.parseColor(color));
        }
    }

    @Override
    public void setTextColor(View v, int color) {
        ((TextView) v).setTextColor(color);
    }

    @Override
    public void setTextSize(int itemId, float size) {
        setTextSize(getView(itemId), size);
    }

    @Override
    public void setTextSize(View v, float size) {
        // A CompatTextView takes the size in the default scaled unit; other TextViews get the
        // value from Compatible.compatTextSize applied as pixels.
        if(v instanceof CompatTextView){
            ((TextView) v).setTextSize(size);
        }else{
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,Compatible.compatTextSize(size));
        }
    }

    @Override
    public void setImageResource(int itemId, int resId) {
        setImageResource(getView(itemId), resId);
    }
    @Override
    public void setImageResource(View v, int resId) {
    	 // The resource id is passed as the address of a DRAWABLE load with no thumbnail size, so
    	 // it goes through the image loader like any other image.
    	 setImageViewByAddress(resId, (ImageView)v, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }
    @Override
    public void setBackgroundResource(int itemId, int resId) {
        setBackgroundResource(getView(itemId), resId);
    }

    @Override
    public void setBackgroundResource(View v, int resId) {
        v.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundColor(int itemId, int color) {
        setBackgroundColor(getView(itemId), color);
    }

    @Override
    public void setBackgroundColor(View v, int color) {
        v.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(int itemId, Drawable drawable) {
        setBackgroundDrawable(getView(itemId), drawable);
    }

    @Override
    public void setBackgroundDrawable(View v, Drawable drawable) {
        v.setBackgroundDrawable(drawable);
    }

    @Override
    public void setImageBitmap(int itemId, Bitmap bitmap) {
        setImageBitmap(getView(itemId), bitmap);
    }

    @Override
    public void setImageBitmap(View v, Bitmap bitmap) {
        ((ImageView) v).setImageBitmap(bitmap);
    }

    @Override
    public void setVisibility(int itemId, int visible) {
        setVisibility(getView(itemId), visible);
    }

    @Override
    public void setVisibility(View v, int visible) {
        // setVisibility is called only when the value actually differs.
        if (v.getVisibility() != visible) {
            v.setVisibility(visible);
        }
    }

    @Override
    public int getVisibility(int itemId) {
        return getVisibility(getView(itemId));
    }

    @Override
    public int getVisibility(View v) {
        return v.getVisibility();
    }

    /**
     * 设置视图的padding值
     *
     * @param itemId 视图ID
     * @param left   左边padding
     * @param top    顶部padding
     * @param right  右边padding
     * @param bottom 底部padding
     */
    @Override
    public void setPadding(int itemId, int left, int top, int right, int bottom) {
        setPadding(getView(itemId), left, top, right, bottom);
    }

    @Override
    public void setPadding(View v, int left, int top, int right, int bottom) {
        // Each side is converted by ScreenInfo.dip2Px and truncated by the int cast, so a result
        // of 10.7 becomes 10.
        v.setPadding((int) ScreenInfo.dip2Px(left), (int) ScreenInfo.dip2Px(top), (int) ScreenInfo.dip2Px(right), (int) ScreenInfo.dip2Px(bottom));
    }

    /**
     * 根据地址加载图片
     *
     * @param address 地址
     * @param itemId  图片视图ID
     * @param type    加载的资源类型
     * @param max     图片的缩略尺寸
     */
    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, final UltimateImageLoaderHelper.THUMBNAIL max) {
        // Each setImageViewByAddress overload fills any missing options or listener with null and
        // ends in the six-argument ImageView version.
        setImageViewByAddress(address, itemId, type, max, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL max) {
        setImageViewByAddress(address, iv, type, max, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL max, DisplayImageOptions options) {
        setImageViewByAddress(address, itemId, type, max, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL max, DisplayImageOptions options) {
        setImageViewByAddress(address, iv, type, max, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, final UltimateImageLoaderHelper.THUMBNAIL max, DisplayImageOptions options, ImageLoadingListener loadingListener) {
        // The view found for itemId must be an ImageView.
        setImageViewByAddress(address, (ImageView) getView(itemId), type, max, options, loadingListener);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL max, DisplayImageOptions options, ImageLoadingListener loadingListener) {
        UltimateImageLoaderHelper.loadImage(address, iv, type, max, options, loadingListener);
    }

    /**
     * 设置Item的点击事件监听
     *
     * @param itemId          视图ID
     * @param onClickListener 点击事件监听
     */
    @Override
    public void setOnClickListener(int itemId, View.OnClickListener onClickListener) {
        setOnClickListener(getView(itemId), onClickListener);
    }

    @Override
    public void setOnClickListener(View v, View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
    }

    /**
     * 设置Item的有效性
     *
     * @param itemId 视图ID
     * @param enable true->有效，用户可以与之交互；false->无效，用户不能与之交互
     */
    @Override
    public void setEnable(int itemId, boolean enable) {
        setEnable(getView(itemId), enable);
    }

    @Override
    public void setEnable(View v, boolean enable) {
        v.setEnabled(enable);
    }

    @Override
    public boolean isLastItem(int position) {
        // Example: an UltimateRecycleAdapter with 5 data items gives a count of 5, so position 4
        // is last.
        return position == getItemCount() - 1;
    }
    @Override
    public int getItemCount() {
        // For UltimateRecycleAdapter, header and load-more rows are left out; any other adapter
        // reports its full count.
        return mAdapter instanceof UltimateRecycleAdapter ? ((UltimateRecycleAdapter) mAdapter).getAdapterItemCount() : mAdapter.getItemCount();
    }
}

/*
 * Binds data into one inflated list-item view for an adapter's getView. The holder stores itself
 * as the view's tag, so getHolder can return it when the list hands the same view back for
 * recycling. getView caches each child looked up by id in a SparseArray, so findViewById runs once
 * per id per row. Each setter comes in two forms: the id form resolves the child through getView
 * and passes it to the View form, which does the work and casts to TextView or ImageView where
 * needed. All image setters lead to UltimateImageLoaderHelper.loadImage, and the position helpers
 * read the count from the adapter given at construction.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateHolder implements Holder {
    private final View mConvertView;
    /**
     * Child views keyed by resource id, filled lazily by getView and never cleared.
     */
    private final SparseArray<View> mViews;
    /**
     * Only read by getItemCount, so position checks follow the adapter's current count rather than
     * a snapshot.
     */
    private final BaseAdapter mAdapter;

    public UltimateHolder(LayoutInflater inflater, ViewGroup parent, int resItemID, BaseAdapter adapter) {
        // attachToRoot is false, so the parent supplies layout params but the row is not added to
        // it; adding the row is left to the list.
        this(inflater.inflate(resItemID, parent, false), adapter);
    }

    public UltimateHolder(View view, BaseAdapter adapter) {
        mConvertView = view;
        // The tag is what lets getHolder find this holder again when the view is recycled; putting
        // anything else in this view's tag breaks that lookup.
        mConvertView.setTag(this);
        mViews = new SparseArray();
        this.mAdapter = adapter;
    }

    public <T extends View> T getContentView() {
        // Unchecked cast: the type comes from the caller's assignment, and a wrong type fails with
        // ClassCastException at that assignment, not here.
        return (T) mConvertView;
    }

    public static UltimateHolder getHolder(LayoutInflater inflater, View convertView, ViewGroup parent, int resItemID, BaseAdapter adapter) {
        UltimateHolder holder;
        // A null convertView means the list has no view to recycle, so a new row is inflated;
        // otherwise the holder tagged by the constructor is reused along with its cached children.
        if (convertView == null) {
            holder = new UltimateHolder(inflater, parent, resItemID, adapter);
        } else {
            holder = (UltimateHolder) convertView.getTag();
        }
        return holder;
    }


    public static UltimateHolder getHolder(View convertView, BaseAdapter adapter) {
        // Any view whose tag is not an UltimateHolder is wrapped in a new holder, and that holder
        // overwrites the tag.
        return convertView.getTag() instanceof UltimateHolder ? (UltimateHolder) convertView.getTag() : new UltimateHolder(convertView, adapter);
    }

    public <T extends View> T getView(int itemId) {
        View v = mViews.get(itemId);
        // A stored null looks the same as a miss, so an id absent from the row is searched again
        // on every call and the null is stored again.
        if (v == null) {
            v = mConvertView.findViewById(itemId);
            mViews.put(itemId, v);
        }
        return (T) v;
    }

    @Override
    public void setText(int itemId, Object text) {
        setText(getView(itemId), text);
    }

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
        // Empty text clears the view instead of looking up a resource.
        if (UltimateUtils.isEmpty(text)) {
            setText(v, "");
        } else {
            // The characters '&', '#' and ';' are removed and the rest is used as the name of a
            // string resource in the app's package; for example "&#icon_home;" becomes the name
            // "icon_home".
            int resId = v.getResources().getIdentifier(text.replaceAll("&", "").replaceAll("#", "").replaceAll(";", ""), "string", v.getContext().getPackageName());
            // getIdentifier returns 0 when no resource has that name, so an unknown name also
            // clears the text instead of leaving old content from a recycled row.
            if (resId == 0) {
                setText(v, "");
            } else {
                ((TextView) v).setText(resId);
            }
        }
    }

    @Override
    public void setForegroundColorSpanText(int itemId, Object text, int[] start, int[] end, int[] color, int[] flag) {
        setForegroundColorSpanText(getView(itemId), text, start, end, color, flag);
    }

    @Override
    public void setForegroundColorSpanText(View v, Object text, int[] start, int[] end, int[] color, int[] flag) {
        setTextSpanSet(v, text, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, start, end, color, flag));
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
        // An empty color string leaves the current color unchanged; a non-empty string that
        // Color.parseColor cannot read throws IllegalArgumentException.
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

    /**
     * A CompatTextView takes the size through TextView.setTextSize(float), which reads it as sp;
     * any other TextView gets the size passed through Compatible.compatTextSize and applied in raw
     * pixels.
     */
    @Override
    public void setTextSize(View v, float size) {
        // 根据是否是自定义的TextView做兼容 后续扩展可以做更多的判断
        if (v instanceof CompatTextView) {
            ((TextView) v).setTextSize(size);
        } else {
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
        }
    }

    @Override
    public void setImageResource(int itemId, int resId) {
        setImageResource(getView(itemId), resId);
    }

    @Override
    public void setImageResource(View v, int resId) {
        // Drawable resources go through the image loader with LoadType.DRAWABLE and no thumbnail
        // or options, instead of ImageView.setImageResource, so they take the same path as other
        // image addresses.
        setImageViewByAddress(resId, (ImageView) v, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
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
        // setVisibility is only called when the value changes, so rebinding a row to the same
        // state makes no call.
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

    @Override
    public void setPadding(int itemId, int left, int top, int right, int bottom) {
        setPadding(getView(itemId), left, top, right, bottom);
    }

    @Override
    public void setPadding(View v, int left, int top, int right, int bottom) {
        // Each argument is in dp and converted by ScreenInfo.dip2Px, then the int cast truncates
        // it to whole pixels.
        v.setPadding((int) ScreenInfo.dip2Px(left), (int) ScreenInfo.dip2Px(top), (int) ScreenInfo.dip2Px(right), (int) ScreenInfo.dip2Px(bottom));
    }

    /**
     * Overloads without options or a listener pass null for them, and the id forms resolve the
     * ImageView through getView; every path ends in the six-argument ImageView form below.
     */
    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail) {
        setImageViewByAddress(address, itemId, type, thumbnail, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail) {
        setImageViewByAddress(address, iv, type, thumbnail, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options) {
        setImageViewByAddress(address, itemId, type, thumbnail, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options) {
        setImageViewByAddress(address, iv, type, thumbnail, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int itemId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener loadingListener) {
        setImageViewByAddress(address, (ImageView) getView(itemId), type, thumbnail, options, loadingListener);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView iv, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener loadingListener) {
        UltimateImageLoaderHelper.loadImage(address, iv, type, thumbnail, options, loadingListener);
    }


    @Override
    public void setOnClickListener(int itemId, View.OnClickListener onClickListener) {
        setOnClickListener(getView(itemId), onClickListener);
    }

    @Override
    public void setOnClickListener(View v, View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
    }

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
        // With an empty adapter getItemCount is 0, so the target is -1 and no position counts as
        // last; with 5 items only position 4 does.
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // The count is read on every call, so items added or removed after this holder was created
        // are counted.
        return mAdapter.getCount();
    }
}

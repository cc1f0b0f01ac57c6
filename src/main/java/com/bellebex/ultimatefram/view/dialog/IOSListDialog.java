/*
 * Shows an iOS-style action list anchored to the bottom of the screen. Items are collected as
 * IOSListItem entries through setters, and show() binds them to a RecyclerView whose height fits
 * at most six rows before the window opens. The adapter is made on the first show that has items
 * and is only notified on later shows; a show with no items opens nothing. Each row gets a top,
 * middle, bottom or single rounded background from its position and from whether a title is shown.
 * Tapping a row closes the dialog and then passes the item, its view, its position and the dialog
 * tag to OnIOSItemClickListener, while the cancel text only closes it.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 模仿IOS 的listDialog样式  <br/>
 */
public class IOSListDialog extends IOSDialog implements View.OnClickListener {
    /**
     * mlv, tvCancel and tvTitle are assigned in builder() during the IOSDialog constructor; an
     * initializer here would overwrite them afterwards.
     */
    private RecyclerView mlv;
    private TextView tvCancel,tvTitle;
    private ArrayList<IOSListItem> mListDatum;
    private IOSListAdapter mAdapter;
    /**
     * Set by setTitleText; convert reads it so that the first row does not take the top rounded
     * background.
     */
    private boolean mIsShowTitle;

    public IOSListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IOSListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IOSListDialog(Context context) {
        this(context,R.style.DialogTransBottomStyle);
    }

    @Override
    protected IOSListDialog builder() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_list_dialog, null);
        setContentView(v);
        mlv = findView(R.id.ultimate_recycler_view);
        mlv.setHasFixedSize(false);
        mlv.setLayoutManager(new LinearLayoutManager(getContext()));
        tvTitle = findView(R.id.tv_title);
        tvCancel = findView(R.id.tv_cancel);
        // The cancel text uses this dialog's final onClick, which only dismisses.
        tvCancel.setOnClickListener(this);
        //兼容
        Compatible.compatHeight(new View[]{tvTitle,tvCancel},new int[]{IOS_LIST_ITEM_HEIGHT,120});
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero offsets with BOTTOM|CENTER gravity pin the window to the bottom edge, centred
        // horizontally.
        lp.x = 0;
        lp.y = 0;
        //代码详细设置弹出的位置
        window.setGravity(Gravity.BOTTOM| Gravity.CENTER);
        window.setAttributes(lp);
        return this;
    }

    public IOSListDialog setTitleText(String tv) {
        mIsShowTitle = true;
        tvTitle.setText(tv);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSListDialog setCancelText(String tv) {
        tvCancel.setText(tv);
        return this;
    }

    public IOSListDialog setCancelTextColor(int color) {
        tvCancel.setTextColor(color);
        return this;
    }

    private void createData(){
        // The list is created lazily, so it stays null until items are first added.
        if(mListDatum == null){
            mListDatum = new ArrayList<>();
        }
    }

    public IOSListDialog setIOSListData(List<IOSListItem> data){
        createData();
        // Appends to the existing items rather than replacing them; call clear() first to replace
        // them.
        mListDatum.addAll(data);
        return this;
    }

    public IOSListDialog addListItem(String text,int color){
        createData();
        // A color of 0 is replaced by the c_037BFF resource color in convert.
        mListDatum.add(new IOSListItem(text,color));
        return this;
    }

    public IOSListDialog clear(){
       // Empties the list but keeps it and the adapter, so the next show() refreshes the rows,
       // finds no items and does not open.
       if(mListDatum != null){
           mListDatum.clear();
       }
        return this;
    }

    @Override
    public void show() {
        // Rows and height are refreshed first; the window then opens only if an adapter exists and
        // the list has items.
        showIOSListItem();
        if (mAdapter == null || UltimateUtils.isListEmpty(mListDatum)) {
            return;
        }
        super.show();
    }

    /**
     * Row height before scaling; it is a compile-time constant, so builder() can use it while the
     * superclass constructor is still running.
     */
    private final int IOS_LIST_ITEM_HEIGHT = 115;
    private void showIOSListItem() {
        if (mListDatum == null) {
            return;
        }
        // The adapter is created only once items exist; every later show just notifies it of
        // changes.
        if (mAdapter == null && !UltimateUtils.isListEmpty(mListDatum)) {
            mAdapter = new IOSListAdapter(getContext(), mListDatum, 0);
            mlv.setAdapter(mAdapter);
        } else if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        //列表最多显示6项的高度
        ViewGroup.LayoutParams lp = mlv.getLayoutParams();
        // Height is scale × 115 × rows, capped at six rows: with a scale of 1.0, 3 items give 345
        // px, and 10 items give 690 px with the rest reached by scrolling.
        if (mListDatum.size() >= 6) {
            lp.height = (int) (ScreenInfo.getScale() * IOS_LIST_ITEM_HEIGHT * 6);
        } else {
            lp.height = (int) (ScreenInfo.getScale() * IOS_LIST_ITEM_HEIGHT * mListDatum.size());
        }
        mlv.setLayoutParams(lp);
    }

   private class IOSListAdapter extends UltimateRecycleAdapter{

        public IOSListAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            // Row height uses the same scale × IOS_LIST_ITEM_HEIGHT product as the list height, so
            // six rows fill the capped list exactly.
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(ScreenInfo.getScale() * IOS_LIST_ITEM_HEIGHT)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
            return new UltimateRecycleHolder(tv ,this);
        }

        @Override
        protected void convert(Object data, UltimateRecycleHolder holder,int position) {
            final IOSListItem item = (IOSListItem) data;
            TextView tv = (TextView) holder.getContentView();
            tv.setText(item.mText);
            // Items whose color is 0 fall back to the c_037BFF color.
            holder.setTextColor(tv,item.mColor == 0? mContext.getResources().getColor(R.color.c_037BFF) :item.mColor);
            int itemSize = getAdapterItemCount();
            int layPosition = holder.getLayoutPosition();
            // Without a title, 3 items get top, mid and bottom backgrounds in order; with a title,
            // the same rows get mid, mid and bottom. A lone item gets single, or bottom when a
            // title is shown.
            if(itemSize == 1){
                if(mIsShowTitle){
                    tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                }else{
                    tv.setBackgroundResource(R.drawable.bg_selector_single);
                }
            }else{
                if(mIsShowTitle){
                    if(layPosition < itemSize - 1){
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    }else{
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }else{
                    if(layPosition == 0){
                        tv.setBackgroundResource(R.drawable.bg_selector_top);
                    }else if(layPosition < itemSize - 1){
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    }else{
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
            }
            //设置点击事件
            if(mIOSItemClickListener != null){
                holder.setOnClickListener(tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        mIOSItemClickListener.onIOSItemClick(item, tv,holder.getLayoutPosition(), IOSListDialog.this.getTag());
                    }
                });
            }
        }
    }

    /**
     * Immutable pair of label and color, where a color of 0 means the default color.
     */
    public static class IOSListItem{
        private final String mText;
        private final int mColor;
        public IOSListItem(String text, int color){
            mText = text;
            mColor = color;
        }
        public int getColor(){
            return mColor;
        }
        public String getText(){
            return mText;
        }
    }

    public interface OnIOSItemClickListener{
        void onIOSItemClick(IOSListItem itemData, TextView tv, int position, Object dialogTag);
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }

    private OnIOSItemClickListener mIOSItemClickListener;
    public IOSListDialog setOnIOSItemClickListener(OnIOSItemClickListener listener){
        mIOSItemClickListener = listener;
        return this;
    }
}

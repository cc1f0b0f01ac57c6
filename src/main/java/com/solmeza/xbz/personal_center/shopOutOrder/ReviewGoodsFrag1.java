/*
 * Lets the user rate and review each item of one order, then submits all the reviews in one
 * request. The goods list is fetched for the order id in the "s_order_id" argument. Each row keeps
 * its text and star rating in its own data map, and uploaded photo addresses live in REVIEW_IMAGE,
 * keyed by row position. Adding a photo runs from a row's picture button through the take/choose
 * dialog, then the camera or album result, then an upload request, and ends in onConnComplete,
 * which appends the returned addresses to that row. The submit button requires every row to be
 * rated before it posts.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewGoodsFrag1 extends UltimateListFrag implements IOSListDialog.OnIOSItemClickListener, View.OnClickListener {
    /**
     * Row whose review field was last touched, where -1 means none yet. getView uses it to give
     * focus back to that row's EditText when rows are rebound.
     */
    private int mEtReviewIndex = -1;

    /**
     * Uploaded image addresses per list row, keyed by row position. Upload results fill it, and it
     * is read when rows are bound and when the review is submitted.
     */
    private final Map<Integer, List> REVIEW_IMAGE = new HashMap<>();
    /**
     * mAdapter and mPosition hold the image grid and the row whose picture button was pressed, so
     * the dialog and the activity results know where uploads belong.
     */
    private ReviewImgAdapter mAdapter;
    private int mPosition;
    private String address;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("商品评价");
        setOnFlexibleClickListener();
    }

    @Override
    public View setCustomContentView() {
        // Builds a vertical column in which the list takes all leftover height (height 0, weight
        // 1), followed by a 0.5dp divider and a centered submit button.
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);

        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_reload_listview, null);
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        lin.addView(lv);

        View v = new View(getActivity());
        v.setBackgroundColor(getResources().getColor(R.color.c_c9c9c9));
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(0.5f)));
        lin.addView(v);

        LinearLayout review = new LinearLayout(getActivity());
        review.setGravity(Gravity.CENTER);
        review.setPadding(0, (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(0), (int) ScreenInfo.dip2Px(13));

        TextView tv = new CompatTextView(getActivity());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(47.0f);
        tv.setBackgroundResource(R.drawable.bg_selector_18b4ed_corner_15);
        // The button's clicks go to this fragment's onClick, which checks the ratings and submits.
        tv.setOnClickListener(this);
        tv.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tv.setText("发表评论");
        review.addView(tv);
        lin.addView(review);
        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
    }

    @Override
    public <BA extends CommonAdapter> BA buildAdapter() {
        return (BA) new ReviewAdapter(getActivity(), new ArrayList<Object>(), getItemViewRes());
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_review_goods_item;
    }

    @Override
    public void openUrl() {
        // Fetches the goods of the order named by the "s_order_id" argument; the default branch of
        // onConnComplete handles the response.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/getGoods", new RequestParams(new String[]{"sess_id", "order_id"}, new String[]{getSessId(), getArguments().getString("s_order_id")}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Request id 1 is a photo upload and 2 is the review submission; any other id is treated
        // as the initial goods load.
        switch (which) {
            // 初始化
            default: {
                insertAllData(JsonFormat.formatArray(result, new String[]{"shop_id", "order_sn", "goods_id", "attribute_id", "goods_name", "goods_number", "goods_price", "goods_image", "praise"}));
                break;
            }
            // 图片上传
            case 1: {
                List<String> data = JsonFormat.formatArray(result);
                // tag carries the extra arguments passed to openUrl in onActivityResult: tag[0] is
                // the row's image adapter and tag[1] its row position.
                int position = (int) tag[1];
                // New addresses are appended to the row's existing list, or become that row's list
                // if it has none yet.
                if (REVIEW_IMAGE.containsKey(position)) {
                    REVIEW_IMAGE.get(position).addAll(data);
                } else {
                    REVIEW_IMAGE.put(position, data);
                }

                ((ReviewImgAdapter) tag[0]).addAllDatum(data);
                break;
            }
            // 评论结果
            case 2: {
                // Once the submission request completes, onLeftClickListener is invoked; nothing
                // is read from the response.
                onLeftClickListener();
                break;
            }
        }
    }

    /**
     * Binds one goods row. ReviewAdapter.getView calls it after the row's EditText and RatingBar
     * tags hold this position, so the listeners fired by setText and setRating here write into
     * this row's map.
     */
    @Override
    protected void convertItem(Object data, Holder holder, final int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, map.get("goods_name"));
        holder.setText(R.id.tv_price, String.format("¥ %s", map.get("goods_price")));
        // The date shown is the current day, not a value from the order data.
        holder.setText(R.id.tv_date, DateFormat.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        // Restores the draft review from the row map; rows without content show an empty string.
        holder.setText(R.id.et_review, UltimateUtils.getString(map.get("content")));
        holder.setImageViewByAddress(map.get("goods_image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
        List image;
        // A row without uploaded images gets a fresh empty list that is not stored in
        // REVIEW_IMAGE.
        if (REVIEW_IMAGE.containsKey(position)) {
            image = REVIEW_IMAGE.get(position);
        } else {
            image = new ArrayList();
        }
        GridView gv = (GridView) holder.getView(R.id.gv);
        final ReviewImgAdapter adapter;
        // A recycled row already has a grid adapter, which is reused and refilled with this row's
        // images rather than replaced.
        if (gv.getAdapter() == null) {
            adapter = new ReviewImgAdapter(image);
            gv.setAdapter(adapter);
        } else {
            adapter = (ReviewImgAdapter) gv.getAdapter();
            adapter.resetData(image);
        }
        // The grid adapter must know its current row because the same adapter moves between rows
        // as views are recycled. Its delete handler looks up REVIEW_IMAGE with this position.
        adapter.updatePosition(position);

        RatingBar rating = (RatingBar) holder.getView(R.id.rating);
        // The RatingBar listener stores the rating as a Float, hence the cast; unrated rows show
        // 0.
        rating.setRating(map.containsKey("rating") ? (float) map.get("rating") : 0);
        rating.setTag(position);

        holder.setOnClickListener(R.id.tv_ic_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row allows at most 5 photos. Below that limit, the row's adapter and
                // position are remembered for the dialog and the activity results, and the
                // photo-source dialog is shown.
                if (adapter.getCount() >= 5) {
                    sendMessage(null, getString(R.string.text_max_5_pic), null, MessageHandler.WHAT_TOAST);
                } else {
                    mAdapter = adapter;
                    mPosition = position;
                    showDialog(1);
                }
            }
        });
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The dialog ignores the id. Its two items sit at positions 0 and 1, matching the branches
        // in onIOSItemClick.
        return new IOSListDialog(getActivity())
                .addListItem(getString(R.string.text_take_photo), 0)
                .addListItem(getString(R.string.text_choose_photo), 0)
                .setOnIOSItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Collects the local file paths to upload: one for a camera photo, or the album's
            // selection.
            ArrayList<String> images = new ArrayList<>();
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE: {
                    // TAKE_PICTURE is the camera result. The photo was written to the path stored in address
                    // when the take-photo item was chosen.
                    images.add(address);
                    break;
                }
                // PhotoAlbumActivity.REQUEST_CODE is the album picker result. It matches the request code passed to
                // startActivityForResult in onIOSItemClick.
                case PhotoAlbumActivity.REQUEST_CODE: {
                    images = data.getStringArrayListExtra("pickImage");
                    break;
                }
            }
            // Every file is sent under the same key "file[]". Three picked photos give filesKey
            // {"file[]", "file[]", "file[]"} and three FileParams in the same order.
            int size = images.size();
            String[] filesKey = new String[size];
            RequestFileParams.FileParams[] filesParams = new RequestFileParams.FileParams[size];
            for (int i = 0; i < size; i++) {
                filesKey[i] = "file[]";
                filesParams[i] = new RequestFileParams.FileParams(images.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
            }

            // Request id 1 routes the response to the upload branch of onConnComplete. mAdapter
            // and mPosition travel as tag[0] and tag[1], so the result reaches the row that
            // started the upload.
            openUrl(Cons.URL.BASE + "/shop/ShopComment/fileUpload", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(filesKey, filesParams), 1, false, mAdapter, mPosition);
            sendMessage(null, "正在上传，请稍后", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        switch (position) {
            case 0: {
                // 拍照
                UltimateService.takePictureOnFragment(this, address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                break;
            }
            case 1: {
                // 相册
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // The album limit is the room left under 5 photos, so a row that already has 2 can
                // pick up to 3 more.
                intent.putExtra("i_max_select", 5 - mAdapter.getCount());
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
            }
        }
    }

    /**
     * List adapter for the goods rows. It creates each row's listeners once, when a row view is
     * first made. The listeners find their row through the view tag, which is reset to the current
     * position each time the view is bound.
     */
    private class ReviewAdapter extends CommonAdapter {

        public ReviewAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder viewHolder;
            final EditText etReview;
            final RatingBar rating;
            if (convertView == null) {
                viewHolder = getViewHolder(null, parent, getItemResId());
                etReview = (EditText) viewHolder.getView(R.id.et_review);
                compatTextSize(etReview, 44.0f);

                // 兼容类
                Compatible.compatSize(new View[]{viewHolder.getView(R.id.iv_img), viewHolder.getView(R.id.tv_ic_picture)}, new int[]{174, 136});

                // Records which row the user tapped into, so the next rebinding keeps focus on
                // that row's field.
                etReview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mEtReviewIndex = (int) v.getTag();
                        }
                        // Returning false lets the EditText still handle the touch itself.
                        return false;
                    }
                });
                final EditText text = etReview;
                etReview.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Blank text removes the content from the row map, so an erased review
                        // is submitted as empty.
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            Map<String, Object> item = (Map<String, Object>) getItem((int) text.getTag());
                            item.put("content", s.toString());
                        } else {
                            ((Map<String, Object>) getItem((int) text.getTag())).remove("content");
                        }
                    }
                });
                rating = (RatingBar) viewHolder.getView(R.id.rating);
                rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // A 0 rating is never stored. A row dragged back to 0 keeps any earlier
                        // rating, and a never-rated row stays without a "rating" key, which blocks
                        // submission.
                        if (rating != 0) {
                            Map<String, Object> item = (Map<String, Object>) getItem((int) ratingBar.getTag());
                            item.put("rating", rating);
                        }
                    }
                });
            } else {
                viewHolder = getViewHolder(convertView, parent, getItemResId());
                etReview = (EditText) viewHolder.getView(R.id.et_review);
                rating = (RatingBar) viewHolder.getView(R.id.rating);
            }
            // Tags are set before convertItem so that its setText and setRating calls fire the
            // listeners against this position's map.
            etReview.setTag(position);
            rating.setTag(position);
            // Focus is cleared on every rebind and given back only to the row stored in
            // mEtReviewIndex, so a recycled view does not keep focus for a different row.
            etReview.clearFocus();
            if (mEtReviewIndex != -1) {
                if (mEtReviewIndex == position) {
                    etReview.requestFocus();
                }
            }
            convertItem(getItem(position), viewHolder, position);
            return viewHolder.getContentView();
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
        }
    }

    /**
     * Grid adapter for one row's uploaded images, each shown as a DelImageView with a delete
     * action.
     */
    private class ReviewImgAdapter extends CommonAdapter {
        private int mPosition;

        public ReviewImgAdapter(List data) {
            super(getActivity(), data, R.layout.lay_simple_del_imageview);
        }

        @Override
        public int getCount() {
            // Shows at most 5 images, even if the list holds more.
            return getDatum().size() < 5 ? getDatum().size() : 5;
        }

        @Override
        public void convert(Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 148);
            DelImageView delIv = (DelImageView) holder.getContentView();
            delIv.setBorderRadius(6.0f);
            holder.setImageViewByAddress(item, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Removes the clicked image by its index from the list of the row this adapter
                    // currently serves, then redisplays that list.
                    List list = REVIEW_IMAGE.get(mPosition);
                    list.remove(position);
                    resetData(list);
                }
            });
        }

        public void updatePosition(int position) {
            this.mPosition = position;
        }
    }

    @Override
    public void onClick(View v) {
        // Submission requires a "rating" key in every row; a single unrated row shows a toast and
        // nothing is sent. With no rows, the check passes.
        List<Map<String, Object>> adapterData = getAdapter().getDatum();
        boolean isRating = true;
        for (Map<String, Object> map : adapterData) {
            if (!map.containsKey("rating")) {
                isRating = false;
                break;
            }
        }
        if (!isRating) {
            sendMessage(null, "给个心吧!", null, MessageHandler.WHAT_TOAST);
        } else {
            String shopId = null;
            JSONArray array = new JSONArray();
            for (int i = 0; i < adapterData.size(); i++) {
                Map<String, Object> item = adapterData.get(i);
                // Only the first row's shop_id is read, and the whole order is submitted under
                // that one shop id.
                if (shopId == null) {
                    shopId = item.get("shop_id").toString();
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("goods_id", item.get("goods_id").toString());
                    // Score defaults to 0.0 and content to an empty string. Images are added only
                    // for rows that have uploads.
                    obj.put("score", item.containsKey("rating") ? item.get("rating") : 0.0f);
                    obj.put("content", item.containsKey("content") ? item.get("content").toString() : "");
                    if (REVIEW_IMAGE.containsKey(i)) {
                        obj.put("images", JsonFormat.decodeJsonArray(REVIEW_IMAGE.get(i).toArray()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
            }

            // The goods array is embedded as a JSON string, and the whole object is sent as the
            // "goods_list" parameter. Request id 2 sends the reply to the submit branch of
            // onConnComplete.
            JSONObject reviewData = JsonFormat.getJson(new String[]{"order_id", "shop_id", "goods_list"}, new Object[]{getArguments().getString("s_order_id"), shopId, array.toString()});
            openUrl(Cons.URL.BASE + "/shop/ShopComment/add", new RequestParams(new String[]{"sess_id", "goods_list"}, new String[]{getSessId(), reviewData.toString()}), 2);
        }
    }
}

/*
 * Shows nearby shops in a list under a header that holds a category selector and a sort selector.
 * It builds on the recommendation list it extends. On start it asks the server for shop
 * categories, puts an "all" entry at the front of that list, and registers this fragment for
 * location callbacks. Picking a category stores its id in cateType and reloads the nearby list.
 * Each location fix sets latLng and redraws the rows so they can show their distance from the
 * device. A single popup is created on first use and serves both selectors; `which` 1 marks the
 * category list and `which` 0 the sort list.
 */
package com.solmeza.xbz.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 周边
 */
public class SurroundingFrag extends NewRecommendations implements ListPopupWindow.OnItemClickListener, ListPopupWindow.ListPopupDataSetObserver, View.OnClickListener, BaiduLocationHelper.OnReceiveLocationListener {
    private View linTemp;
    private TextView tvCate;
    private TextView tvSort;
    private ListPopupWindow listPopupWindow;

    /**
     * Categories from the server with an added entry at index 0 that has only a name and no id.
     * Popup positions map directly onto these indices.
     */
    private List<Map<String, Object>> cateList;
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Sent as the "type" parameter of the nearby request. It is null after the user picks the
     * first ("all") entry and holds a category id otherwise.
     */
    private String cateType;
    /**
     * Null until the first location fix arrives. While it is null, convertItem hides the distance
     * label.
     */
    private LatLng latLng;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_surrounding, lv.mRecyclerView, false);
        lv.setParallaxHeader(headerView);
        this.tvCate = (TextView) headerView.findViewById(R.id.tv_cate);
        this.tvSort = (TextView) headerView.findViewById(R.id.tv_sort);
        this.linTemp = headerView.findViewById(R.id.lin_temp);
        setOnClick(this, headerView.findViewById(R.id.lin_cate), headerView.findViewById(R.id.lin_sort));
        Compatible.compatHeight(linTemp, 140);
        // Request code 1 routes the response to the category branch of onConnComplete. Every other
        // code goes to the shop-list branch.
        openUrl(Cons.URL.BASE + "/shop/Nearby/shopType", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1, false, new Object[]{});
        // This fragment receives fixes through onReceiveLocation. onDestroy unregisters it and
        // stops the helper.
        this.baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        setFlexRightText(R.string.text_ic_shopping_cart1);
    }

    @Override
    public void onRightClickListener() {
        replaceFragment(new ShoppingCartFrag(), true);
    }


    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText("暂无周边店铺");
    }


    @Override
    public void onConnComplete(final String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                // The server list is parsed here and then gets an "all" entry inserted at index 0.
                // Because that entry has no "id", onPopupListItemClick must treat position 0 on
                // its own.
                this.cateList = JsonFormat.formatArray(result, new String[]{"id", "cat_name", "color", "icon"});
                Map<String, Object> map = new HashMap<>();
                map.put("cat_name", getString(R.string.text_all_cate));
                this.cateList.add(0, map);
                // The category label starts as the "all" entry's name.
                tvCate.setText(cateList.get(0).get("cat_name").toString());
                break;
            default:
                // Any response that is not request code 1 is treated as a page of nearby shops. It
                // ends the refresh before the rows are inserted.
                lv.onRefreshComplete();
                adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "count", "sum", "sale_sum", "longitude", "latitude"}), true);
                break;
        }
    }

    @Override
    public void onConnError(final String result, int which, Object[] tag) {
        // Only errors for request code 0 end the refresh and clear the rows. Errors for other
        // codes are ignored.
        if (which == 0) {
            lv.onRefreshComplete();
            adapter.removeAll();
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_cate:
                // Both selectors share one popup. Tapping either selector while the popup is open
                // closes it and does not switch lists.
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    dismissListPopupWindow();
                } else {
                    showListPopupWindow(cateList, 1);
                }
                break;
            case R.id.lin_sort:
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    dismissListPopupWindow();
                } else {
                    // The three sort options are rebuilt on each open. Choosing one only changes
                    // the sort label (which 0 in onPopupListItemClick) and sends no request.
                    List<Map<String, Object>> sortList = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("cat_name", getString(R.string.text_intelligent_sorting));
                    sortList.add(map);
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("cat_name", getString(R.string.text_praise_preferred));
                    sortList.add(map1);
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("cat_name", getString(R.string.text_sentiment_preferred));
                    sortList.add(map2);
                    showListPopupWindow(sortList, 0);
                }
                break;
            case R.id.tv_ic_shrink:
                dismissListPopupWindow();
                break;
        }
    }

    private void showListPopupWindow(List<Map<String, Object>> datum, int which) {
        // Nothing is shown for an empty option list.
        if (!UltimateUtils.isListEmpty(datum)) {
            // The popup is created and styled only once. It is then reused for every later show.
            if (listPopupWindow == null) {
                listPopupWindow = new ListPopupWindow(getActivity(), R.layout.lay_surrounding_popup_list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listPopupWindow.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
                listPopupWindow.setAnimationStyle(R.style.TransTopAnim);
                listPopupWindow.setColorBackGroundDrawable("#000000", 0x4c);
            }
            // The observer and the item listener are re-attached on every show, so the listener
            // always carries the `which` of the list now displayed.
            listPopupWindow.registerListDataSetObserver(this);
            listPopupWindow.setOnItemClickListener((new ListPopupWindow()).new ListPopupClickListener(this, which));
            // Lists longer than five entries are capped at a third of the screen height, for
            // example 640 px on a 1920 px screen. Shorter lists wrap their content.
            if (datum.size() > 5) {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.ultimate_lv).getLayoutParams();
                lp.height = mScreenHeight / 3;
            } else {
                listPopupWindow.findViewById(R.id.ultimate_lv).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listPopupWindow.setDatum(datum, R.layout.lay_surrounding_list_popup_item);
            // The popup is anchored below the header strip, offset 5 px down.
            listPopupWindow.showAsDropDown(linTemp, 0, 5);
        }
    }

    private void dismissListPopupWindow() {
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
    }

    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow, AdapterView<?> parent, View view, int position, long id, int which) {
        // The popup is closed first. The chosen label defaults to "" when the row is null or has
        // no cat_name.
        dismissListPopupWindow();
        Object object = parent.getItemAtPosition(position);
        String catName = "";
        if (object != null) {
            Map<String, Object> map = (Map<String, Object>) object;
            if (map.get("cat_name") != null) {
                catName = map.get("cat_name").toString();
            }
        }
        if (which == 0) {
            //排序
            tvSort.setText(catName);
        } else if (which == 1) {
            //分类
            tvCate.setText(catName);
            // Position 0 is the added "all" entry, so the filter is cleared. Any other position
            // indexes cateList directly to read the category id.
            if (position == 0) {
                cateType = null;
            } else {
                cateType = cateList.get(position).get("id").toString();
            }
            // Only a category choice reloads the nearby list with the new cateType.
            openUrl();
        }
    }

    @Override
    public void onDataChange(Object object, Holder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) object;
        if (map.get("icon") != null) {
            holder.setTypeFace(R.id.tv_ic, map.get("icon").toString());
            holder.setTextColor(R.id.tv_ic, map.get("color").toString());
        } else {
            holder.setText(R.id.tv_ic, null);
        }
        holder.setText(R.id.text1, map.get("cat_name").toString());
    }

    @Override
    public void openUrl() {
        // Reloads nearby shops for the session. The type is null when no category filter is
        // chosen.
        openUrl(Cons.URL.BASE + "/shop/Nearby/index", new RequestParams(new String[]{"sess_id", "type"}, new String[]{getSessId(), cateType}), false, new Object[]{});
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int parentPosition, long itemPosition, int clickTag) {
        // Any open popup is closed before the shop's page replaces this fragment. The row's "id"
        // is passed as s_id.
        dismissListPopupWindow();
        replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{((Map<String, Object>) data).get("id")}), true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        // Distance is shown only when the shop has both coordinates and a device fix exists.
        if (!isEmpty(map.get("longitude")) && !isEmpty(map.get("latitude")) && latLng != null) {
            holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);
            LatLng latLng1 = new LatLng(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()));
            // DistanceUtil returns metres. For example, 850 is shown with "m", and 2350 is divided
            // to 2.35 before it gets "km".
            double distance = DistanceUtil.getDistance(latLng, latLng1);
            if (distance < 1000) {//单位米
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
            } else {
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance / 1000) + "km");
            }
        } else {
            holder.setVisibility(R.id.tv_distance_kilometer, View.GONE);
        }
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
        holder.setText(R.id.tv_shop_name, map.get("shop_name"));
        holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_distance, getString(R.string.text_f_sales_volume, map.get("sale_sum")));
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // The score is parsed as a float to set the star rating, so each row needs a numeric
        // "score".
        ratingBar.setRating(Float.valueOf(map.get("score").toString()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the popup and stops location updates so that no callbacks reach a destroyed
        // fragment.
        dismissListPopupWindow();
        if (baiduLocationHelper != null) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The fix is stored here. The adapter is notified through runOnUiThread, so every row
        // rebinds and computes its distance on the UI thread.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

}

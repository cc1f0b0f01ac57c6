/*
 * Shows one product's details and lets the user call the shop, open the shop, read reviews, add
 * the product to the cart or buy it now. initEvent fires three requests for the product, the first
 * page of its reviews and its shop. onConnComplete fills the screen from each reply, picking the
 * branch by the request number. Values from those replies (mobile, shopLogo, homeImg, goodsName)
 * are kept in fields for the click handlers. The buy-now popup builds its order from the text the
 * screen shows, so it only submits once the product and shop replies have filled those views.
 */
package com.solmeza.xbz.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.PaginationView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class GoodsDetailsFrag extends UltimateNetFrag implements View.OnClickListener, PaginationView.OnPaginationScrollListener, AdapterView.OnItemClickListener {

    /**
     * Switches between the top pane and the picture-and-text pane; its state sets the title in
     * onPaginationScroll.
     */
    private PaginationView paginationView;

    private ScrollView scrollView;

    private TextView tvGoodsName;

    private TextView tvShopName;

    private TextView tvGoodsDescribe;

    private TextView tvNewPrice;

    private TextView tvOldPrice;

    private TextView tvHasSales;

    private TextView tvInventory;

    private TextView tvAddress;

    private TextView tvComments;

    /**
     * Image pager, fed from the product reply's images list.
     */
    private ViewPagerIndicator vp;

    /**
     * Grid of the first review's images, backed by adapter.
     */
    private GridView gv;

    /**
     * Renders the product's info field as HTML.
     */
    private WebView webView;

    /**
     * Product id from argument s_id, sent with the product, review, cart and order requests.
     */
    private String id;

    /**
     * Shop phone number from the shop reply; the call button dials it, and it is null until that
     * reply arrives.
     */
    private String mobile;

    private String shopId;

    /**
     * Set to "" when the shop reply has no logo; it stays null until that reply arrives, which
     * keeps the buy-now submit from sending.
     */
    private String shopLogo;

    /**
     * Kept exactly as the product reply gives it and put into the order JSON unchanged.
     */
    private Object homeImg;

    /**
     * Null until the product reply arrives; add-to-cart shows a warning instead of sending while
     * it is empty.
     */
    private String goodsName;

    /**
     * Created on the first buy-now click, reused after that, and dismissed in onPause.
     */
    private GoodsNumPopup mGoodsNumPopup;

    private GoodsImageAdapter adapter;

    @Override
    public void initEvent(Bundle savedInstanceState) {

        Map<String, Object> map = getArgument(new String[]{"s_id", "s_shop_id"});

        setFlexTitle(R.string.text_goods_details);

        setFlexRightText(getString(R.string.text_ic_shopping_cart1));

        setOnFlexibleClickListener();

        setFlexRightTextSize(60f);

        setOnClick(this, R.id.tv_ic_call, R.id.lin_shop, R.id.lin_add_shopping_cart, R.id.lin_buy_now, R.id.lin_look_more_comments, R.id.fl_top);

        id = map.get("s_id").toString();

        shopId = map.get("s_shop_id").toString();

        // The grid starts with an empty list; the review reply adds the first review's images.
        gv.setAdapter(adapter = new GoodsImageAdapter(getActivity(), new ArrayList(), R.layout.lay_simple_imageview));

        gv.setOnItemClickListener(this);

        vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));

        // Strikes through the original price so it reads as the price before the discount.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Product request, opened without a request number; its reply is parsed in the default
        // branch of onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsDetail", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}));

        // Request 1 loads the reviews for this goods and shop; request 2 below loads the shop.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"}, new String[]{getSessId(), shopId, id}), 1);

        openUrl(Cons.URL.BASE + "/shop/Nearby/shopDetail", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}), 2);

        paginationView.setOnPaginationScrollListener(this);

    }

    @Override
    public int setContentView() {
        return R.layout.lay_goods_details;
    }

    @Override
    public void initView() {

        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvHasSales = (TextView) findViewById(R.id.tv_has_sales);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvComments = (TextView) findViewById(R.id.tv_comments);
        tvInventory = (TextView) findViewById(R.id.tv_inventory);
        gv = (GridView) findViewById(R.id.gv);
        paginationView = (PaginationView) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.web_view);

    }

    /**
     * Handles each reply by its request number: 1 reviews, 2 shop, 3 cart add, 4 order confirm;
     * any other number takes the default branch, which parses product fields.
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {

        Map<String, Object> map;

        switch (which) {

            case 1:

                map = JsonFormat.formatJson(result, "ret", "page");

                // The page object's total is the whole review count, not the size of this page.
                Map<String, Object> pageMap = JsonFormat.formatJson(map.get("page"), "total", "curPage");

                int reviewCount = Integer.valueOf(pageMap.get("total").toString());

                // With no reviews, the comment rows are hidden and the header shows the no-comment
                // text on a white strip over a grey group.
                if (reviewCount <= 0) {

                    setText(R.id.tv_comments, getString(R.string.text_no_comment));

                    setViewVisible(new int[]{R.id.lin_comments, R.id.lin_look_more_comments}, new int[]{View.GONE, View.GONE});

                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.lin_comments_group), getResources().getColor(R.color.c_f5f5f5));

                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.tv_comments), 0xffffffff);

                } else {

                    setViewVisible(R.id.lin_comments, View.VISIBLE);

                    // Exactly one review is already shown here, so the link to more is hidden.
                    // With a total of 5 the link shows and the header reads the all-comments text
                    // followed by "(5)".
                    if (reviewCount == 1) {

                        setViewVisible(R.id.lin_look_more_comments, View.GONE);

                    } else {

                        setViewVisible(R.id.lin_look_more_comments, View.VISIBLE);

                    }

                    setText(tvComments, getString(R.string.text_all_comments) + "(" + pageMap.get("total") + ")");

                    List ret = JsonFormat.formatArray(map.get("ret"), "id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status");

                    // Only the first review in the list is shown on this screen.
                    map = (Map) ret.get(0);

                    adapter.addAllDatum(JsonFormat.formatArray(map.get("images")), false);

                    // The reply row is shown only when the review has a reply.
                    if (isEmpty(map.get("reply"))) {

                        setViewVisible(R.id.tv_reply, View.GONE);

                    } else {

                        setViewVisible(R.id.tv_reply, View.VISIBLE);

                        setText(R.id.tv_reply, map.get("reply"));

                    }

                    setText(R.id.tv_nickname, map.get("user_name"));

                    setText(R.id.tv_comment, map.get("content"));

                    // add_time is a Unix timestamp, shown here in yyyy-MM-dd HH:mm format.
                    setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))), "yyyy-MM-dd HH:mm"));

                    ((RatingBar) findViewById(R.id.rating)).setRating(Float.valueOf(map.get("score").toString()));

                }

                break;

            case 2:

                map = JsonFormat.formatJson(result, "id", "shop_name", "shop_logo", "address", "mobile", "open_time", "close_time", "longitude", "latitude", "exchange_rate", "shop_money", "total_money", "score", "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type", "goods_total");

                mobile = map.get("mobile").toString();

                // An empty logo becomes "" rather than null, so the submit check still passes for
                // a shop without a logo.
                shopLogo = isEmpty(map.get("shop_logo")) ? "" : map.get("shop_logo").toString();

                sendMessage(tvShopName, map.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);

                sendMessage(tvAddress, map.get("address"), null, MessageHandler.WHAT_SET_TEXT);

                break;

            case 3:

                setFlexRightBadgeVisible(true);

                sendMessage(null, getString(R.string.text_add_shopping_cart_success), null, MessageHandler.WHAT_TOAST);

                break;

            case 4:

                replaceFragment(new ConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}), true);

                break;

            default:

                map = JsonFormat.formatJson(result, "id", "shop_id", "title", "subtitle", "pro_cat_id", "shop_cat_id", "original_price", "now_price", "home_img", "images", "info", "sum_sale", "is_inventory", "inventory");

                // Kept for the order JSON built in GoodsNumPopup.
                homeImg = map.get("home_img");

                List<String> imgList = JsonFormat.formatArray(map.get("images"));

                List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();

                // Each image address becomes a pager bean loaded over HTTP, in the reply's order.
                for (int i = 0; i < imgList.size(); i++) {

                    data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));

                }

                vp.setImageAdapter(data);

                // goodsName is set here as well as shown; an empty title stores "", so add-to-cart
                // keeps refusing.
                sendMessage(tvGoodsName, goodsName = UltimateUtils.isEmpty(map.get("title")) ? "" : map.get("title").toString(), null, MessageHandler.WHAT_SET_TEXT);

                sendMessage(tvGoodsDescribe, map.get("subtitle"), null, MessageHandler.WHAT_SET_TEXT);

                // The price is shown with a "¥" prefix. The order code strips that first character
                // with substring(1), so "¥12.5" gives back "12.5".
                sendMessage(tvNewPrice, "¥" + map.get("now_price"), null, MessageHandler.WHAT_SET_TEXT);

                sendMessage(tvOldPrice, map.get("original_price"), null, MessageHandler.WHAT_SET_TEXT);

                sendMessage(tvHasSales, getString(R.string.text_f_sold, map.get("sum_sale")), null, MessageHandler.WHAT_SET_TEXT);

                // The stock line is written only when is_inventory equals "2"; otherwise
                // tvInventory keeps its layout text.
                if (map.get("is_inventory") != null && map.get("is_inventory").equals("2")) {

                    sendMessage(tvInventory, "库存" + map.get("inventory") + "份", null, MessageHandler.WHAT_SET_TEXT);

                }

                // The HTML is loaded with no base URL, so only absolute links in it resolve.
                webView.loadDataWithBaseURL(null, map.get("info").toString(), "text/html", "UTF-8", null);

                break;

        }

    }

    @Override
    public boolean isShowWindow(int which) {

        // Returns true for the cart-add and order requests; for other request numbers the parent
        // class decides.
        return which == 4 || which == 3 || super.isShowWindow(which);

    }

    @Override
    public void onRightClickListener() {

        // Opening the cart also hides the badge that a successful add (request 3) turned on.
        replaceFragment(new ShoppingCartFrag(), true);

        setFlexRightBadgeVisible(false);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_ic_call://拨打店铺电话

                UltimateService.callDial(getActivity(), mobile);

                break;

            case R.id.lin_shop:

                replaceFragment(new ShopDetailsFrag().setArgument(new String[]{"s_shop_id", "i_shop_type"}, new Object[]{shopId, ShopDetailsFrag.SURROUNDING}), true);

                break;

            case R.id.lin_look_more_comments://查看更多评论

                replaceFragment(new GoodsReviewFrag().setArgument(new String[]{"s_shop_id", "s_goods_id"}, new Object[]{shopId, id}), true);

                break;

            case R.id.fl_top:

                // Resets the pagination to the top pane before scrolling, so the title switches
                // back to goods details.
                paginationView.setCurrentPagination(PaginationView.ScrollState.SCROLL_STATE_TOP);

                scrollView.smoothScrollTo(0, 0);

                break;

            case R.id.lin_add_shopping_cart:

                // Blocks the add until the product reply has given a title.
                if (TextUtils.isEmpty(goodsName)) {

                    sendMessage(null, getString(R.string.text_goods_info_incomplete), null, MessageHandler.WHAT_TOAST);

                    break;

                }

                // Request 3; on success the cart badge shows and a toast appears.
                openUrl(Cons.URL.BASE + "/shop/ShopCart/add", new RequestParams(new String[]{"sess_id", "goods_id", "shop_id", "goods_name"}, new String[]{getSessId(), id, shopId, goodsName}), 3);

                break;

            case R.id.lin_buy_now:

                if (mGoodsNumPopup == null) {

                    mGoodsNumPopup = new GoodsNumPopup(getActivity());

                }

                // The popup is re-shown from the bottom on each click; its quantity view keeps the
                // last value.
                mGoodsNumPopup.setAlpha(0.5);

                mGoodsNumPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);

                break;

        }

    }

    @Override
    public void onPaginationScroll(PaginationView.ScrollState stateType) {

        if (stateType == PaginationView.ScrollState.SCROLL_STATE_TOP) {

            setFlexTitle(R.string.text_goods_details);

        } else {

            setFlexTitle(R.string.text_image_text_details);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Opens the image viewer with the grid's whole list and the tapped index, loading the
        // images over HTTP.
        startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);

    }

    /**
     * Shows each review image in the grid, resized by Compatible before the image is loaded over
     * HTTP.
     */
    private class GoodsImageAdapter extends CommonAdapter {

        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {

            Compatible.compatSize(holder.getContentView(), 178);

            holder.setImageViewByAddress(item, ((ImageView) holder.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, null);

        }

    }

    /**
     * Quantity picker for buy-now: tv_num holds the count, minus and plus change it, and submit
     * sends the order request.
     */
    private class GoodsNumPopup extends UltimatePopupWindow implements View.OnClickListener {

        public GoodsNumPopup(Context context) {

            super(context, R.layout.lay_goods_buy_now, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        }

        @Override
        protected void initView() {


        }

        @Override
        protected void initEvent() {

            setAnimationStyle(R.style.DialogTransBottomAnim);

            setOnClick(this, R.id.tv_minus, R.id.tv_plus, R.id.tv_submit);

        }

        @Override
        public void onClick(View v) {

            TextView tvNum = (TextView) findViewById(R.id.tv_num);

            // The count is read again from tv_num's text on every click, so that text must always
            // parse as an int.
            int num = Integer.valueOf(GoodsDetailsFrag.this.getTextViewText(tvNum));

            switch (v.getId()) {

                case R.id.tv_minus:

                    // Minus lowers the count, then disables itself once it reaches 1. For example,
                    // 2 becomes 1 and minus is disabled; plus enables it again.
                    GoodsDetailsFrag.this.setText(tvNum, String.valueOf(--num));

                    if (num == 1) {

                        v.setEnabled(false);

                    }

                    break;

                case R.id.tv_plus:

                    findViewById(R.id.tv_minus).setEnabled(true);
                    GoodsDetailsFrag.this.setText(tvNum, String.valueOf(++num));

                    break;

                case R.id.tv_submit:

                    // Sends only when the shop name, logo, shop id, home image, product name and
                    // price are all present, so both the product and shop replies must have
                    // arrived. Otherwise the popup just closes.
                    if (!GoodsDetailsFrag.this.isEmpty(tvShopName.getText()) && shopLogo != null && !GoodsDetailsFrag.this.isEmpty(shopId) && !GoodsDetailsFrag.this.isEmpty(homeImg) && !GoodsDetailsFrag.this.isEmpty(tvGoodsName.getText()) && !GoodsDetailsFrag.this.isEmpty(tvNewPrice.getText())) {

                        // Builds shop_list as an array holding one shop object, whose goods_list
                        // holds the one product.
                        JSONArray array = new JSONArray();

                        JSONObject obj = new JSONObject();

                        JSONArray goodsList = new JSONArray();

                        try {

                            JSONObject goods = new JSONObject();

                            goods.put("goods_id", GoodsDetailsFrag.this.id);

                            // The quantity is read again from tv_num rather than from num above.
                            int goodsNum = Integer.valueOf(GoodsDetailsFrag.this.getTextViewText(findViewById(R.id.tv_num)));

                            goods.put("num", goodsNum);

                            goods.put("title", tvGoodsName.getText().toString());

                            goods.put("subtitle", GoodsDetailsFrag.this.isEmpty(tvGoodsDescribe.getText()) ? "" : tvGoodsDescribe.getText().toString());

                            goods.put("original_price", tvOldPrice.getText().toString());

                            // Takes the price text minus its "¥" prefix.
                            goods.put("now_price", tvNewPrice.getText().toString().substring(1));

                            goods.put("home_img", homeImg);

                            goodsList.put(goods);

                            obj.put("shop_id", GoodsDetailsFrag.this.shopId);

                            obj.put("shop_name", tvShopName.getText().toString());

                            obj.put("shop_logo", shopLogo);

                            // Total is the unit price times the quantity. For example, "¥12.5"
                            // with a count of 3 gives 37.5.
                            obj.put("goods_amount", Double.valueOf(tvNewPrice.getText().toString().substring(1)) * goodsNum);

                            obj.put("goods_list", goodsList);

                            array.put(obj);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                        // Request 4; its raw reply is passed to ConfirmOrderFrag as s_result.
                        GoodsDetailsFrag.this.openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder", new RequestParams(new String[]{"sess_id", "shop_list"}, new String[]{GoodsDetailsFrag.this.getSessId(), array.toString()}), 4);

                    }

                    // The popup closes whether or not the order was sent.
                    dismiss();

                    break;

            }

        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Closes the popup when the fragment pauses, so it does not stay on screen over another
        // page.
        if (mGoodsNumPopup != null) {

            mGoodsNumPopup.dismiss();

        }

    }

}

/*
 * Shows one product's details page. On creation it sends three requests keyed by the goods id and
 * shop id passed in as arguments. onConnComplete sorts the responses by request number and fills
 * the matching views: the goods header and HTML body, the first review with its images, and the
 * shop name, address, phone and logo. The parsed values are kept in fields and on-screen text
 * views, and the cart, call and buy-now actions read them back later, so each of those actions
 * needs its matching response first. Buy-now opens a quantity popup whose submit builds a
 * one-shop, one-item order and hands the server's reply to the order confirmation screen.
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
import com.bellebex.ultimatefram.view.PaginationView1;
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
 * Listens for its own button clicks, for the pagination view's scroll state to switch the title,
 * and for taps on the review image grid.
 */
public class GoodsDetailsFrag1 extends UltimateNetFrag implements
        View.OnClickListener, PaginationView.OnPaginationScrollListener,
        AdapterView.OnItemClickListener {
    private ViewPagerIndicator vp;
    private PaginationView1 paginationView;
    private TextView tvGoodsName, tvShopName;
    private TextView tvGoodsDescribe;
    private TextView tvNewPrice, tvOldPrice;
    private TextView tvHasSales;
    private TextView tvAddress;
    private GridView gv;
    private GoodsImageAdapter adapter;
    private ScrollView scrollView;
    private GoodsNumPopup mGoodsNumPopup;
    private WebView webView;

    private TextView tvComments;

    /**
     * id and shopId come from the fragment arguments and key every request and navigation in this
     * class.
     */
    private String shopId, id;
    /**
     * mobile and shopLogo are filled from the shop response and goodsName from the goods response;
     * goodsName stays null until then, which blocks adding to the cart.
     */
    private String mobile, shopLogo, goodsName;

    /**
     * Cover image value from the goods response, kept as returned and sent as home_img in the
     * buy-now order; submit is refused while it is empty.
     */
    private Object homeImg;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_id", "s_shop_id"});
        setFlexTitle(R.string.text_goods_details);
        setFlexRightText(getString(R.string.text_ic_shopping_cart1));
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);

        setOnClick(this, R.id.tv_ic_call, R.id.lin_shop, R.id.lin_add_shopping_cart, R.id.lin_buy_now,
                R.id.lin_look_more_comments, R.id.fl_top);

        // Both arguments are required: if either is missing from the map, toString throws here.
        id = map.get("s_id").toString();
        shopId = map.get("s_shop_id").toString();

        // The grid starts empty and is filled later from the first review's images.
        gv.setAdapter(adapter = new GoodsImageAdapter(getActivity(), new ArrayList(), R.layout.lay_simple_imageview));
        gv.setOnItemClickListener(this);

        vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));

        // The old price is drawn struck through next to the current price.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Goods detail is requested without a request number, so its response is handled by the
        // default branch of onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsDetail", new RequestParams(new String[]{
                "sess_id", "id"
        }, new String[]{getSessId(), id}));

        // Request 1 loads this item's reviews and request 2 loads the shop. Each branch of
        // onConnComplete fills only its own views, so no branch needs another response to have
        // arrived first.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{
                "sess_id", "shop_id", "goods_id"
        }, new String[]{getSessId(), shopId, id}), 1);
        openUrl(Cons.URL.BASE + "/shop/Nearby/shopDetail", new RequestParams(new String[]{
                "sess_id", "id"
        }, new String[]{getSessId(), shopId}), 2);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_goods_details1;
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
        gv = (GridView) findViewById(R.id.gv);
        paginationView = (PaginationView1) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.web_view);
    }

    /**
     * Dispatches each response by the number given to openUrl: 1 reviews, 2 shop, 3 cart add, 4
     * order confirm, and anything else the goods detail.
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ret", "page"});
                Map<String, Object> pageMap = JsonFormat.formatJson(map.get("page"), new String[]{"total", "curPage"});
                // total counts all reviews, while only the first entry of ret is rendered below.
                final int reviewCount = Integer.valueOf(pageMap.get("total").toString());

                // Example: total 0 hides the review block and shows a no-comment line on a grey
                // group background; total 1 shows the review but hides the look-more link; total 5
                // shows both and heads the section with the all-comments text followed by (5).
                if (reviewCount <= 0) {
                    setText(R.id.tv_comments, getString(R.string.text_no_comment));
                    setViewVisible(new int[]{R.id.lin_comments, R.id.lin_look_more_comments}, new int[]{View.GONE, View.GONE});
                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.lin_comments_group), getResources().getColor(R.color.c_f5f5f5));
                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.tv_comments), -1);
                } else {
                    setViewVisible(R.id.lin_comments, View.VISIBLE);
                    if (reviewCount == 1) {
                        setViewVisible(R.id.lin_look_more_comments, View.GONE);
                    } else {
                        setViewVisible(R.id.lin_look_more_comments, View.VISIBLE);
                    }
                    setText(tvComments, getString(R.string.text_all_comments) + "(" + pageMap.get("total") + ")");

                    // Only the first comment is shown on the details page
                    Map<String, Object> m = (Map<String, Object>) JsonFormat.formatArray(map.get("ret"), new String[]{
                            "id", "shop_id", "user_name", "user_id", "user_photo",
                            "order_id", "goods_id", "content", "images", "is_reply",
                            "reply", "score", "reply_time", "add_time", "status"
                    }).get(0);

                    // Loads the review's image addresses into the grid, which opens the image
                    // viewer when a cell is tapped.
                    adapter.addAllDatum(JsonFormat.formatArray(m.get("images")), false);
                    // The merchant reply line appears only when the review has a reply.
                    if (isEmpty(m.get("reply"))) {
                        setViewVisible(R.id.tv_reply, View.GONE);
                    } else {
                        setViewVisible(R.id.tv_reply, View.VISIBLE);
                        setText(R.id.tv_reply, m.get("reply"));
                    }
                    setText(R.id.tv_nickname, m.get("user_name"));
                    setText(R.id.tv_comment, m.get("content"));
                    // add_time is parsed as a Unix timestamp in a long and shown in year-month-day
                    // hour:minute form.
                    setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(m.get("add_time"))), "yyyy-MM-dd HH:mm"));

                    ((RatingBar) findViewById(R.id.rating)).setRating(Float.valueOf(m.get("score").toString()));
                }

                break;

            case 2:
                map = JsonFormat.formatJson(result, new String[]{
                        "id", "shop_name", "shop_logo", "address", "mobile",
                        "open_time", "close_time", "longitude", "latitude",
                        "exchange_rate", "shop_money", "total_money", "score",
                        "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type",
                        "goods_total"
                });
                // Kept for the call button; if the mobile field is missing, toString throws here.
                mobile = map.get("mobile").toString();
                // shopLogo becomes "" rather than null when absent; the buy-now submit only waits
                // for it to be set.
                shopLogo = isEmpty(map.get("shop_logo")) ? "" : map.get("shop_logo").toString();
                // The shop name text is also one of the values the buy-now submit checks before
                // sending.
                sendMessage(tvShopName, map.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvAddress, map.get("address"), null, MessageHandler.WHAT_SET_TEXT);
                break;

            case 3:
                // A successful cart add shows the badge on the cart button until the cart is
                // opened.
                setFlexRightBadgeVisible(true);
                sendMessage(null, getString(R.string.text_add_shopping_cart_success), null, MessageHandler.WHAT_TOAST);
                break;

            case 4:
                // The raw confirm-order reply is passed on unparsed to the confirmation screen.
                replaceFragment(new ConfirmOrderFrag()
                                .setArgument(new String[]{"s_result"}, new Object[]{result})
                        , true);
                break;

            default:
                map = JsonFormat.formatJson(result, new String[]{
                        "id", "shop_id", "title", "subtitle",
                        "pro_cat_id", "shop_cat_id", "original_price",
                        "now_price", "home_img", "images", "info", "sum_sale"
                });
                homeImg = map.get("home_img");
                // Each image address becomes an HTTP-loaded page of the top image pager.
                List<String> data = JsonFormat.formatArray(map.get("images"));
                List<UltimatePagerImageAdapter.UltimatePagerImageBean> imageBeen = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    imageBeen.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(data.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
                }
                vp.setImageAdapter(imageBeen);
                // goodsName is stored as well as shown; an empty title becomes "", so add-to-cart
                // stays blocked for it.
                sendMessage(tvGoodsName, goodsName = UltimateUtils.isEmpty(map.get("title")) ? "" : map.get("title").toString(), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvGoodsDescribe, map.get("subtitle"), null, MessageHandler.WHAT_SET_TEXT);
                // The price is shown with a ¥ prefix; the buy-now submit strips that first
                // character to get the number back.
                sendMessage(tvNewPrice, "¥" + map.get("now_price"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvOldPrice, map.get("original_price"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvHasSales, getString(R.string.text_f_sold, map.get("sum_sale")), null, MessageHandler.WHAT_SET_TEXT);

                // The info field is HTML markup, rendered in the web view as UTF-8 with no base
                // URL.
                webView.loadDataWithBaseURL(null, map.get("info").toString(), "text/html", "UTF-8", null);
                break;
        }
    }

    /**
     * Requests 3 and 4, which are sent from user taps, return true; all others defer to the base
     * class.
     */
    @Override
    public boolean isShowWindow(int which) {
        return which == 4 || which == 3 || super.isShowWindow(which);
    }

    @Override
    public void onRightClickListener() {
        // Opens the cart and clears the badge that a successful cart add turned on.
        replaceFragment(new ShoppingCartFrag(), true);
        setFlexRightBadgeVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_call:
                // mobile is null until the shop response has arrived.
                UltimateService.callDial(getActivity(), mobile);
                break;

            case R.id.lin_shop:
                replaceFragment(new ShopDetailsFrag()
                                .setArgument(new String[]{"s_shop_id", "i_shop_type"}, new Object[]{shopId, ShopDetailsFrag.SURROUNDING})
                        , true);
                break;

            case R.id.lin_look_more_comments:
                replaceFragment(new GoodsReviewFrag()
                                .setArgument(new String[]{"s_shop_id", "s_goods_id"}, new Object[]{shopId, id})
                        , true);
                break;

            case R.id.fl_top:
                scrollView.smoothScrollTo(0, 0);
                break;

            case R.id.lin_add_shopping_cart:
                // goodsName is set only by the goods response, so tapping before it arrives, or on
                // an untitled item, only shows a toast.
                if (TextUtils.isEmpty(goodsName)) {
                    sendMessage(null, getString(R.string.text_goods_info_incomplete), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                openUrl(Cons.URL.BASE + "/shop/ShopCart/add", new RequestParams(new String[]{
                        "sess_id", "goods_id", "shop_id", "goods_name"
                }, new String[]{getSessId(), id, shopId, goodsName}), 3);
                break;

            case R.id.lin_buy_now:
                // The popup is created on first use and kept for later taps.
                if (mGoodsNumPopup == null) {
                    mGoodsNumPopup = new GoodsNumPopup(getActivity());
                }
                mGoodsNumPopup.setAlpha(0.5f);
                mGoodsNumPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onPaginationScroll(PaginationView.ScrollState stateType) {
        // The top state shows the goods details title, and any other state shows the image-text
        // details title.
        if (stateType == PaginationView.ScrollState.SCROLL_STATE_TOP) {
            setFlexTitle(R.string.text_goods_details);
        } else {
            setFlexTitle(R.string.text_image_text_details);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the grid's whole image list and the tapped position to the full-screen viewer,
        // with the load type passed as its ordinal.
        startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{
                ((CommonAdapter) parent.getAdapter()).getDatum(), "data_list",
                UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position
        }, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the buy-now popup so it does not stay shown while the fragment is paused.
        if (mGoodsNumPopup != null) {
            mGoodsNumPopup.dismiss();
        }
    }

    /**
     * Quantity picker for buy-now; the count is read back from tv_num's text on each click, so
     * that text is its only state.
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
            // tv_num must hold an integer, or valueOf throws.
            int num = Integer.valueOf(GoodsDetailsFrag1.this.getTextViewText(tvNum));
            switch (v.getId()) {
                // Plus has no upper bound and re-enables minus, which disables itself once the
                // count reaches 1. Example: at 2, minus shows 1 and disables; plus then shows 2
                // and enables minus again.
                case R.id.tv_plus:
                    findViewById(R.id.tv_minus).setEnabled(true);
                    GoodsDetailsFrag1.this.setText(tvNum, String.valueOf(++num));
                    break;

                case R.id.tv_minus:
                    GoodsDetailsFrag1.this.setText(tvNum, String.valueOf(--num));
                    if (num == 1) v.setEnabled(false);
                    break;

                case R.id.tv_submit:
                    // All the order data must already be present: shop name and logo from request
                    // 2, and homeImg, title and price from the goods response; shopLogo is checked
                    // only for null. If any check fails, the popup just closes and no request is
                    // sent.
                    if (!GoodsDetailsFrag1.this.isEmpty(tvShopName.getText())
                            && shopLogo != null
                            && !GoodsDetailsFrag1.this.isEmpty(shopId)
                            && !GoodsDetailsFrag1.this.isEmpty(homeImg)
                            && !GoodsDetailsFrag1.this.isEmpty(tvGoodsName.getText())
                            && !GoodsDetailsFrag1.this.isEmpty(tvNewPrice.getText())) {
                        // shop_list is an array of one shop object whose goods_list holds this
                        // single item.
                        JSONArray array = new JSONArray();
                        JSONObject obj = new JSONObject();
                        JSONArray goodsList = new JSONArray();

                        try {
                            JSONObject goods = new JSONObject();
                            goods.put("goods_id", GoodsDetailsFrag1.this.id);
                            int goodsNum = Integer.valueOf(GoodsDetailsFrag1.this.getTextViewText(findViewById(R.id.tv_num)));
                            goods.put("num", goodsNum);
                            goods.put("title", tvGoodsName.getText().toString());
                            goods.put("subtitle", GoodsDetailsFrag1.this.isEmpty(tvGoodsDescribe.getText()) ? "" : tvGoodsDescribe.getText().toString());
                            goods.put("original_price", tvOldPrice.getText().toString());
                            // Strip the leading currency sign
                            goods.put("now_price", tvNewPrice.getText().toString().substring(1));
                            goods.put("home_img", homeImg);

                            goodsList.put(goods);

                            obj.put("shop_id", shopId);
                            obj.put("shop_name", tvShopName.getText().toString());
                            obj.put("shop_logo", shopLogo);
                            // The amount is the unit price times the quantity, e.g. a price text
                            // of ¥12.5 with quantity 3 gives 37.5.
                            obj.put("goods_amount", Double.valueOf(tvNewPrice.getText().toString().substring(1)) * goodsNum);
                            obj.put("goods_list", goodsList);

                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        GoodsDetailsFrag1.this.openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder", new RequestParams(new String[]{
                                "sess_id", "shop_list"
                        }, new String[]{GoodsDetailsFrag1.this.getSessId(), array.toString()}), 4);
                    }
                    // The popup closes on submit whether or not a request was sent.
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Grid adapter for the first review's images; each cell's root view is cast to the ImageView,
     * sized with Compatible.compatSize and loaded over HTTP from the item's address.
     */
    private class GoodsImageAdapter extends CommonAdapter {
        public GoodsImageAdapter(Context context, List mDatum, int itemID) {
            super(context, mDatum, itemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 178);
            holder.setImageViewByAddress(item, (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }
}

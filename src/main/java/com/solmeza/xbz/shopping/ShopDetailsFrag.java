/*
 * Builds a shop detail screen: a header with the shop's name, hours, description, address, phone,
 * delivery fees, discount activities and collect state, followed by a list of up to three reviews.
 * initEvent inflates the header, reads the shop id and shop type arguments, and sends two
 * requests: shop details on a type-specific path, and shop comments. onConnComplete routes each
 * reply by action code: 1 fills the review list, 3 and 4 update the collect label, and every other
 * code falls to the default branch, which renders the shop details. The detail reply fills
 * longitude, latitude, mobile and isCollect, which onClick later reads for the map, the phone call
 * and the collect toggle. The back key and the left bar button both go through
 * onLeftClickListener, which either returns the collect label to a target fragment or pops the
 * back stack.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 商铺详情
 */

public class ShopDetailsFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener, UltimateTextWatcher
        .OnTextChangedListener {
    /**
     * Argument key for the shop type; initEvent casts its value to Integer and getShopUrlByType
     * maps it to a detail path.
     */
    public final static String SHOP_TYPE = "i_shop_type";
    /**
     * Request code passed to setResult in onLeftClickListener when a target fragment waits for the
     * collect label.
     */
    public final static int REQUEST_CODE = 17;
    /*** 周边零售 */
    public final static int SURROUNDING = 1;
    /*** 外卖 */
    public final static int TAKE_OUT = 2;
    /*** 生活市场 */
    public final static int LIFE_MARKET = 3;

    /**
     * Read from the "s_shop_id" argument in initEvent and sent with every request: details,
     * comments, collect add or delete, and the full review screen.
     */
    private String shopId;
    /**
     * Stays null until the detail reply arrives, then holds the reply's value or "0" when it is
     * empty; onClick passes it to the map screen as a string.
     */
    private String longitude;
    private String latitude;
    /**
     * Empty string when the reply has no mobile, so the phone label and callDial never receive
     * null after the details load.
     */
    private String mobile;
    /**
     * Flipped by onClick as soon as a collect request is sent, so the next tap sends the opposite
     * request even before the reply updates the label.
     */
    private boolean isCollect;
    /*** 收藏 */
    private TextView tvCollect;
    /*** 展开、收起 */
    private TextView tvMore;
    /*** 简介 */
    private TextView tvShopDescribe;
    /*** 商铺地址 */
    private TextView tvAddress;

    /**
     * Sets up the flexible title bar; its left click is handled by onLeftClickListener below.
     */
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_shop_details);
    }

    /**
     * Inflates the header, wires its views, then starts both network requests; views must be
     * assigned before openUrl because the replies write into them.
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_details, null);
        addHeaderView(headerView);
        tvShopDescribe = (TextView) headerView.findViewById(R.id.tv_shop_describe);
        tvAddress = (TextView) headerView.findViewById(R.id.tv_address);
        tvCollect = (TextView) headerView.findViewById(R.id.tv_collect);
        tvMore = (TextView) headerView.findViewById(R.id.tv_more);
        // Registers this fragment as click handler for the collect label, the expand label, the
        // phone row and the address group; the "more reviews" footer registers itself later in
        // onConnComplete.
        setOnClick(this, new View[]{tvCollect, tvMore, tvCollect, headerView.findViewById(R.id.rl_service_phone)
                , headerView.findViewById(R.id.lin_address_group), headerView.findViewById(R.id.tv_collect)});
        // Calls onTextChanged whenever the description text changes, so the one-line collapse runs
        // after the detail reply sets it.
        tvShopDescribe.addTextChangedListener(new UltimateTextWatcher(this));
        Compatible.compatSize(headerView.findViewById(R.id.iv_img), 278);
        Map<String, Object> argument = getArgument(new String[]{"s_shop_id", SHOP_TYPE});
        // The shop id argument is stored as a string for use in all later request parameters.
        shopId = argument.get("s_shop_id").toString();
        // Shop detail request with no action code; its reply is parsed in the default branch of
        // onConnComplete. For type 2 the URL is Cons.URL.BASE + "/shop/TakeOut/shopDetail".
        openUrl(Cons.URL.BASE + "/shop" + getShopUrlByType((Integer) argument.get(SHOP_TYPE))
                , new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}));
        // Comment request tagged with action 1, so its reply goes to the review branch of
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id",
                        "shop_id"}, new String[]{getSessId(), shopId}), 1,
                new Object[0]);
    }

    /**
     * Layout inflated for each review row that convertItem fills.
     */
    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    /**
     * 根据不同跳转的商铺获取不同的详情地址
     *
     * @param shopType 周边零售、外卖、生活市场
     * @return 商铺的api地址
     */
    @NonNull
    private String getShopUrlByType(int shopType) {
        // Type 1 maps to Nearby and type 2 to TakeOut; type 3 and any other value fall to the
        // default and map to Market.
        String shopUrl;
        switch (shopType) {
            case SURROUNDING:
                shopUrl = "/Nearby/shopDetail";
                break;
            case TAKE_OUT:
                shopUrl = "/TakeOut/shopDetail";
                break;
            default:
                shopUrl = "/Market/shopDetail";
                break;
        }
        return shopUrl;
    }

    /**
     * Dispatches each network reply by its action code; any code other than 1, 3 or 4 is treated
     * as the shop detail reply.
     */
    @Override
    public void onConnComplete(String result, int action, Object[] datum) {
        switch (action) {
            // 评论
            case 1:
                // The comment reply carries the list under "ret" and paging data under "page";
                // only "total" from the paging data is used below.
                Map<String, Object> data = JsonFormat.formatJson(result, new String[]{"ret", "page"});
                Map<String, Object> page = JsonFormat.formatJson(data.get("page"), new String[]{"total",
                        "curPage"});
                List<Map<String, Object>> list = JsonFormat.formatArray(data.get("ret"), new String[]{"id",
                        "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images",
                        "is_reply", "reply", "score", "reply_time", "add_time", "status"});
                // With more than three comments only the first three are shown, plus a footer
                // leading to the full list. For example, with 5 comments subList(0, 3) inserts
                // items 0, 1 and 2 and adds the footer; with 3 or fewer, all are inserted and no
                // footer is added.
                if (list.size() > 3) {
                    TextView tvLookMore = new CompatTextView(getActivity());
                    tvLookMore.setText("查看更多评论");
                    tvLookMore.setPadding(0, (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
                    tvLookMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    tvLookMore.setBackgroundColor(Color.WHITE);
                    tvLookMore.setTextSize(50);
                    tvLookMore.setTextColor(getResources().getColor(R.color.c_676767));
                    // The footer uses this fragment as its click listener and gets id 110, which
                    // is the value onClick matches to open GoodsReviewFrag.
                    tvLookMore.setOnClickListener(this);
                    tvLookMore.setId(110);
                    tvLookMore.setGravity(Gravity.CENTER);
                    addFooterView(tvLookMore);
                    insertAllData(list.subList(0, 3), true);
                } else {
                    insertAllData(list, true);
                }
                // The count comes from the server's page total, not the list size, so with a total
                // of 42 the header reads "宝贝评价(42)" even though at most three rows are shown.
                setText(getHeaderView().findViewById(R.id.tv_comments), String.format("宝贝评价(%s)", page.get(
                        "total")));
                break;
            // 收藏店铺
            case 3:
                // Action 3 is the reply to the collect/add request sent by onClick; it only
                // updates the label and selected state, since isCollect was already flipped when
                // the request was sent.
                tvCollect.setText(R.string.text_have_collect);
                tvCollect.setSelected(true);
                break;
            // 取消收藏店铺
            case 4:
                // Action 4 is the reply to the collect/delete request and restores the uncollected
                // label.
                tvCollect.setText(R.string.text_collect);
                tvCollect.setSelected(false);
                break;
            default:
                // Parses the shop detail reply; the fields read below come only from this map.
                Map<String, Object> json = JsonFormat.formatJson(result, new String[]{"id", "shop_name",
                        "shop_logo",
                        "address", "mobile", "open_time", "close_time"
                        , "longitude", "latitude", "exchange_rate", "shop_money", "total_money", "score",
                        "is_delivery", "delivery_price", "send_price", "delivery_info", "goods_total"
                        , "shop_info", "is_collect", "shop_discount"});
                // Empty coordinates become "0", so after this reply the address click always finds
                // non-null values.
                longitude = UltimateUtils.isEmpty(json.get("longitude")) ? "0" : json.get("longitude")
                        .toString();
                latitude = UltimateUtils.isEmpty(json.get("latitude")) ? "0" : json.get("latitude")
                        .toString();
                mobile = UltimateUtils.isEmpty(json.get("mobile")) ? "" : json.get("mobile").toString();
                // 获取headerView
                View headerView = getHeaderView();
                // 店铺名字
                setText(headerView.findViewById(R.id.tv_shop_name), json.get("shop_name"));
                // 营业时间
                setText(headerView.findViewById(R.id.tv_operation_time), json.get("open_time") + "~" + json.get
                        ("close_time"));
                // 店铺介绍
                setText(tvShopDescribe, json.get("shop_info"));
                // 地址
                setText(tvAddress, json.get("address"));
                // 电话
                setText(headerView.findViewById(R.id.tv_service_phone), getString(R.string.text_f_shop_service,
                        mobile));
                // Compares with the boxed Integer 1, so the flag is true only when the parsed
                // value is the Integer 1.
                isCollect = json.get("is_collect").equals(1);
                // 是否收藏
                setText(tvCollect, isCollect ? getString(R.string.text_have_collect) : getString(R.string
                        .text_collect));
                tvCollect.setSelected(isCollect);
                // 是否配送
                if (json.get("is_delivery").equals("on")) {
                    // 起送费用
                    setText(headerView.findViewById(R.id.tv_up_to_send), getString(R.string.text_f_money_send, json
                            .get("send_price")));
                    // 配送费用
                    setText(headerView.findViewById(R.id.tv_distribution_money), getString(R.string
                            .text_f_shipping_fee, json.get("delivery_price")));
                } else {
                    setViewVisible(headerView.findViewById(R.id.lin_delivery_info), View.INVISIBLE);
                }
                // 商铺logo
                UltimateImageLoaderHelper.loadImage(json.get("shop_logo").toString(), (ImageView) headerView
                        .findViewById(R.id.iv_img), UltimateImageLoaderHelper.LoadType.HTTP);
                // 活动
                List<Map<String, Object>> discountList = JsonFormat.formatArray(json.get("shop_discount"),
                        new String[]{"content", "type"});
                // Type codes are compared as strings because the switch below uses toString on the
                // parsed "type"; entries with any other type are skipped.
                final String TYPE_MINUS = "1";
                final String TYPE_SEND = "3";
                final String TYPE_FREE = "2";
                StringBuilder sbMinus = new StringBuilder();
                StringBuilder sbSend = new StringBuilder();
                StringBuilder sbFree = new StringBuilder();
                // Each discount type collects into its own builder, so several entries of the same
                // type merge into one line.
                for (Map<String, Object> discountMap : discountList) {
                    switch (discountMap.get("type").toString()) {
                        case TYPE_MINUS:
                            List<Map<String, Object>> minusList = JsonFormat.formatArray(discountMap.get(
                                    "content"), new String[]{"full", "cut"});
                            for (Map<String, Object> minusMap : minusList) {
                                // The first rule in a builder gets the icon string and a space as
                                // a prefix; later rules are separated by ";". For example, rules
                                // full=100 cut=10 and full=200 cut=30 give "<icon>
                                // 满100减10;满200减30".
                                if (sbMinus.length() > 0) {
                                    sbMinus.append(";");
                                } else {
                                    sbMinus.append(getString(R.string.text_ic_full_reduction_1));
                                    sbMinus.append(" ");
                                }
                                sbMinus.append(String.format("满%s减%s", minusMap.get("full"), minusMap.get(
                                        "cut")));
                            }
                            break;
                        case TYPE_SEND:
                            List<Map<String, Object>> sendList = JsonFormat.formatArray(discountMap.get(
                                            "content"), new String[]{"full",
                                    "goods_name"});
                            // Works like the reduction loop: one icon prefix, then "满X赠送Y" rules
                            // joined by ";".
                            for (Map<String, Object> sendMap : sendList) {
                                if (sbSend.length() > 0) {
                                    sbSend.append(";");
                                } else {
                                    sbSend.append(getString(R.string.text_ic_full_send_1));
                                    sbSend.append(" ");
                                }
                                sbSend.append(String.format("满%s赠送%s", sendMap.get("full"), sendMap.get(
                                        "goods_name")));
                            }
                            break;
                        case TYPE_FREE:
                            List<Map<String, Object>> freeList = JsonFormat.formatArray(discountMap.get(
                                    "content"), new String[]{"full", "free"});
                            // Only the first free-delivery rule is shown, even if the content
                            // array holds more.
                            if (!UltimateUtils.isListEmpty(freeList)) {
                                sbFree.append(getString(R.string.text_ic_full_free_1));
                                sbFree.append(" ");
                                sbFree.append(String.format("满%s免配送费", freeList.get(0).get("full")));
                            }
                            break;
                    }
                }
                // 隐藏整个布局
                if (UltimateUtils.isAllEmpty(sbMinus, sbSend, sbFree)) {
                    setViewVisible(headerView.findViewById(R.id.lin_shop_activities), View.GONE);
                    break;
                } else {
                    setViewVisible(headerView.findViewById(R.id.lin_shop_activities), View.VISIBLE);
                }
                // Styles the reduction line in two ranges: character 0 to 1 (the first character,
                // from the icon string) gets color c_ff635b and size 50, and characters 1 to the
                // end get c_999999 and size 40.
                if (sbMinus.length() > 0) {
                    setViewVisible(headerView.findViewById(R.id.tv_reduction), View.VISIBLE);
                    UltimateViewHelper.setTextSpanSet(headerView.findViewById(R.id.tv_reduction), sbMinus,
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0,
                                    1}, new int[]{1, sbMinus.length()}, new int[]{getResources().getColor(R
                                    .color.c_ff635b), getResources().getColor(R
                                    .color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                    new int[]{0, 1}, new int[]{1, sbMinus.length()},
                                    new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(headerView.findViewById(R.id.tv_reduction), View.GONE);
                }
                // Same two-range styling as the reduction line, with c_18b4ed for the first
                // character.
                if (sbSend.length() > 0) {
                    setViewVisible(headerView.findViewById(R.id.tv_send), View.VISIBLE);
                    UltimateViewHelper.setTextSpanSet(headerView.findViewById(R.id.tv_send), sbSend, new
                                    UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                    new int[]{0, 1}, new int[]{1, sbSend.length()}, new int[]{getResources().getColor(R
                                    .color.c_18b4ed),
                                    getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                    Spannable
                                            .SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                    new int[]{0, 1}, new int[]{1, sbSend.length()},
                                    new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(headerView.findViewById(R.id.tv_send), View.GONE);
                }
                // Same two-range styling, with c_2aae84 for the first character.
                if (sbFree.length() > 0) {
                    setViewVisible(headerView.findViewById(R.id.tv_free), View.VISIBLE);
                    UltimateViewHelper.setTextSpanSet(headerView.findViewById(R.id.tv_free), sbFree, new
                                    UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                    new int[]{0, 1}, new int[]{1, sbFree.length()}, new int[]{getResources().getColor(R
                                    .color.c_2aae84),
                                    getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                    Spannable
                                            .SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                    new int[]{0, 1}, new int[]{1, sbFree.length()},
                                    new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(headerView.findViewById(R.id.tv_free), View.GONE);
                }
                break;
        }
    }

    /**
     * Fills one review row from a comment map produced by the action 1 branch.
     */
    @Override
    protected void convertItem(Object datum, final UltimateRecycleHolder holder, int position) {
        Map<String, Object> evaluation = (Map<String, Object>) datum;
        holder.setText(R.id.tv_nickname, evaluation.get("user_name"));
        // An empty comment body hides its text view, so rows with only a rating or images take
        // less space.
        if (UltimateUtils.isEmpty(evaluation.get("content"))) {
            holder.setVisibility(R.id.tv_comment, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_comment, View.VISIBLE);
            holder.setText(R.id.tv_comment, evaluation.get("content"));
        }
        // add_time is turned into a string, parsed as a Long and formatted as a Unix date; a value
        // that is not a whole number makes Long.valueOf throw.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(evaluation.get(
                "add_time"))), "yyyy-MM-dd HH:mm"));
        // The reply view is always hidden on this screen, even though the comment data carries
        // is_reply and reply.
        holder.setVisibility(R.id.tv_reply, View.GONE);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // The score is turned into a string and parsed as a float for the rating bar.
        ratingBar.setRating(Float.valueOf(evaluation.get("score").toString()));
        GridView gvImages = (GridView) holder.getView(R.id.gv);
        // Each row builds its own grid adapter from the comment's "images" array, so the grid
        // shows exactly that comment's pictures.
        gvImages.setAdapter(new ShopImageAdapter(getActivity(), JsonFormat.formatArray(evaluation.get(
                        "images")),
                R.layout.lay_simple_imageview));
        ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new OnImageItemClickListener());
    }

    /**
     * Grid adapter for one review's images; each item is an image address.
     */
    private class ShopImageAdapter extends CommonAdapter {

        public ShopImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(Object datum, Holder holder, int position) {
            // Resizes the item view before the image is loaded into it.
            Compatible.compatSize(holder.getContentView(), 172);
            // Loads the address over HTTP using the T_300 thumbnail size.
            holder.setImageViewByAddress(datum, (ImageView) holder.getContentView(), UltimateImageLoaderHelper
                    .LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Opens the image viewer on the tapped picture of a review's grid.
     */
    private class OnImageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the adapter's full image list with the tapped position, so the viewer can
            // page through every image of that review starting at the one tapped.
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type",
                            "i_position"},
                    new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper
                            .LoadType.HTTP.ordinal(), position}, false);
        }
    }

    /**
     * When a target fragment exists, the current collect label goes back as "s_collect" with
     * REQUEST_CODE and RESULT_OK; otherwise the fragment is simply popped.
     */
    @Override
    public void onLeftClickListener() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("s_collect", tvCollect.getText());
            setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
        } else {
            popBackStack();
        }
    }

    /**
     * Only the ACTION_DOWN of the back key is consumed and routed to onLeftClickListener, so a
     * back press returns the collect result the same way the bar button does; all other keys go to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Dispatches clicks from the header views registered in initEvent and from the footer with id
     * 110.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                // Chooses add or delete from the current flag, then flips it; the label changes
                // only when the action 3 or 4 reply arrives.
                if (!isCollect) {
                    openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[]{"sess_id",
                            "shop_id"}, new String[]{getSessId(), shopId}), 3, new Object[0]);
                } else {
                    openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id",
                            "shop_id"}, new String[]{getSessId(), shopId}), 4, new Object[0]);
                }
                isCollect = !isCollect;
                break;
            // Dials the mobile number from the detail reply, or an empty string when the reply had
            // none.
            case R.id.rl_service_phone:
                UltimateService.callDial(getActivity(), mobile);
                break;
            case R.id.lin_address_group:
                // The check skips navigation only before the detail reply arrives, while both
                // values are still null.
                if (latitude != null && longitude != null) {
                    // Opens the map in navigation mode with the shop's coordinates and the address
                    // label text.
                    replaceFragment(new BaiduMapFrag().setArgument(new String[]{"s_baidu_map_type",
                                    "d_latitude", "d_longitude",
                                    "s_address"},
                            new Object[]{"s_map_type_navi", latitude, longitude, tvAddress.getText()
                                    .toString()}), true);
                }
                break;
            // Toggles the description between full multi-line text and one ellipsized line, using
            // the current label of tv_more to decide which state applies.
            case R.id.tv_more:
                final TextView tv = (TextView) v;
                if (tv.getText().equals(getString(R.string.text_more))) {
                    tvShopDescribe.setSingleLine(false);
                    tvShopDescribe.setEllipsize(null);
                    tv.setText(getString(R.string.text_shrink));
                } else {
                    tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
                    tvShopDescribe.setSingleLine(true);
                    tv.setText(getString(R.string.text_more));
                }
                break;
            // The footer id set in onConnComplete; opens the full review list for this shop.
            case 110:
                replaceFragment(new GoodsReviewFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}),
                        true);
                break;
        }
    }

    /**
     * Runs after the description text changes; text that wraps to more than one line shows the
     * expand label and collapses to one ellipsized line. Text that fits on one line leaves the
     * view unchanged.
     */
    @Override
    public void onTextChanged(Editable editable, boolean isEmpty) {
        if (tvShopDescribe.getLineCount() > 1) {
            tvMore.setVisibility(View.VISIBLE);
            tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
            tvShopDescribe.setSingleLine(true);
        }
    }
}

/*
 * Shows one take-out shop's goods as a two-pane linked list, with a category menu beside the goods
 * grouped under category headers, and keeps an in-memory cart of the chosen items. openUrl fires a
 * notice request (code 9) and a goods request, and their replies fill the notice texts, the shop
 * info and the menu, and may restore goods passed in the s_goods_list argument. Every add or
 * remove goes through addGoods or minGoods, which edit mSelectGoods and then recount category
 * badges and the total, so the menu badges, row counters, floating cart and checkout button all
 * read that one map. A separate floating window holds the cart icon and count, and its vertical
 * offset follows the shopping-list popup while that is open. Tapping checkout posts the cart to
 * the order-confirm endpoint (code 2) and swaps in the confirmation fragment with the reply.
 */
package com.solmeza.xbz.shopping.takeout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.LinkageRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.view.GoodsDetailsPopup;
import com.solmeza.xbz.view.NoticeDetailsPopup;
import com.solmeza.xbz.view.ShoppingListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, both panes of the linked list and the goods popups' count
 * changes, so every cart edit, wherever it starts, ends in onNumChange, addGoods or minGoods here.
 */
public class ShopGoodsFrag extends UltimateNetFrag implements View.OnClickListener, LinkageRecyclerView.OnMenuDataChangeListener, LinkageRecyclerView.OnContentLinkageDataChangeListener, GoodsDetailsPopup.OnMenuControlListener {
    protected LinkageRecyclerView lv;
    protected String shopId;
    protected String shopName;
    protected String shopLogo;
    protected TextView tvCurrentCount;
    protected TextView tvChosen;
    /**
     * Cart contents. Each key is a small map holding only goods_id (as a String) and attribute_id,
     * so the same goods under two attributes makes two entries, while repeated taps on one
     * combination find the same entry through HashMap key equality. The value copies the goods
     * fields the cart shows plus num, the chosen quantity; minGoods removes an entry once its num
     * reaches 0.
     */
    private final Map<Map<String, Object>, Map<String, Object>> mSelectGoods = new HashMap<>();
    /**
     * Set from is_open in the goods reply; while false, row binding hides every add, remove and
     * specifications control.
     */
    private boolean mIsShopOpen = true;
    /**
     * Discount lines built from the notice reply and handed to the notice popup; they are rebuilt
     * only when the notice text is non-empty, so otherwise they keep their earlier value, which is
     * null before any such reply.
     */
    private StringBuilder reduction, send, free;
    private String mNotify;
    /**
     * sendPrice is the shop's send_price, the total the cart must reach before checkout is
     * enabled; currentPrice is the total last computed by updatePrice and is sent as goods_amount.
     */
    private double sendPrice, currentPrice;
    /**
     * Cart view added to the window by addShopCartWindow; updatePrice and setWindowViewVisibility
     * show it only while the cart has entries.
     */
    private View mWindowView;

    @Override
    public int setContentView() {
        return R.layout.lay_shop_goods;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initView() {
        lv = (LinkageRecyclerView) findViewById(R.id.lv);
        tvChosen = (TextView) findViewById(R.id.tv_chosen);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The cart window is added first so mWindowView and tvCurrentCount exist before any reply
        // or cart edit touches them.
        addShopCartWindow();
        mCompatible.compatHeight(new int[]{R.id.frame_content, R.id.tv_current_price}, 168, 100);
        View tv = findViewById(R.id.tv_current_price);
        // Moves the total text right by two 10dp gaps plus the 170-unit size given to the cart
        // icon in addShopCartWindow; the shopping-list layout listener slides it back to 0 and the
        // list's dismiss listener slides it out again by the same amount.
        ObjectAnimator.ofFloat(tv, "translationX", 0, ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170)).setDuration(300).start();
        setOnClick(this, tvChosen, findViewById(R.id.lin_content));
        // shopId must be in the arguments; both requests in openUrl and the checkout payload use
        // it.
        shopId = getArguments().getString("s_shop_id");
        lv.setLinkageType(LinkageRecyclerView.LinkageType.RL);
        // Both panes start empty; the menu is filled by insertMenuData once the goods reply
        // arrives, each category carrying its goods under key_linkage_content.
        lv.setMenuAdapter(R.layout.lay_shop_goods_menu_item, new ArrayList<Map<String, Object>>(), this);
        lv.setContentLinkageAdapter(R.layout.lay_take_out_shop_item, new ArrayList<Map<String, Object>>(), R.layout.lay_post_bar_header, this);
        lv.setSelectMenuDrawable(R.drawable.icon_shop_goods_menu);
        super.initEvent(savedInstanceState);
    }

    protected void addShopCartWindow() {
        // Parameters for a wrap-size view pinned to the bottom-left corner; with bottom gravity
        // lp.y measures upward from the bottom edge, which the shopping-list listener raises and
        // the dismiss listener returns to 0.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        //这两个跟window本身设置的大小范围有关系，就是设置成自己想要显示的宽和高
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //下面用到的LayoutParams的具体参数设置
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE不能获得按键输入焦点
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.format = PixelFormat.RGBA_8888;
        lp.x = 0;
        lp.y = 0;
        // Inflated with no parent because placement comes from lp through addViewToWindow, not
        // from the fragment's view hierarchy.
        mWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_goods_cart, null);
        addViewToWindow(mWindowView, lp);
        tvCurrentCount = (TextView) mWindowView.findViewById(R.id.tv_current_count);
        Compatible.compatSize(mWindowView.findViewById(R.id.iv_img), 170);
        // A tap anywhere on the cart view reaches onClick's default branch, which toggles the
        // shopping-list popup.
        mWindowView.setOnClickListener(this);
    }

    @Override
    public void openUrl() {
        // Shop notice and discounts, answered under code 9 in onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/TakeOut/shopNotice", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}), 9, false);
        // Goods request sent without a code, so its reply falls to the default branch of
        // onConnComplete; both requests send the session id and shop id.
        openUrl(getShopGoodsUrl(), new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}), false);
    }

    /**
     * Overridable so a subclass can load goods from another endpoint while reusing the parsing in
     * onConnComplete.
     */
    protected String getShopGoodsUrl() {
        return Cons.URL.BASE + "/shop/takeOut/getShopGoods";
    }

    /**
     * Recomputes count and total from mSelectGoods, reading num as an int and parsing now_price
     * from its text. Example: entries of 2 at 3.5 and 1 at 4 give count 3 and total 11.0.
     */
    protected void updatePrice() {
        int count = 0;
        double total = 0;
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : mSelectGoods.entrySet()) {
            Map<String, Object> goods = entry.getValue();
            int number = (int) goods.get("num");
            count += number;
            total += Double.valueOf(goods.get("now_price").toString()) * number;
        }
        // A non-empty cart swaps the empty-cart status row for the shopping bar and shows the
        // floating cart; an empty cart does the reverse and leaves the previous currentPrice
        // untouched.
        if (count > 0) {
            setViewVisible(new int[]{R.id.lin_shopping, R.id.rl_shop_status}, new int[]{View.VISIBLE, View.GONE});
            mWindowView.setVisibility(View.VISIBLE);
            tvCurrentCount.setText(String.valueOf(count));
            currentPrice = total;
            String fortune = String.format("共¥%s", NumberFormat.formatDouble(currentPrice));
            // Sizes three spans of the text: the first character, the currency sign, and the
            // amount after them, at 50, 40 and 66 units.
            UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_current_price), fortune, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1, 2}, new int[]{1, 2, fortune.length()}, new int[]{50, 40, 66}, new int[]{33, 33, 33}));
            // Checkout opens only for a positive total that reaches send_price. Example:
            // send_price 20 and a total of 11 disable the button and show 9 still needed; when the
            // gap is not positive, as with a zero total and send_price 0, the text shows 0.01.
            if (currentPrice > 0 && currentPrice >= sendPrice) {
                tvChosen.setText(R.string.text_chosen);
                tvChosen.setEnabled(true);
            } else {
                tvChosen.setText(getString(R.string.text_f_still_need_money, NumberFormat.formatDouble(sendPrice - currentPrice <= 0 ? 0.01 : (sendPrice - currentPrice))));
                tvChosen.setEnabled(false);
            }
        } else {
            setViewVisible(new int[]{R.id.lin_shopping, R.id.rl_shop_status}, new int[]{View.GONE, View.VISIBLE});
            mWindowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnComplete(String result, int caseCode, Object[] tag) {
        switch (caseCode) {
            case 2:
                // Passes the raw confirm reply to the confirmation fragment, marked as delivery,
                // and hides the floating cart window.
                replaceFragment(new ConfirmTakeoutOrderFrag().setArgument(new String[]{"s_result", "b_isDelivery"}, new Object[]{result, true}), true);
                setWindowViewVisibility(false);
                break;
            default: {
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"category", "shop_info"});

                Map<String, Object> mapShopInfo = JsonFormat.formatJson(map.get("shop_info"), new String[]{"send_price", "delivery_price", "shop_name", "shop_logo", "is_open"});
                shopName = mapShopInfo.get("shop_name").toString();
                shopLogo = mapShopInfo.get("shop_logo").toString();
                // send_price is parsed as a double here; updatePrice compares the cart total
                // against it.
                sendPrice = Double.valueOf(mapShopInfo.get("send_price").toString());
                ((UltimateFragment) getParentFragment()).setFlexTitle(shopName);
                // Each category's goods_list is reparsed, every goods gets its category name and
                // id, and the list is moved under key_linkage_content, the key that
                // updateCateCount and the restore loop below read; num starts at 0 for the menu
                // badge.
                List<Map<String, Object>> mCategory = JsonFormat.formatArray(map.get("category"), new String[]{"id", "shop_id", "cat_name", "weight", "icon", "color", "goods_list"});
                for (final Map<String, Object> cate : mCategory) {
                    List<Map<String, Object>> mGoods = JsonFormat.formatArray(cate.get("goods_list"), new String[]{"goods_id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id", "sale_total", "praise", "goods_attribute", "max_buy", "is_inventory", "inventory", "info"});
                    for (final Map<String, Object> goods : mGoods) {
                        goods.put("cat_name", cate.get("cat_name"));
                        goods.put("cat_id", cate.get("id"));
                    }
                    cate.put("key_linkage_content", mGoods);
                    cate.remove("goods_list");
                    cate.put("num", 0);
                    //替换集合里的goods_list
                }
                lv.insertMenuData(mCategory, true);

                // is_open is compared with the string 1; any other value treats the shop as
                // closed, which shows the resting message and skips restoring the cart.
                boolean isOpen = mapShopInfo.get("is_open").equals("1");
                mIsShopOpen = isOpen;
                if (isOpen) {
                    setText(R.id.tv_send_price, getString(R.string.text_f_money_send, sendPrice));
                    setText(R.id.tv_status, "购物车是空的");
                    setText(R.id.tv_ic_status, R.string.text_ic_shopping_cart1);

                    // Goods passed in s_goods_list are put back into the cart. A goods matches
                    // when its cat_id equals the entry's shop_cat_id and its goods_id equals the
                    // entry's goods_id, and each entry takes only the first match in a category.
                    // num is set to goods_number before addGoods, so addGoods uses it as the
                    // starting quantity instead of 1.
                    String strGoods = getArguments().getString("s_goods_list");
                    if (!isEmpty(strGoods)) {
                        List<Map<String, Object>> listGoods = JsonFormat.formatArray(strGoods, new String[]{"goods_id", "goods_number", "shop_cat_id", "attribute_id"});
                        if (!UltimateUtils.isListEmpty(listGoods)) {
                            for (final Map<String, Object> cate : mCategory) {
                                List<Map<String, Object>> cateGoods = (List<Map<String, Object>>) cate.get("key_linkage_content");
                                for (final Map<String, Object> goods : listGoods) {
                                    for (Map<String, Object> cateGoodsMap : cateGoods) {
                                        if (cateGoodsMap.get("cat_id").equals(goods.get("shop_cat_id")) && cateGoodsMap.get("goods_id").equals(goods.get("goods_id"))) {
                                            cateGoodsMap.put("num", Integer.valueOf(goods.get("goods_number").toString()));
                                            if (!isEmpty(goods.get("attribute_id"))) {
                                                // attribute_id is copied only when given, so the
                                                // restored entry is keyed by both goods and
                                                // attribute.
                                                cateGoodsMap.put("attribute_id", goods.get("attribute_id"));
                                            }
                                            addGoods(cateGoodsMap);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    setText(R.id.tv_status, R.string.text_merchants_in_rest_do_not_accept_the_order);
                    setText(R.id.tv_ic_status, R.string.text_ic_warning);
                }
            }
            break;
            case 9: {
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"shop_discount", "shop_info"});
                Map<String, Object> mapShopInfo = JsonFormat.formatJson(map.get("shop_info"), new String[]{"notify", "id", "shop_name"});
                // Without a notice text the popup gets a placeholder, and the notice bar and the
                // discount lines are left as they were.
                if (!isEmpty(mapShopInfo.get("notify"))) {
                    mNotify = mapShopInfo.get("notify").toString();
                } else {
                    mNotify = "暂无公告";
                }
                if (!isEmpty(mapShopInfo.get("notify"))) {
                    setViewVisible(R.id.lin_content, View.VISIBLE);
                    setText(R.id.tv_content, mapShopInfo.get("notify"));

                    // Discounts are grouped by type: 1 lists every full/cut pair, 2 uses only the
                    // first pair, 3 lists every full/gift pair, and other types are ignored. The
                    // first item of a group gets the group's icon string and two backspace
                    // characters, and later items are joined with a semicolon.
                    List<Map<String, Object>> mListShopDiscount = JsonFormat.formatArray(map.get("shop_discount"), new String[]{"content", "type"});
                    reduction = new StringBuilder();
                    send = new StringBuilder();
                    free = new StringBuilder();
                    for (Map<String, Object> shopDiscount : mListShopDiscount) {
                        switch (shopDiscount.get("type").toString()) {
                            case "1": {
                                List<Map<String, Object>> listReduction = JsonFormat.formatArray(shopDiscount.get("content"), new String[]{"full", "cut"});
                                for (Map<String, Object> content : listReduction) {
                                    if (reduction.length() > 0) {
                                        reduction.append(";");
                                    } else {
                                        reduction.append(getString(R.string.text_ic_full_reduction_1));
                                        reduction.append("\b\b");
                                    }
                                    // Example: pairs 30/5 and 50/10 give the icon, then
                                    // 满30减5;满50减10, then the suffix added below.
                                    reduction.append(String.format("满%s减%s", content.get("full").toString(), content.get("cut").toString()));
                                }
                            }
                            break;
                            case "2": {
                                List<Map<String, Object>> listFree = JsonFormat.formatArray(shopDiscount.get("content"), new String[]{"full", "free"});
                                if (!UltimateUtils.isListEmpty(listFree)) {
                                    free.append(getString(R.string.text_ic_full_free_1));
                                    free.append("\b\b");
                                    free.append(String.format("满%s免配送费", listFree.get(0).get("full")));
                                }
                            }
                            break;
                            case "3": {
                                List<Map<String, Object>> listSend = JsonFormat.formatArray(shopDiscount.get("content"), new String[]{"full", "goods_name"});
                                for (Map<String, Object> content : listSend) {
                                    if (send.length() > 0) {
                                        send.append(";");
                                    } else {
                                        send.append(getString(R.string.text_ic_full_send_1));
                                        send.append("\b\b");
                                    }
                                    send.append(String.format("满%s赠送%s", content.get("full"), content.get("goods_name")));
                                }
                            }
                            break;
                        }
                    }
                    // The online-payment note is appended once, after all reduction pairs.
                    if (reduction.length() > 0) {
                        reduction.append("  (在线支付专享)");
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onConnError(String result, int caseCode, Object[] tag) {
        switch (caseCode) {
            case 0:
            case 10:
                ((UltimateFragment) getParentFragment()).setFlexTitle("店铺暂无商品");
                break;
            default:
                super.onConnError(result, caseCode, tag);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int id) {
        switch (id) {
            case 2:
                return true;
            default:
                return super.isShowWindow(id);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_chosen: {
                // The payload is an array holding one shop object, with the cart total and the
                // cart entries converted by JsonFormat.decodeJsonArray.
                JSONArray json1 = new JSONArray();
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("shop_id", shopId);
                    json2.put("shop_name", shopName);
                    json2.put("shop_logo", shopLogo);
                    json2.put("goods_amount", currentPrice);
                    json2.put("goods_list", JsonFormat.decodeJsonArray(mSelectGoods));
                    json1.put(json2);
                } catch (JSONException e) {
                    // A JSON error is only printed; the request below is still sent with whatever
                    // was put before the failure.
                    e.printStackTrace();
                }
                // The reply comes back under code 2, which opens the confirmation fragment.
                openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder", new RequestParams(new String[]{"sess_id", "shop_list"}, new String[]{getSessId(), json1.toString()}), 2, new Object[0]);
            }
            break;
            case R.id.lin_content:
                // The floating cart is hidden while the notice popup is up;
                // OnNoticeDismissListener shows it again through setUserVisibleHint.
                if (mWindowView.getVisibility() == View.VISIBLE)
                    mWindowView.setVisibility(View.GONE);
                showPopupWindow(2);
                break;
            default:
                // Covers taps on the floating cart view: it creates or shows the shopping-list
                // popup (id 3) when absent or hidden, and dismisses it when showing.
                PopupWindow window = findPopup(3);
                if (window == null)
                    showPopupWindow(3);
                else if (window.isShowing())
                    dismissPopup(3);
                else
                    showPopupWindow(3);
                break;
        }
    }

    @Override
    public boolean onNumChange(boolean isAdd, Map<String, Object> goods) {
        if (isAdd) {
            if (!addGoods(goods)) return false;
        } else
            minGoods(goods);
        lv.notifyDataSetChanged();
        updatePrice();
        return true;
    }

    @Override
    public void clean() {
        cleanShopCart();
    }

    /**
     * For each category, sums num over every cart entry whose goods_id matches a goods in that
     * category, so all attributes of one goods add into the badge. Example: one goods with entries
     * of 2 and 1 under two attributes gives a badge of 3. A goods_id listed under two categories
     * counts in both.
     */
    private void updateCateCount() {
        List<Map<String, Object>> mData = lv.getMenuData();
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> cate = mData.get(i);
            List<Map<String, Object>> list = (List<Map<String, Object>>) cate.get("key_linkage_content");
            int count = 0;
            for (final Map<String, Object> map : list) {
                for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : mSelectGoods.entrySet()) {
                    if (entry.getKey().get("goods_id").equals(map.get("goods_id")))
                        count += (int) entry.getValue().get("num");
                }
            }
            cate.put("num", count);
        }
        // Only the menu adapter is refreshed here; callers refresh the goods rows themselves.
        lv.notifyMenuAdapterChange();
    }

    /**
     * Decrements the entry for this goods and attribute, which must already be in the cart; at 0
     * the entry is removed, then badges and the total are recomputed.
     */
    private void minGoods(Map<String, Object> map) {
        String id = map.get("goods_id").toString();
        Map<String, Object> key = new HashMap<>();
        key.put("goods_id", id);
        key.put("attribute_id", map.get("attribute_id"));
        Map<String, Object> goods = mSelectGoods.get(key);
        int newValue = (int) goods.get("num") - 1;
        goods.put("num", newValue);
        if (newValue == 0)
            mSelectGoods.remove(key);
        updateCateCount();
        updatePrice();
    }

    /**
     * Empties the cart, redraws both panes and the totals, which hides the floating cart, and
     * tells an existing goods-details popup (id 0) to clear its own state.
     */
    public void cleanShopCart() {
        mSelectGoods.clear();
        lv.notifyDataSetChanged();
        updateCateCount();
        updatePrice();
        PopupWindow popup = findPopup(0);
        if (popup instanceof GoodsDetailsPopup)
            ((GoodsDetailsPopup) popup).clean();
    }

    /**
     * Adds one of this goods and attribute, creating the entry if needed, and returns false when a
     * stock limit refuses the add.
     */
    private boolean addGoods(Map<String, Object> map) {
        String id = map.get("goods_id").toString();
        Map<String, Object> key = new HashMap<>();
        key.put("goods_id", id);
        key.put("attribute_id", map.get("attribute_id"));
        boolean containAlready = mSelectGoods.containsKey(key);
        // Limits apply only when is_inventory is "2"; then no stock, or a current count equal to
        // max_buy or to inventory refuses the add.
        if (map.get("is_inventory").equals("2")) {
            Integer maxBuy = Integer.valueOf(map.get("max_buy").toString());
            Integer inventory = Integer.valueOf(map.get("inventory").toString());
            // Example: inventory 5, max_buy 3 and a current num of 3 refuse the add; inventory 0
            // refuses even the first add.
            if (inventory <= 0 || (containAlready && (int) mSelectGoods.get(key).get("num") == maxBuy) || (containAlready && (int) mSelectGoods.get(key).get("num") == inventory)) {
                sendMessage(null, "已达到最大购买量", null, MessageHandler.WHAT_TOAST);
                return false;
            }
        }
        if (containAlready) {
            Map<String, Object> goods = mSelectGoods.get(key);
            goods.put("num", (int) goods.get("num") + 1);
        } else {
            Map<String, Object> goods = new HashMap<>();
            goods.put("goods_id", map.get("goods_id"));
            // A non-empty num on the source map becomes the starting quantity, which is how the
            // restore loop in onConnComplete passes goods_number, and the source num is then reset
            // to 1 when above 0. Example: goods_number 4 creates an entry of 4 and leaves num 1 on
            // the goods map.
            boolean isNumEmpty = isEmpty(map.get("num"));
            goods.put("num", isNumEmpty ? 1 : map.get("num"));
            if (!isNumEmpty && (int) map.get("num") > 0)
                map.put("num", 1);
            goods.put("title", map.get("title"));
            goods.put("subtitle", map.get("subtitle"));
            goods.put("original_price", map.get("original_price"));
            goods.put("now_price", map.get("now_price"));
            goods.put("home_img", map.get("home_img"));
            goods.put("attribute_id", map.get("attribute_id"));
            goods.put("attribute_name", map.get("attribute_name"));
            goods.put("is_inventory", map.get("is_inventory"));
            goods.put("max_buy", map.get("max_buy"));
            goods.put("inventory", map.get("inventory"));
            // Stored under the key built above, so later adds of the same goods and attribute find
            // this entry.
            mSelectGoods.put(key, goods);
        }
        updateCateCount();
        updatePrice();
        return true;
    }

    /**
     * Total num over every cart entry of this goods_id across all attributes; 0 when there is
     * none.
     */
    private int getSelectGoodsCount(String id) {
        int count = 0;
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : mSelectGoods.entrySet()) {
            if (entry.getKey().get("goods_id").equals(id))
                count += (int) entry.getValue().get("num");
        }
        return count;
    }

    @Override
    public void onMenuDataChange(Object obj, UltimateRecycleHolder holder, int position) {
        if (lv.getMenuSelectPosition() == position) {
            holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_18b4ed));
        } else {
            holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_676767));
        }
        Map<String, Object> map = (Map<String, Object>) obj;
        Compatible.compatHeight(holder.getContentView(), 160);
        holder.setText(R.id.tv_cate_name, map.get("cat_name"));
        if ((int) map.get("num") <= 0) {
            holder.setVisibility(R.id.tv_count, View.GONE);
        } else {
            holder.setText(R.id.tv_count, map.get("num"));
            holder.setVisibility(R.id.tv_count, View.VISIBLE);
        }
    }

    @Override
    public void onContentLinkageDataChange(Object obj, final Holder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 200);
        final Map<String, Object> map = (Map<String, Object>) obj;
        holder.setText(R.id.tv_goods_name, map.get("title"));
        Object price = map.get("now_price");
        holder.setText(R.id.tv_sales, String.format("销量%s", map.get("sale_total")));
        // Stock text appears only for goods with is_inventory 2, the same case in which addGoods
        // enforces limits.
        if (map.get("is_inventory").equals("2"))
            holder.setText(R.id.tv_repertory, String.format("库存%s", map.get("inventory")));
        else
            holder.setText(R.id.tv_repertory, "");
        holder.setText(R.id.tv_price, String.format("¥ %s", price));
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        if (mIsShopOpen) {// 店铺营业中才显示
            final List<Map<String, Object>> listAttribute = JsonFormat.formatArray(map.get("goods_attribute"), new String[]{"id", "goods_id", "attribute_name", "sort"});// 生成规格列表
            // Goods with attributes get a button that opens the details popup (id 0) in place of
            // inline plus and minus.
            if (listAttribute.size() > 0) {
                holder.setVisibility(R.id.tv_ic_plus, View.GONE);
                holder.setVisibility(R.id.tv_ic_minus, View.GONE);
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setOnClickListener(R.id.tv_specifications, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow(0, null, map);
                    }
                });
            } else {
                holder.setVisibility(R.id.tv_ic_plus, View.VISIBLE);
                holder.setVisibility(R.id.tv_specifications, View.GONE);
                final TextView tv = (TextView) holder.getView(R.id.tv_count);
                // The inline counter shows the goods' total across all cart entries; at 0 the
                // counter and minus are INVISIBLE rather than GONE, so they keep their space in
                // the row.
                final int count = getSelectGoodsCount(map.get("goods_id").toString());
                if (count > 0) {
                    holder.setVisibility(R.id.tv_count, View.VISIBLE);
                    holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
                    holder.setText(R.id.tv_count, count);
                } else {
                    holder.setVisibility(R.id.tv_count, View.INVISIBLE);
                    holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
                    holder.setText(R.id.tv_count, "");
                }
                holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // minGoods recomputes the badges and the total; this row's counter is
                        // updated directly rather than by redrawing the list.
                        minGoods(map);
                        final int count = getSelectGoodsCount(map.get("goods_id").toString());
                        if (count <= 0) {
                            holder.setVisibility(R.id.tv_count, View.INVISIBLE);
                            holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
                        }
                        tv.setText(String.valueOf(count));
                    }
                });
                holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a successful add updates the row; a refused add leaves it as it is
                        // after addGoods shows its toast.
                        if (addGoods(map)) {
                            final int count = getSelectGoodsCount(map.get("goods_id").toString());
                            if (count >= 0) {
                                holder.setVisibility(R.id.tv_count, View.VISIBLE);
                                holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
                            }
                            tv.setText(String.valueOf(count));
                        }
                    }
                });
            }
        } else {
            // A closed shop hides every control that could change the cart from this row.
            holder.setVisibility(R.id.tv_ic_plus, View.GONE);
            holder.setVisibility(R.id.tv_ic_minus, View.GONE);
            holder.setVisibility(R.id.tv_specifications, View.GONE);
        }
        // The image opens the details popup whether or not the shop is open.
        holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(0, null, map);
            }
        });
    }

    @Override
    public long genHeaderId(int position, Object obj) {
        return 0;
    }

    @Override
    public void onContentLinkageHeaderChange(Object obj, Holder holder, int position) {
        Compatible.compatHeight(holder.getContentView(), 80);
        holder.setPadding(R.id.tv_post_status, 13, 0, 0, 0);
        ((TextView) holder.getView(R.id.tv_post_status)).setTextSize(35f);
        Map<String, Object> map = (Map<String, Object>) obj;
        holder.setText(R.id.tv_post_status, map.get("cat_name"));
        holder.setBackgroundResource(holder.getContentView(), R.drawable.icon_shop_goods_cate);
    }

    /**
     * On notice dismissal, setUserVisibleHint(true) brings the floating cart back if the cart has
     * entries, undoing the hide done when the notice opened.
     */
    private class OnNoticeDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle arguments, Object obj) {
        PopupWindow popup = null;
        switch (id) {
            case 2:
                popup = new NoticeDetailsPopup(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((NoticeDetailsPopup) popup).addOnDismissListener(new OnNoticeDismissListener());
                break;
            case 0:
                popup = new GoodsDetailsPopup(getActivity());
                ((GoodsDetailsPopup) popup).setOnMenuControlListener(this);
                break;
            case 3: {
                final View frame_content = findViewById(R.id.frame_content);
                Rect r = new Rect();
                frame_content.getWindowVisibleDisplayFrame(r);
                // The list popup is as tall as the visible display frame less the height of
                // frame_content. Example: a visible frame of 1800 px and a frame_content of 168 px
                // give 1632 px.
                int startY = frame_content.getHeight();
                popup = new ShoppingListPopup(getActivity(), r.height() - startY);
                ((ShoppingListPopup) popup).setOnMenuControlListener(this);
                ((ShoppingListPopup) popup).addOnDismissListener(new ShoppingDismissListener());
                break;
            }
            default:
                popup = super.onCreatePopup(id, arguments, obj);
                break;
        }
        return popup;
    }

    @Override
    protected void onPreparePopup(int id, PopupWindow popup, Bundle arguments, Object obj) {
        switch (id) {
            case 0: {
                GoodsDetailsPopup p = (GoodsDetailsPopup) popup;
                Map<String, Object> goodsData = (Map<String, Object>) obj;
                p.show(findViewById(R.id.frame_content), goodsData, mSelectGoods);
            }
            break;
            case 2:
                NoticeDetailsPopup notice = (NoticeDetailsPopup) popup;
                notice.setArgument(shopName, mNotify, reduction, send, free);
                popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
                break;
            case 3:
                ShoppingListPopup p = (ShoppingListPopup) popup;
                p.show(findViewById(R.id.frame_content), mSelectGoods);
                // While the list is open, frame_content turns white and a layout listener keeps
                // the floating cart above the list; ShoppingDismissListener undoes both.
                UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.frame_content), 0xFFFFFFFF);
                p.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(mShoppingListLayListener);
                break;
            default:
                super.onPreparePopup(id, popup, arguments, obj);
                break;
        }
    }

    private class ShoppingDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.frame_content), getResources().getColor(R.color.c_c9c9c9));
            // The listener is removed from the same popup view it was added to in onPreparePopup,
            // so later layout passes no longer move the cart window.
            View view = findPopup(3).getContentView();
            view.getViewTreeObserver().removeGlobalOnLayoutListener(mShoppingListLayListener);
            // Each animation frame writes the animated value into lp.y and re-applies the layout,
            // ending at 0, the bottom edge; frames that arrive after the fragment detaches are
            // skipped.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mWindowView, "translationY", 0).setDuration(300);
            final WindowManager windowManager = getWindowManager();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isFragAttach()) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mWindowView.getLayoutParams();
                        lp.y = (int) (float) animation.getAnimatedValue();
                        windowManager.updateViewLayout(mWindowView, lp);
                    }
                }
            });
            animator.start();
            View tv = findViewById(R.id.tv_current_price);
            // Slides the total text back out by the offset used in initEvent, leaving room for the
            // cart icon.
            ObjectAnimator.ofFloat(tv, "translationX", 0, ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170)).setDuration(500).start();
        }
    }

    /**
     * On each layout of the list popup, raises the floating cart by the list content height plus
     * the cart's own height, less 28dp. Example: content of 600 px, a cart of 170 px and 28dp as
     * 84 px on a 3x screen give lp.y 686. The total text is slid back to 0 on every pass.
     */
    final ViewTreeObserver.OnGlobalLayoutListener mShoppingListLayListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            PopupWindow popup = findPopup(3);
            final View viewContent = ((ViewGroup) popup.getContentView()).getChildAt(0);
            int popHeight = viewContent.getHeight();
            int space = popHeight + mWindowView.getHeight() - (int) ScreenInfo.dip2Px(28);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mWindowView.getLayoutParams();
            lp.y = space;
            getWindowManager().updateViewLayout(mWindowView, lp);
            View tv = findViewById(R.id.tv_current_price);
            ObjectAnimator.ofFloat(tv, "translationX", 0).setDuration(500).start();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setWindowViewVisibility(isVisibleToUser);
    }

    private void setWindowViewVisibility(boolean isShow) {
        // Changes nothing while the cart is empty or before addShopCartWindow has run; for an
        // empty cart, updatePrice decides the window's visibility.
        if (mWindowView != null && mSelectGoods != null && mSelectGoods.size() > 0)
            mWindowView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReshow() {
        setWindowViewVisibility(true);
    }
}

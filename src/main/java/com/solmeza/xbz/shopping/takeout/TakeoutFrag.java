/*
 * Lists takeout shops and lets the user sort and filter them through a two-tab dropdown header.
 * initEvent builds the two option lists, level1 and level2, and hands them to the ExpandTabView.
 * The header's onChange callback draws each option, and its onSelect callback stores the chosen
 * type in mLeft or mRight and reloads. openUrl posts the session id with those two fields, and
 * onConnComplete replaces the whole list with the parsed shops. convertItem turns each shop map
 * into a row, building discount lines from the nested shop_discount array, and a row tap opens
 * TakeoutShopFrag with that shop's id.
 */
package com.solmeza.xbz.shopping.takeout;

import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four callback interfaces so that initEvent can register this fragment as the
 * item-click, refresh, expand-data and expand-select listener.
 */
public class TakeoutFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener, ExpandTabView.OnExpandRecyclerDataChangeObserver, ExpandTabView.OnExpandListSelectListener {

    /**
     * Dropdown header created in initEvent; onSelect also writes the chosen option's text back
     * into its tabs.
     */
    private ExpandTabView mHeader;

    /**
     * Type of the option picked in tab 0, sent as the left request parameter; it stays null until
     * the first pick there.
     */
    private String mLeft;
    /**
     * Type of the option picked in any other tab, sent as the right request parameter; it is null
     * until the first pick and the empty string after choosing 全部商家.
     */
    private String mRight;

    /**
     * Option maps for the first dropdown, each with the keys icon, iconColor, text and type.
     * onChange reads the first three, and onSelect reads text and type.
     */
    private List<Map<String, Object>> level1;
    /**
     * Option maps for the second dropdown, with the same keys as level1.
     */
    private List<Map<String, Object>> level2;

    /**
     * Fills level1 and level2 using getString and getResources, so the fragment must be attached
     * when this runs. An iconColor of 0 is a marker that onChange swaps for c_343434, so every
     * level1 entry and the first level2 entry get that default color.
     */
    private void initHeaderData() {
        level1 = new ArrayList<>();
        Map<String, Object> cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_order_1));
        cache.put("iconColor", 0);
        cache.put("text", "综合排序");
        cache.put("type", "all");
        level1.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_edit_money_1));
        cache.put("iconColor", 0);
        cache.put("text", "起送价最低");
        cache.put("type", "send_low");
        level1.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_gift_1));
        cache.put("iconColor", 0);
        cache.put("text", "配送费最低");
        cache.put("type", "delivery_low");
        level1.add(cache);

        level2 = new ArrayList<>();
        cache = new HashMap<>();
        // The empty icon and empty type make this the no-filter option: picking it sets mRight to
        // the empty string.
        cache.put("icon", "");
        cache.put("iconColor", 0);
        cache.put("text", "全部商家");
        cache.put("type", "");
        level2.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_full_reduction_1));
        cache.put("iconColor", getResources().getColor(R.color.c_ff635b));
        cache.put("text", "满减优惠");
        cache.put("type", "full_cut");
        level2.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_full_send_1));
        cache.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        cache.put("text", "满送活动");
        cache.put("type", "full_give");
        level2.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_full_free_1));
        cache.put("iconColor", getResources().getColor(R.color.c_2aae84));
        cache.put("text", "满免配送费");
        cache.put("type", "full_free");
        level2.add(cache);

        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_shop_free_1));
        cache.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        cache.put("text", "免配送费");
        cache.put("type", "delivery_free");
        level2.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_shop_zero_1));
        cache.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        cache.put("text", "0元起送");
        cache.put("type", "send_zero");
        level2.add(cache);
        cache = new HashMap<>();
        cache.put("icon", getString(R.string.text_ic_shop_ticket_1));
        cache.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        cache.put("text", "支持发票");
        cache.put("type", "has_invoice");
        level2.add(cache);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(this);

        // Must run before setExpandData below, which would otherwise receive null lists.
        initHeaderData();

        mHeader = new ExpandTabView(getActivity());
        mHeader.setTabTextColorStateList(getResources().getColorStateList(R.color.bg_selector_state_18b4ed_to_999999));
        // These labels are display text only: mLeft and mRight stay null until onSelect runs, and
        // onSelect then replaces a label with the chosen option's text.
        mHeader.addTab("综合排序");
        mHeader.addTab("免配送费");
        mHeader.setOnExpandDataChangeObserver(this);
        mHeader.setOnExpandListSelectListener(this);
        // Both dropdowns use the same item layout, and onChange fills its tv_ic and text1 views.
        mHeader.setExpandItemRes(new int[]{R.layout.lay_surrounding_list_popup_item}, new int[]{R.layout.lay_surrounding_list_popup_item});

        mHeader.setExpandData(level1, level2);
        addParallaxHeaderView(mHeader);
        Compatible.compatHeight(mHeader, 134);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // Shown when no shops are loaded; the layout's text1 view gets a fixed message.
        setEmptyView(R.layout.lay_simple_textview);
        TextView textView = (TextView) (getEmptyView().findViewById(R.id.text1));
        textView.setText("暂无外卖店铺");
        showEmptyView();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_take_out_item;
    }

    @Override
    public void onRefresh() {
        // Reloads with whatever mLeft and mRight currently hold, so the active sort and filter
        // choices carry over into a refresh.
        openUrl();
    }

    @Override
    public void openUrl() {
        // Before any selection mLeft and mRight are null, so the first request carries no sort or
        // filter choice. No page is sent, so this screen only ever loads the first page.
        openUrl(getUrl(), Request.Method.POST, new RequestParams(new String[]{"sess_id", "left", "right"}, new String[]{getSessId(), mLeft, mRight}), false);
    }

    /**
     * openUrl reads the endpoint through this method, so an override changes the address while
     * keeping the same parameters.
     */
    protected String getUrl() {
        return Cons.URL.BASE + "/shop/TakeOut/index";
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        super.onConnComplete(result, which, tag);
        // Only these keys are kept from each shop object; convertItem and the item click read
        // their values from this set.
        String[] filter = new String[]{"id", "shop_name", "shop_logo", "address", "comment_count", "comment_sum", "is_delivery", "send_price", "delivery_price", "delivery_info", "score", "order_count", "shop_discount", "shop_flag"};
        List<Map<String, Object>> data = JsonFormat.formatArray(result, filter);
        // The second argument is true, so every response replaces the list instead of adding to
        // it. This matches openUrl always asking for the first page.
        insertAllData(data, true);
    }


    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> cache = (Map<String, Object>) data;
        // Opens the shop screen with the tapped shop's id under the s_shop_id argument.
        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{cache.get("id")}), true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 240);
        Map<String, Object> datum = (Map<String, Object>) item;
        // The logo is loaded over HTTP at the T_100 thumbnail size.
        holder.setImageViewByAddress(datum.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        holder.setText(R.id.tv_title, datum.get("shop_name"));
        holder.setText(R.id.tv_sales_volume, getString(R.string.text_f_sales_volume, datum.get("order_count")));
        // The label 起送价 is three characters long, so the span ranges [0,3) and [3,length) color
        // the label c_999999 and the rest (space, currency sign and price) c_fb4e44. For a
        // send_price of 20, the text 起送价 ¥20 has length 7, which gives [0,3) and [3,7).
        String cache = String.format("起送价 ¥%s", datum.get("send_price"));
        holder.setForegroundColorSpanText(R.id.tv_up_to_send, cache, new int[]{0, 3}, new int[]{3, cache.length()}, new int[]{getResources().getColor(R.color.c_999999), getResources().getColor(R.color.c_fb4e44)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        // Same split for 配送费, which is also three characters long.
        cache = String.format("配送费 ¥%s", datum.get("delivery_price"));
        holder.setForegroundColorSpanText(R.id.tv_distribution_money, cache, new int[]{0, 3}, new int[]{3, cache.length()}, new int[]{getResources().getColor(R.color.c_999999), getResources().getColor(R.color.c_fb4e44)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // score is read through toString, so numeric and string JSON values both parse; a
        // non-numeric value throws NumberFormatException.
        ratingBar.setRating(Float.valueOf(datum.get("score").toString()));
        List<Map<String, Object>> list = JsonFormat.formatArray(datum.get("shop_discount"), new String[]{"content", "type"});
        // builder1 collects full-reduction rules, builder2 gift rules and builder3 the
        // free-delivery rule; all three are built fresh for each row.
        StringBuilder builder1 = new StringBuilder();
        StringBuilder builder2 = new StringBuilder();
        StringBuilder builder3 = new StringBuilder();
        // discount type: "1" full reduction, "2" free delivery over amount, "3" gift over amount
        for (Map<String, Object> map : list) {
            // A type string other than 1, 2 or 3 matches no case and adds nothing.
            switch (map.get("type").toString()) {
                case "1":
                    // Every rule in content is appended: the first gets the icon string and a
                    // space, and later ones get a semicolon. For example, content
                    // [{full:50,cut:10},{full:100,cut:25}] gives the icon followed by
                    // 满50减10;满100减25.
                    List<Map<String, Object>> maps = JsonFormat.formatArray(map.get("content"), new String[]{"full", "cut"});
                    for (Map<String, Object> map1 : maps) {
                        if (builder1.length() <= 0) {
                            builder1.append(getString(R.string.text_ic_full_reduction_1));
                            builder1.append(" ");
                        } else {
                            builder1.append(";");
                        }
                        cache = String.format("满%s减%s", map1.get("full"), map1.get("cut"));
                        builder1.append(cache);
                    }
                    break;
                case "2":
                    // Only the first entry of content is used, so builder3 never gets a separator.
                    maps = JsonFormat.formatArray(map.get("content"), new String[]{"full", "free"});
                    if (!UltimateUtils.isListEmpty(maps)) {
                        builder3.append(getString(R.string.text_ic_full_free_1));
                        builder3.append(" ");
                        cache = String.format("满%s免配送费", maps.get(0).get("full"));
                        builder3.append(cache);
                    }
                    break;
                case "3":
                    // Built like case 1: content [{full:80,goods_name:饮料}] yields the icon
                    // followed by 满80赠送饮料.
                    List<Map<String, Object>> maps2 = JsonFormat.formatArray(map.get("content"), new String[]{"full", "goods_name"});
                    for (Map<String, Object> map1 : maps2) {
                        if (builder2.length() <= 0) {
                            builder2.append(getString(R.string.text_ic_full_send_1));
                            builder2.append(" ");
                        } else {
                            builder2.append(";");
                        }
                        cache = String.format("满%s赠送%s", map1.get("full"), map1.get("goods_name"));
                        builder2.append(cache);
                    }
                    break;
            }
        }
        // Each discount view is shown only when its builder has text and hidden otherwise, so a
        // reused row never keeps an earlier shop's line. The first character, where the icon
        // string begins, gets the accent color and size 50; the rest gets c_999999 and size 40.
        if (builder1.length() > 0) {
            holder.setVisibility(R.id.tv_reduction, View.VISIBLE);
            holder.setTextSpanSet(R.id.tv_reduction, builder1, new UltimateViewHelper.TextSpanSet[]{
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                            new int[]{0, 1},
                            new int[]{1, builder1.length()},
                            new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                            new int[]{0, 1},
                            new int[]{1, builder1.length()},
                            new int[]{50, 40},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE})
            });
        } else {
            holder.setVisibility(R.id.tv_reduction, View.GONE);
        }
        // Same layout for gift rules, with the accent color c_18b4ed.
        if (builder2.length() > 0) {
            holder.setVisibility(R.id.tv_send, View.VISIBLE);
            holder.setTextSpanSet(R.id.tv_send, builder2, new UltimateViewHelper.TextSpanSet[]{
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                            new int[]{0, 1},
                            new int[]{1, builder2.length()},
                            new int[]{getResources().getColor(R.color.c_18b4ed), getResources().getColor(R.color.c_999999)},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                            new int[]{0, 1},
                            new int[]{1, builder2.length()},
                            new int[]{50, 40},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE})
            });
        } else {
            holder.setVisibility(R.id.tv_send, View.GONE);
        }
        // Same layout for the free-delivery rule, with the accent color c_2aae84.
        if (builder3.length() > 0) {
            holder.setVisibility(R.id.tv_free, View.VISIBLE);
            holder.setTextSpanSet(R.id.tv_free, builder3, new UltimateViewHelper.TextSpanSet[]{
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                            new int[]{0, 1},
                            new int[]{1, builder3.length()},
                            new int[]{getResources().getColor(R.color.c_2aae84), getResources().getColor(R.color.c_999999)},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                            new int[]{0, 1},
                            new int[]{1, builder3.length()},
                            new int[]{50, 40},
                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE})
            });
        } else {
            holder.setVisibility(R.id.tv_free, View.GONE);
        }
        // tv_flag shows the ticket icon string if any shop_flag entry has type 1. Otherwise its
        // text is cleared to null, which also happens when shop_flag is empty.
        List<Map<String, Object>> list1 = JsonFormat.formatArray(datum.get("shop_flag"), new String[]{"type"});
        if (!UltimateUtils.isListEmpty(list1)) {
            boolean isSet = false;
            for (Map<String, Object> stringObjectMap : list1) {
                if (stringObjectMap.get("type").equals("1")) {
                    isSet = true;
                    holder.setText(R.id.tv_flag, getResources().getString(R.string.text_ic_shop_ticket_1));
                    break;
                }
            }
            if (!isSet) {
                holder.setText(R.id.tv_flag, null);
            }
        } else {
            holder.setText(R.id.tv_flag, null);
        }
    }


    @Override
    public void onChange(Object object, Holder holder, int position, int selectIndex, int expandIndex) {
        // Called by the header to draw one option map from level1 or level2 into a dropdown item
        // holder.
        Map<String, Object> map = (Map<String, Object>) object;
        holder.setText(R.id.tv_ic, map.get("icon"));
        int iconColor = (int) map.get("iconColor");
        // Zero marks the default color, so level1 entries and the 全部商家 entry show c_343434 while
        // the others keep their own color.
        if (iconColor == 0) {
            iconColor = getResources().getColor(R.color.c_343434);
        }
        holder.setTextColor(R.id.tv_ic, iconColor);
        holder.setText(R.id.text1, map.get("text"));
        holder.setTextSize(R.id.text1, 48);
        holder.setTextSize(R.id.tv_ic, 55);
    }

    @Override
    public void onSelect(List<Object> data, int expandIndex) {
        // Only the first element of data is taken as the chosen option.
        Map<String, Object> map = (Map<String, Object>) data.get(0);
        mHeader.setTabText((String) map.get("text"), expandIndex);

        Object obj = map.get("type");
        // expandIndex 0 stores the type in mLeft, and any other index stores it in mRight. A pick
        // such as send_zero is then sent as that parameter on the next request.
        if (expandIndex == 0) {
            mLeft = obj.toString();
        } else {
            mRight = obj.toString();
        }
        // Reloads right away, and onConnComplete replaces the list with the result.
        openUrl();
    }
}

/*
 * Builds the shopping home screen: a list of recommended goods under a header that holds an
 * auto-scrolling image pager, three fixed advert images, an eight-entry menu grid and an optional
 * advert grid. initView inflates the header, and it must run before initEvent, which fills the
 * grid with local entries, wires the listeners and then calls super. Each server response in
 * onConnComplete refreshes the pager, the advert images, the list, the menu and the advert grid;
 * server menu entries keep the target class of the local entry at the same index. Clicks turn into
 * a slash-separated path that advertisingJump maps to a ShopActivity page opened with request code
 * 50, and onActivityResult reacts to that code.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.shopOutOrder.TakeoutOrderInfoFrag;
import com.solmeza.xbz.shopping.groupPurchase.GroupPurchaseFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购物Frag
 */
public class ShoppingFrag extends UltimateListFrag implements AdapterView.OnItemClickListener, OnPageItemClickListener, View.OnClickListener, OnRefreshListener {

    /**
     * The three header advert images, filled in order from the ad2 array; each image's tag holds
     * that entry's ad_url string, which onClick reads.
     */
    private ImageView[] ivAdvertising;
    private GridView gv;
    private ViewPagerIndicator vp;
    /**
     * activity_url from the latest response, passed as s_url when an "activity" path is opened; it
     * stays null until the first response arrives.
     */
    private Object mActUrl;

    @Override
    public void initFlexibleBar() {
        setFlexRightText(getString(R.string.text_ic_life_supermarket));
        setFlexLeftText(null);
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        // The right-hand text is drawn with the icon typeface rather than a normal font.
        getFlexibleBar().getRightTextView().setTypefaceSelect(TypefaceTextView.TYPEFACE_ICON);
        setFlexLeftTextSize(40);
        setFlexTitle(R.string.text_shopping);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_lv_item;
    }

    @Override
    public void initView() {
        super.initView();

        // Inflated with no parent and then added as a list header; onConnComplete later finds
        // lin_ad and ad_gv through getHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shopping_header, null);
        addHeaderView(header);
        ivAdvertising = new ImageView[]{
                (ImageView) header.findViewById(R.id.iv_advertising1),
                (ImageView) header.findViewById(R.id.iv_advertising2),
                (ImageView) header.findViewById(R.id.iv_advertising3)
        };
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        gv = (GridView) header.findViewById(R.id.gv);
        gv.setOnItemClickListener(this);


    }

    @Override
    public void initEvent(Bundle savedInstanceState) {

        // Each menu entry holds the label (text), a drawable resource id (image) and the fragment
        // class opened on tap (class). The order matters, because onConnComplete copies the class
        // into server menus by index.
        List<Map<String, Object>> gvDatum = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        // Only the label of the first entry depends on the dd_module meta-data flag; it opens
        // SurroundingFrag either way.
        if (UltimateService.getBooleanMateData(getActivity(),"dd_module")) {
            map.put("text", "到家服务");
        } else {
            map.put("text", getString(R.string.text_the_surrounding));
        }
        map.put("image", R.drawable.icon_surrounding);
        map.put("class", SurroundingFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_take_out));
        map.put("image", R.drawable.icon_takeout);
        map.put("class", TakeoutFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_life_supermarkets));
        map.put("image", R.drawable.icon_life_supermarket);
        map.put("class", LifeSupermarketFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_group_purchase));
        map.put("image", R.drawable.icon_group_purchase);
        map.put("class", GroupPurchaseFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_integral_mall));
        map.put("image", R.drawable.icon_integral_mall);
        map.put("class", IntegralMallFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_selling));
        map.put("image", R.drawable.icon_selling);
        map.put("class", SellingFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_new_recommendations));
        map.put("image", R.drawable.icon_recommendations);
        map.put("class", NewRecommendations.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_activity));
        map.put("image", R.drawable.icon_activity);
        map.put("class", ShopPromotionFrag.class);
        gvDatum.add(map);

        gv.setAdapter(new ShoppingGvAdapter(getActivity(), gvDatum, R.layout.lay_shopping_gv_item));

        // autoScroll returns the indicator itself, so the page click listener is set on the same
        // pager.
        vp.autoScroll().setOnItemClickListener(this);
        getAbsListView().setVerticalScrollBarEnabled(false);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        // This fragment handles taps on all three advert images, but onClick ignores them until a
        // response has set their tags.
        setOnClick(this, ivAdvertising);

        // Heights 404 and 540 are paired by index with the advert row container (the parent of the
        // first image) and the pager.
        Compatible.compatHeight(new View[]{
                (ViewGroup) ivAdvertising[0].getParent(),
                vp,
        }, new int[]{404, 540});


        // Called only after the grid adapter and all listeners are in place.
        super.initEvent(savedInstanceState);
    }


    @Override
    public void onRightClickListener() {
        // Opens SearchFrag inside ShopActivity with request code 50, so its result reaches
        // onActivityResult like every other jump here.
        startActivityForResult(ShopActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", SearchFrag.class},
                50);
    }

    @Override
    public void onLeftClickListener() {

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Stops the refresh indicator first, before any parsing of the result.
        onRefreshComplete();

        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
                "recommend",
                "ad1",
                "ad2",
                "ad3",
                "activity_url",
                "menus"
        });
        // 活动界面地址
        mActUrl = map.get("activity_url");
        // 顶部广告
        List<Map<String, Object>> pageDatum = JsonFormat.formatArray(map.get("ad1"), new String[]{
                "id",
                "ad_name",
                "ad_position",
                "ad_image",
                "ad_url",
                "ad_info",
                "weight",
                "create_time"
        });
        // One pager bean per ad1 entry, loaded over HTTP from ad_image. The next step creates the
        // pager adapter on the first response and only swaps its data on later ones; the parsed
        // list is then kept as the pager's tag for onPageItemClick.
        List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();
        for (int i = 0; i < pageDatum.size(); i++) {
            data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(pageDatum.get(i).get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
        }
        // 轮播图数据
        if (vp.getAdapter() != null) {
            vp.notifyImageDataChange(data);
        } else {
            vp.setImageAdapter(data);
        }
        // 设置点击url
        vp.setTag(pageDatum);
        // 中间广告
        List<Map<String, Object>> advertisingDatum = JsonFormat.formatArray(map.get("ad2"), new String[]{
                "id",
                "ad_name",
                "ad_position",
                "ad_image",
                "ad_url",
                "ad_info",
                "weight",
                "create_time"
        });
        // The loop is bounded by both sizes. With 5 ad2 entries only 3 images are filled; with 2
        // entries the third image keeps its earlier picture and tag.
        for (int i = 0; i < advertisingDatum.size() && i < ivAdvertising.length; i++) {
            UltimateImageLoaderHelper.loadImage(advertisingDatum.get(i).get("ad_image"), ivAdvertising[i], UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);
            ivAdvertising[i].setTag(advertisingDatum.get(i).get("ad_url"));
        }
        // 数据为默认为新品推荐
        List<Map<String, Object>> goods = JsonFormat.formatArray(map.get("recommend"), new String[]{
                "id",
                "shop_id",
                "title",
                "subtitle",
                "original_price",
                "send_integral",
                "now_price",
                "home_img",
                "shop_name",
                "show_type",
                "shop_cat_id",
                "order_count"
        });
        insertAllData(goods, true);

        List<Map<String, Object>> menus = JsonFormat.formatArray(map.get("menus"), new String[]{
                "text",
                "image"
        });
        // Server menus replace the local ones only when there are exactly 8 entries, which matches
        // the local grid size, so reading oldData by index in the loop stays in range.
        if (!UltimateUtils.isListEmpty(menus) && menus.size() == 8) {
            ShoppingGvAdapter adapter = (ShoppingGvAdapter) gv.getAdapter();
            // After a first replacement, oldData is the earlier server menu, which already carries
            // the copied classes, so later refreshes still find them.
            List oldData = adapter.getDatum();
            for (int i = 0; i < menus.size(); i++) {
                Map<String, Object> m = menus.get(i);
                // The isNet marker tells ShoppingGvAdapter.convert that image is a URL, not a
                // drawable id.
                m.put("isNet", true);
                m.put("class", ((Map) oldData.get(i)).get("class"));

            }
            adapter.resetData(menus);
        }

        List<Map<String, Object>> adData = JsonFormat.formatArray(map.get("ad3"), new String[]{
                "id",
                "ad_position",
                "ad_url",
                "ad_image",
                "url_name"
        });
        View headerView = getHeaderView();
        // With an empty ad3 array the whole lin_ad block is hidden; otherwise each response builds
        // a new adapter and click listener.
        if (UltimateUtils.isListEmpty(adData)) {
            setViewVisible(headerView.findViewById(R.id.lin_ad), View.GONE);
        } else {
            setViewVisible(headerView.findViewById(R.id.lin_ad), View.VISIBLE);
            GridView adGv = (GridView) headerView.findViewById(R.id.ad_gv);
            adGv.setAdapter(new ADGvAdapter(getActivity(), adData));
            adGv.setOnItemClickListener(new OnAdItemClickListener());
        }
    }

    @Override
    protected void convertItem(Object data, Holder holder, int position) {

        Compatible.compatSize(holder.getView(R.id.iv_img), 344, 276);
        Map<String, Object> map = (Map<String, Object>) data;

        holder.setText(R.id.tv_goods_name, map.get("title"));
        holder.setText(R.id.tv_describe, map.get("subtitle"));
        holder.setText(R.id.tv_new_price, map.get("now_price"));
        // For example, order_count 12 gives the text 已售12份.
        holder.setText(R.id.tv_has_sales, String.format("已售%s份", map.get("order_count")));
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_100);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击 ListView item 需要跳转 详情界面
        // 点击 gridView item 需要界面跳转
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        // A list row becomes the five-part path goods/shop_id/id/show_type/shop_cat_id. For
        // example, goods/7/31/1/4 reaches the default case of advertisingJump with 5 parts and
        // show type "1", which opens GoodsDetailsFrag for shop 7, goods 31.
        if (parent instanceof ListView) {

            String action = "goods/" + map.get("shop_id") + "/" + map.get("id") + "/" + map.get("show_type") + "/" + map.get("shop_cat_id");
            advertisingJump(action);

        } else if (parent instanceof GridView) {
            // A menu tap opens the entry's class in ShopActivity and uses its label as the page
            // title (s_flex_title).
            startActivityForResult(ShopActivity.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title"},
                    new Object[]{"key_ultimate_frag_jump", ((Map<String, Object>) parent.getItemAtPosition(position)).get("class"), ((Map<String, Object>) parent.getItemAtPosition(position)).get("text")},
                    50);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are set only from ad2 data in onConnComplete.
        if (v.getTag() != null)
            advertisingJump((String) v.getTag());
    }

    @Override
    public void onPageItemClick(int position, View v, ViewGroup parent) {
        // parent is the pager, whose tag holds the ad1 list from the last response; position
        // indexes that list.
        Object tag = parent.getTag();
        if (tag != null) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) tag;
            if (!UltimateUtils.isListEmpty(data)) {
                Object o = data.get(position).get("ad_url");
                String cate = o.toString();
                advertisingJump(cate);
            }
        }
    }

    /**
     * 广告跳转地址
     */
    private void advertisingJump(String cate) {
        if (!TextUtils.isEmpty(cate)) {
            // The first segment picks the target. Paths of the wrong length in the shop and
            // default cases open nothing.
            String[] split = cate.split("/");
            switch (split[0]) {
                // shop/<type>/<id>: type "1" opens ShopCenterFrag with s_id; any other type opens
                // TakeoutShopFrag with s_shop_id.
                case "shop":
                    if (split.length == 3) {
                        if (split[1].equals("1")) {
                            // ShopCenterFrag
                            startActivityForResult(ShopActivity.class, new String[]{
                                            "what_ultimate_key",
                                            "ultimate_jump_class",
                                            "s_id"
                                    },
                                    new Object[]{
                                            "key_ultimate_frag_jump",
                                            ShopCenterFrag.class,
                                            split[2]
                                    }, 50);
                        } else {
                            // TakeoutShopFrag
                            startActivityForResult(ShopActivity.class, new String[]{
                                            "what_ultimate_key",
                                            "ultimate_jump_class",
                                            "s_shop_id"
                                    },
                                    new Object[]{
                                            "key_ultimate_frag_jump",
                                            TakeoutShopFrag.class,
                                            split[2]
                                    }, 50);
                        }
                    }

                    break;
                // activity/<id>/<title> opens ShopPromotionDetailFrag with the id, the title and
                // the stored activity_url.
                case "activity":
                    startActivityForResult(ShopActivity.class, new String[]{
                                    "what_ultimate_key",
                                    "ultimate_jump_class",
                                    "s_id",
                                    "s_title",
                                    "s_url"
                            },
                            new Object[]{
                                    "key_ultimate_frag_jump",
                                    ShopPromotionDetailFrag.class,
                                    split[1],
                                    split[2],
                                    mActUrl
                            }, 50);
                    break;
                default:
                    // Any other first segment with exactly 5 parts is read as <prefix>/<shop
                    // id>/<goods id>/<show type>/<shop cat id>. Show type "1" opens
                    // GoodsDetailsFrag; otherwise a single-item goods list is built.
                    if (split.length == 5) {
                        if (split[3].equals("1")) {
                            // GoodsDetailsFrag
                            startActivityForResult(ShopActivity.class, new String[]{
                                            "what_ultimate_key",
                                            "ultimate_jump_class",
                                            "s_shop_id",
                                            "s_id"
                                    },
                                    new Object[]{
                                            "key_ultimate_frag_jump",
                                            GoodsDetailsFrag.class,
                                            split[1],
                                            split[2]
                                    }, 50);
                        } else {
                            // TakeoutShopFrag
                            JSONObject json = JsonFormat.getJson(new String[]{
                                            "goods_id",
                                            "shop_cat_id",
                                            "goods_number"
                                    },
                                    new Object[]{
                                            split[2],
                                            split[4],
                                            1
                                    });
                            // For example, goods/7/31/2/4 gives s_shop_id "7" and a list whose one
                            // item has goods_id "31", shop_cat_id "4" and goods_number 1, passed
                            // on as a JSON string.
                            startActivityForResult(ShopActivity.class, new String[]{
                                            "what_ultimate_key",
                                            "ultimate_jump_class",
                                            "s_shop_id",
                                            "s_goods_list"
                                    },
                                    new Object[]{
                                            "key_ultimate_frag_jump",
                                            TakeoutShopFrag.class,
                                            split[1],
                                            JsonFormat.getJsonArray(json).toString()
                                    }, 50);
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's resume to the pager.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the pager.
        vp.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to OK results from the code-50 jumps. It casts the host to MainActivity, so
        // this fragment must live there, and it switches to tab 3 before any order page opens.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).setCurrentItem(3);
            if (data != null) {
                // A missing i_order_type reads as 0, and no page opens unless the value matches
                // one of the BuySuccessFrag constants.
                int orderType = data.getIntExtra("i_order_type", 0);
                switch (orderType) {
                    // A takeout order opens TakeoutOrderInfoFrag with the B_delivery bundle from
                    // the result.
                    case BuySuccessFrag.TYPE_DELIVERY:
                        // 外卖订单
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", TakeoutOrderInfoFrag.class, data.getBundleExtra("B_delivery")},
                                false);
                        break;
                    // An ordinary order opens OrderFrag under the ordinary-order title, with no
                    // s_url.
                    case BuySuccessFrag.TYPE_ORDINARY:
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), data.getBundleExtra("B_delivery")},
                                false);
                        break;
                    // A group purchase opens OrderFrag with its own title and list path, plus the
                    // B_delivery bundle.
                    case BuySuccessFrag.TYPE_GROUP_PURCHASE:
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_group_purchase_order), "/groupbuyorder/index", data.getBundleExtra("B_delivery")},
                                false);
                        break;
                    // An integral order opens OrderFrag with the integral list path and no bundle.
                    case BuySuccessFrag.TYPE_INTEGRAL:
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_integral_order), "/Myorder/integral"},
                                false);
                        break;
                }
            }

        }
    }

    @Override
    public void openUrl() {
        // Sends the session id to the shop index endpoint; the reply is handled in onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/Index/index", new RequestParams(
                new String[]{"sess_id"},
                new String[]{getSessId()}
        ));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the same request as the first load.
        openUrl();
    }



    /**
     * gridView Adapter
     */
    private class ShoppingGvAdapter extends CommonAdapter {

        /**
         * Menu grid adapter. Its items are either the local maps from initEvent or server menus
         * carrying isNet.
         */
        public ShoppingGvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Icons are scaled to a size of 132.
            Compatible.compatSize(holder.getView(R.id.iv_img), 132);

            Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.tv_name, map.get("text"));

            // Server entries hold an image URL; local entries hold a drawable id.
            if (map.containsKey("isNet")) {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            } else {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            }

        }
    }

    /**
     * 推荐广告Adapter
     */
    private class ADGvAdapter extends CommonAdapter {

        /**
         * Each item is a single image view from lay_simple_imageview, which convert uses as the
         * ImageView.
         */
        public ADGvAdapter(Context context, List mDatum) {
            super(context, mDatum, R.layout.lay_simple_imageview);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Passes -1 as the width and 200 as the height for each advert cell.
            Compatible.compatSize(holder.getContentView(), -1, 200);
            holder.setImageViewByAddress(((Map<String, Object>) data).get("ad_image"), (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }

    /**
     * Sends a tapped ad3 entry's ad_url through advertisingJump, so these adverts follow the same
     * path rules as the others.
     */
    private class OnAdItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            advertisingJump(((Map<String, Object>) parent.getItemAtPosition(position)).get("ad_url").toString());
        }
    }


}

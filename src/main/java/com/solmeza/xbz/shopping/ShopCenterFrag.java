/*
 * A shop's storefront screen: a header with the shop's logo, background image, name, counts and
 * collect state; a list of the shop's hot goods; and a footer that opens the full goods list.
 * initEvent fires three POST requests, and onConnComplete routes each reply by its which code: no
 * code for shop info, 1 for goods, 2 for categories. Codes 3 and 4 come from the collect toggle in
 * onClick. initEvent uses lv and linTemp, which are assigned in initView, so initView must have
 * run first. The category popup is built on first use, reused afterwards, and dismissed on item
 * clicks and on pause.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家中心 ShopCenterFrag
 */
public class ShopCenterFrag extends UltimateNetFrag implements AdapterView.OnItemClickListener,
        ListPopupWindow.ListPopupDataSetObserver, ListPopupWindow.OnItemClickListener, OnRefreshListener,
        View.OnClickListener {
    /**
     * Goods list; it also hosts the inflated header and the footer built in initEvent.
     */
    private ReloadListView lv;

    /**
     * Category popup, created lazily by showListPopupWindow and kept for reuse, so it stays null
     * until the category button is first tapped with categories loaded.
     */
    private ListPopupWindow listPopupWindow;

    private ShopCenterAdapter adapter;

    /**
     * Shop id read from the "s_id" argument; it is sent as "id" or "shop_id" in every request and
     * passed on to the goods screens.
     */
    private String id;

    /**
     * Backing list shared with adapter; goods replies are added through the adapter, not here
     * directly.
     */
    private List mDatum;

    // 头布局
    private ImageView ivShop;

    private TextView tvShopName;

    private TextView tvOnTheNew;

    private TextView tvAllTreasure;

    private TextView tvPreferential;

    private TextView tvCollect; // 收藏

    /**
     * linTemp is the screen-level bar the category popup is anchored above; group is a header view
     * whose window frame sizes that popup.
     */
    private View linTemp, group;

    /**
     * Seller phone from the shop-info reply; empty or null until it arrives, which makes the call
     * button show a toast instead.
     */
    private String mMobile;

    /**
     * Categories from the which 2 reply; null until then, and indexed by popup position in
     * onPopupListItemClick.
     */
    private List<Map<String, Object>> goodsCate;

    private ImageView ivBj;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Calls toString on the "s_id" argument, so the fragment must be opened with that key set
        // or this throws.
        id = getArgument(new String[] {"s_id"}).get("s_id").toString();
        setOnFlexibleClickListener();

        setFlexTitle(R.string.text_shop_center);
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.lay_shop_center_header,
                null);
        ivShop = (ImageView) headerView.findViewById(R.id.iv_shop_img);

        tvShopName = (TextView) headerView.findViewById(R.id.tv_shop_name);
        tvOnTheNew = (TextView) headerView.findViewById(R.id.tv_on_the_new);
        tvAllTreasure = (TextView) headerView.findViewById(R.id.tv_all_treasure);
        tvPreferential = (TextView) headerView.findViewById(R.id.tv_preferential);
        tvCollect = (TextView) headerView.findViewById(R.id.tv_collect);
        group = headerView.findViewById(R.id.group);
        ivBj = (ImageView) headerView.findViewById(R.id.iv_bj);

        // Disabled views ignore taps, so these two stay inert even though they are registered in
        // the click list below.
        ivBj.setEnabled(false);
        tvShopName.setEnabled(false);

        // The header is added first, so it takes adapter position 0, which onItemClick skips.
        lv.addHeaderView(headerView);
        lv.setOnItemClickListener(this);

        mDatum = new ArrayList<Map<String, Object>>();

        // The footer is a vertical stack: a 10dp gap, a 1dp divider, the "look at all goods"
        // label, another divider and another gap.
        View shapeView = new View(getActivity());
        shapeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo
                .dip2Px(10)));
        shapeView.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        View line = new View(getActivity());
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo
                .dip2Px(1)));
        line.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));

        TextView allTreasure = new CompatTextView(getActivity());
        allTreasure.setTextSize(50);
        allTreasure.setTextColor(getResources().getColor(R.color.c_676767));
        allTreasure.setText(R.string.text_look_all_treasure);
        allTreasure.setGravity(Gravity.CENTER);

        View lineTemp = new View(getActivity());
        lineTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo
                .dip2Px(1)));
        lineTemp.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));

        View shapeTemp = new View(getActivity());
        shapeTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo
                .dip2Px(10)));
        shapeTemp.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        // This id lets onClick send footer taps to the same case as the header's all-goods entry.
        linearLayout.setId(R.id.lin_temp2);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(shapeView);
        linearLayout.addView(line);
        linearLayout.addView(allTreasure);
        linearLayout.addView(lineTemp);
        linearLayout.addView(shapeTemp);

        lv.addFooterView(linearLayout);

        lv.addOnRefreshListener(this);
        // 兼容适配设置
        Compatible.compatHeight(new View[] {
                linTemp, allTreasure
        }, 137);

        Compatible.compatSize(ivShop, 168);
        Compatible.compatHeight(new View[] {
                headerView.findViewById(R.id.rl_temp),
                headerView.findViewById(R.id.v_temp)
        }, new int[] {
                340, 84
        });

        // 点击事件
        setOnClick(this, new View[] {
                headerView.findViewById(R.id.lin_on_the_new),
                headerView.findViewById(R.id.lin_preferential),
                headerView.findViewById(R.id.lin_all_treasure),
                headerView.findViewById(R.id.tv_collect),
                findViewById(R.id.tv_describe),
                findViewById(R.id.tv_call),
                findViewById(R.id.tv_cate),
                headerView.findViewById(R.id.v_temp),
                linearLayout,
                headerView.findViewById(R.id.iv_bj),
                headerView.findViewById(R.id.tv_shop_name),
                headerView.findViewById(R.id.iv_shop_img)
        });

        // The adapter is set after the header and footer are added, so both wrap the goods rows.
        adapter = new ShopCenterAdapter(getActivity(), mDatum, R.layout.lay_all_goods_item);
        lv.setAdapter(adapter);

        // This request carries no which code, so its reply is parsed by the default branch of
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/Nearby/shopCenter", Request.Method.POST, new RequestParams(new String[] {
                "sess_id", "id"
        }, new String[] {
                getSessId(), id, "1"
        }), false);
        // which 1: the first page of hot goods (is_hot = 1); onRefresh repeats this request.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList", Request.Method.POST, new RequestParams(new String[] {
                "sess_id", "id", "is_hot"
        }, new String[] {
                getSessId(), id, "1"
        }), 1, false);
        // which 2: the category list that feeds the popup.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsType", Request.Method.POST,
                new RequestParams(
                        new String[] {
                                "sess_id", "id"
                        },
                        new String[] {
                                getSessId(), id
                        }), 2, false);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shop_center;
    }

    @Override
    public void initView() {
        lv = (ReloadListView) findViewById(R.id.ultimate_abs_list_view);
        linTemp = findViewById(R.id.lin_temp1);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Dispatches on the which code given to openUrl; 3 and 4 come from the collect toggle in
        // onClick.
        switch (which) {
            // Stops the pull-to-refresh indicator, then hands the parsed goods array to the
            // adapter.
            case 1:
                lv.onRefreshComplete();
                adapter.addAllDatum(JsonFormat.formatArray(result, new String[] {
                        "id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price",
                        "now_price", "home_img", "pro_cat_id", "comment_total", "sale_total"
                }), true);
                break;
            case 2:
                // The reply is an object; only its "category" array is parsed into rows and kept
                // for the popup.
                goodsCate = JsonFormat.formatArray(
                        JsonFormat.formatJson(result, new String[] {
                                "category", "shop_info"
                        })
                                .get("category"), new String[] {
                                "id", "shop_id", "cat_name", "weight", "icon", "color"
                        });
                break;
            // Collect added: the label switches to "collected" and the view is marked selected;
            // the next tap then sends a delete.
            case 3:
                tvCollect.setText(R.string.text_have_collect);
                tvCollect.setSelected(true);
                break;
            case 4:
                tvCollect.setText(R.string.text_collect);
                tvCollect.setSelected(false);
                break;
            // Shop-info reply from the request without a which code.
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[] {
                        "id", "shop_name", "shop_logo", "shop_image", "mobile",
                        "total", "is_new", "is_promote", "is_collect", "shop_bglogo"
                });
                // isCollect is true when the server's is_collect equals 0; the label then shows
                // the collect prompt, and the view is left unselected.
                boolean isCollect = map.get("is_collect").equals(0);
                tvCollect.setSelected(!isCollect);
                setText(new View[] {
                        tvShopName, tvOnTheNew, tvAllTreasure, tvPreferential, tvCollect
                },
                        new Object[] {
                                map.get("shop_name"), map.get("is_new"), map.get("total"),
                                map.get("is_promote"), isCollect ? getString(R.string.text_collect)
                                        : getString(R.string.text_have_collect)
                        });
                UltimateImageLoaderHelper.loadImage(map.get("shop_logo"), ivShop,
                        UltimateImageLoaderHelper.LoadType.HTTP);
                // Throws if "mobile" is absent from the parsed map; an empty value still reaches
                // onClick, where TextUtils.isEmpty turns it into a toast.
                mMobile = map.get("mobile").toString();
                UltimateImageLoaderHelper.loadImage(map.get("shop_bglogo"),
                        ivBj);
                break;
        }
    }

    /**
     * Only the goods request needs failure handling, so the refresh indicator does not keep
     * spinning; failures of the other requests are left unhandled here.
     */
    @Override
    public void onConnError(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                lv.onRefreshComplete();
                break;
        }
    }

    /**
     * Positions count the header and footer, so with three goods and only those two extras the
     * count is 5 and positions 1 to 3 open goods details.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0 && position < parent.getAdapter().getCount() - 1) {
            // The row map must hold "id" and "shop_id" from the goods reply; both are forwarded to
            // the details screen.
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            replaceFragment(
                    new GoodsDetailsFrag().setArgument(new String[] {
                            "s_id", "s_shop_id"
                    }, new Object[] {
                            map.get("id"), map.get("shop_id")
                    }), true);
        }
        // Runs for every tap, including the header and footer, so any open category popup closes.
        dismissListPopupWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The footer (lin_temp2) and the header's all-goods entry open the same unfiltered
            // goods screen.
            case R.id.lin_temp2:
            case R.id.lin_all_treasure:
                replaceFragment(new GoodsFrag().setArgument(new String[] {
                        "s_id", "s_name"
                }, new Object[] {
                        id, getString(R.string.text_all_goods)
                }), true);
                break;
            // The details screen is opened for a result; onActivityResult takes the collect label
            // back from it.
            case R.id.tv_describe:
                startFragmentForResult(
                        new ShopDetailsFrag().setArgument(new String[] {
                                "s_shop_id", "i_shop_type"
                        }, new Object[] {
                                id, ShopDetailsFrag.SURROUNDING
                        }), ShopDetailsFrag.REQUEST_CODE);
                break;
            case R.id.tv_cate:
                // Does nothing until the which 2 reply has filled goodsCate with at least one
                // category.
                if (!UltimateUtils.isListEmpty(goodsCate)) {
                    showListPopupWindow(goodsCate);
                }
                break;
            case R.id.tv_collect:
                // The action is chosen by comparing the label's current text: the collect prompt
                // means add (which 3), anything else means delete (which 4).
                if (tvCollect.getText().equals(getString(R.string.text_collect))) {
                    openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[] {
                            "sess_id", "shop_id"
                    }, new String[] {
                            getSessId(), id
                    }), 3);
                } else {
                    openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[] {
                            "sess_id", "shop_id"
                    }, new String[] {
                            getSessId(), id
                    }), 4);
                }
                break;
            case R.id.tv_call:
                if (TextUtils.isEmpty(mMobile)) {
                    sendMessage(null, getString(R.string.text_seller_no_mobile), null, MessageHandler.WHAT_TOAST);
                } else {
                    UltimateService.callDial(getActivity(), mMobile);
                }
                break;
            case R.id.lin_on_the_new:
                replaceFragment(new GoodsFrag().setArgument(new String[] {
                        "s_id", "i_new", "s_name"
                }, new Object[] {
                        id, "1", getString(R.string.text_on_the_new)
                }), true);
                break;
            case R.id.lin_preferential:
                replaceFragment(new GoodsFrag().setArgument(new String[] {
                        "s_id", "i_promote", "s_name"
                }, new Object[] {
                        id, "1", getString(R.string.text_preferential)
                }), true);
                break;
            // The popup's own collapse button is wired to this listener in showListPopupWindow.
            case R.id.tv_ic_shrink:
                listPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Opens the category popup above linTemp, creating and configuring it on the first call and
     * only swapping its data afterwards.
     */
    private void showListPopupWindow(List<Map<String, Object>> datum) {
        // Screen coordinates of linTemp's top-left corner are read on every call, because the list
        // may have scrolled or moved since the last one.
        int[] location = new int[2];
        linTemp.getLocationOnScreen(location);

        if (listPopupWindow == null) {
            Rect outRect = new Rect();
            group.getWindowVisibleDisplayFrame(outRect);
            // The last argument is the visible window frame height minus linTemp's height; for a
            // 1800px frame and a 120px bar, that gives 1680.
            listPopupWindow = new ListPopupWindow(getActivity(),
                    R.layout.lay_surrounding_popup_list1, -1, outRect.height()
                            - linTemp.getHeight());

            listPopupWindow.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
            listPopupWindow.setAnimationStyle(R.style.DialogTransBottomAnim);

            // More than five categories caps the inner list at a third of the screen height; this
            // is only checked when the popup is built, so later data sets keep the first decision.
            if (datum.size() > 5) {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.ultimate_lv)
                        .getLayoutParams();
                lp.height = (int) (mScreenHeight / 3);
            }

            // A black backdrop at alpha 76 of 255, about 30 percent opacity, dims the screen
            // behind the list.
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
            colorDrawable.setAlpha(76);
            listPopupWindow.setBackgroundDrawable(colorDrawable);

            listPopupWindow.registerListDataSetObserver(this);
            // Row taps go to onPopupListItemClick with which 0; the throwaway ListPopupWindow is
            // only there to build the inner listener class.
            listPopupWindow.setOnItemClickListener((new ListPopupWindow()).new ListPopupClickListener(this,
                    0));
        }

        listPopupWindow.setDatum(datum, R.layout.lay_surrounding_list_popup_item);
        // Subtracting the popup's height plus 2px from linTemp's top places the popup just above
        // that bar.
        listPopupWindow.showAtLocation(linTemp, Gravity.NO_GRAVITY, location[0], location[1]
                - listPopupWindow.getHeight() - 2);
    }

    private void dismissListPopupWindow() {
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
    }

    /**
     * Binds one goods row from a map produced by the which 1 reply.
     */
    private class ShopCenterAdapter extends CommonAdapter {

        public ShopCenterAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Called on every bind, so recycled rows get their image size set again.
            Compatible.compatSize(holder.getView(R.id.iv_img), 278);
            Map<String, Object> map = (Map<String, Object>) item;

            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
            // setFlags replaces all paint flags with strike-through, so the old price is always
            // drawn crossed out.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            holder.setText(R.id.tv_payments,
                    getString(R.string.text_f_sold, map.get("sale_total")));
            holder.setText(R.id.tv_comments,
                    getString(R.string.text_f_people_comments, map.get("comment_total")));
            holder.setText(R.id.tv_integral,
                    getString(R.string.text_f_giving_integral, 7));
        }
    }

    /**
     * Binds one category row in the popup, showing the map's "cat_name".
     */
    @Override
    public void onDataChange(Object item, Holder holder, int position) {
        holder.setText(R.id.text1, ((Map<String, Object>) item).get("cat_name"));
    }

    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow, AdapterView<?> parent,
            View view, int position, long id, int which) {
        // The popup position indexes goodsCate directly, so the popup rows must be the same list
        // in the same order as goodsCate.
        replaceFragment(new GoodsFrag().setArgument(new String[] {
                "s_id", "i_cate_id", "s_name"
        }, new Object[] {
                this.id, goodsCate.get(position).get("id"), getString(R.string.text_goods_cate)
        }), true);
        dismissListPopupWindow();
    }

    /**
     * Pull-to-refresh re-sends the hot-goods request with which 1, so its reply or failure also
     * ends the refresh indicator.
     */
    @Override
    public void onRefresh() {
        // 请求网络刷新列表
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList", new RequestParams(new String[] {
                "sess_id", "id", "is_hot"
        }, new String[] {
                getSessId(), id, "1"
        }), 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the shop details screen is used; data is read without a
        // null check.
        if (requestCode == ShopDetailsFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the text is copied; the next collect tap decides add or delete from this text,
            // while the selected state stays unchanged.
            tvCollect.setText(data.getStringExtra("s_collect"));
        }
    }

    @Override
    public void onPause() {
        // Closes the popup before pausing, so it is not left showing over the next screen.
        dismissListPopupWindow();
        super.onPause();
    }
}

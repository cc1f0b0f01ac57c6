/*
 * Runs a product and shop search screen: a search field placed in the title bar, a header list of
 * past search terms, and a result list split into a shop section and a goods section. Typing
 * toggles the right-hand search button and swaps the history header for results; the keyboard's
 * search key and the button both send the typed term with the session id and append it to the
 * comma-joined "s_record" preference. onConnComplete tags each returned shop or goods row with a
 * pId of 5 or 6, and that pId then drives view type, header grouping, item layout and where a tap
 * navigates. The history list (mDatum, shown through mAdapter) is rebuilt from the preference on
 * start and whenever the field is emptied.
 */
package com.solmeza.xbz.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.friends.ChatGroupListFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reuses the parent list fragment's flexible bar, refreshable recycler list and request plumbing,
 * overriding its hooks to render search results instead.
 */
public class SearchFrag extends ChatGroupListFrag implements View.OnClickListener, CompatSearchView.OnCancelListener, TextView.OnEditorActionListener, UltimateTextWatcher.OnTextChangedListener {

    /**
     * Created in initFlexibleBar; initEvent dereferences it, so the bar must already be built when
     * initEvent runs.
     */
    private CompatSearchView search;
    /**
     * Distinct past search terms in first-seen order, backing the history ListView inside
     * vSearchHeaderItem.
     */
    private List<String> mDatum;
    private RecommendedAdapter mAdapter;
    /**
     * Header of the result list holding the history ListView and the clear control; hidden
     * whenever results are requested or text is present.
     */
    private View vSearchHeaderItem;

    @Override
    public boolean getFlexibleVisibility() {
        return true;
    }

    /**
     * Styles the right-hand search button and fills the history list from the stored comma-joined
     * terms.
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexBackgroundColor(Color.WHITE);
        setFlexLeftTextColor(getResources().getColor(R.color.c_676767));
        setFlexRightText("搜索");
        setFlexRightTextColor(Color.WHITE);
        getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
        // Starts disabled with a grey background because the field starts empty; onTextChanged
        // enables it once text appears.
        this.setFlexRightTextEnable(false);//设置按钮可否点击
        // Pins the button to the right edge, vertically centred, with 15dp by 8dp padding;
        // onTextChanged re-applies the same parameters in both branches.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 30, 5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        getFlexibleBar().getRightTextView().setLayoutParams(lp);
        getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
        getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8),
                (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));

        mDatum = new ArrayList<>();
        search.addTextChangedListener(new UltimateTextWatcher(this));

        search.setSearchViewBackgroundResource(R.drawable.bg_corner_4_solid_f5f5f5);
        search.setHint("请输入商品名、商家名");
        // Stored history is a single string of terms joined by commas, so a term that itself
        // contains a comma is split into several entries.
        String[] records = ((String) getPreference("user_info", new String[]{"s_record"}).get("s_record")).split(",");
        Collections.addAll(mDatum, records);
        // Removes later duplicates and keeps the first occurrence, because the stored string is
        // appended to without checking. Example: "a,b,a,c,b" gives i=0 removing index 2, then i=1
        // removing the last "b", leaving a, b, c.
        for (int i = 0; i < mDatum.size() - 1; i++){//外循环是循环的次数
            for (int j = mDatum.size() - 1 ; j > i; j--){//内循环是 外循环一次比较的次数
                if (mDatum.get(j).equals(mDatum.get(i))) {
                    mDatum.remove(j);
                }
            }
        }
        // Pull-to-refresh is switched off; results arrive only through explicit searches.
        setRefreshEnable(false);
        vSearchHeaderItem = LayoutInflater.from(getActivity()).inflate(R.layout.lay_search_header_item, null);
        addHeaderView(vSearchHeaderItem);
        if (isEmpty(mDatum)) {
            vSearchHeaderItem.setVisibility(View.GONE);
        }
        ListView lv = (ListView) vSearchHeaderItem.findViewById(R.id.lv);
        mAdapter = new RecommendedAdapter(getActivity(), mDatum, R.layout.lay_searchfrag_list_item);
        lv.setAdapter(mAdapter);
        // Only the clear control in the header triggers onClick below.
        setOnClick(this, vSearchHeaderItem.findViewById(R.id.tv_empty));
    }

    /**
     * Erases the stored history by writing an empty "s_record", then hides the header and empties
     * the history adapter.
     */
    @Override
    public void onClick(View v){
        editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
        vSearchHeaderItem.setVisibility(View.GONE);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empty, so no request is made on its own; this screen loads data only through the
     * three-argument openUrl calls in the search actions.
     */
    @Override
    public void openUrl() {
    }

    @Override
    public boolean isShowWindow(int pos) {
        return true;
    }

    @Override
    public void buildEmptyView() {//不要调父类
    }

    /**
     * Returns 0 because onCreateHolder inflates the layout per view type instead of using one item
     * layout.
     */
    @Override
    public int getItemViewRes() {
        return 0;
    }

    /**
     * Builds the title content: a vertical LinearLayout holding the search view, padded 50dp left
     * and 80dp right, then installed as the bar's custom title.
     */
    @Override
    public void initFlexibleBar() {
        final FragmentActivity context = getActivity();
        LinearLayout lin = new LinearLayout(context);
        lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setGravity(Gravity.CENTER);
        search = new CompatSearchView(context);
        search.setCancelVisibility(View.GONE);
        search.setBackgroundColor(Color.WHITE);
        lin.setPadding((int) ScreenInfo.dip2Px(50), 0, (int) ScreenInfo.dip2Px(80), 0);
        lin.addView(search);
        LayoutInflater.from(context).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, lin, true);
        search.setOnCancelClickListener(this);
        search.setOnEditorActionListener(this);
        // Opens the soft keyboard on the field as soon as the screen is built.
        InputHelper.showInput(search);
        setOnFlexibleClickListener();
        setCustomFlexTitle(lin);

    }

    /**
     * Treats the search view's cancel action the same as a tap on the bar's left button.
     */
    @Override
    public void onCancel() {
        this.onLeftClickListener();
    }

    /**
     * Only the keyboard's search action is consumed; other actions return false so default
     * handling continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            //搜索功能在这里实现
            onSearchClick(v);
            return true;
        }
        return false;
    }

    /**
     * Same flow as onSearchClick, but the term comes from the search view rather than the TextView
     * passed by the editor action.
     */
    @Override
    public void onRightClickListener() {//搜索
        vSearchHeaderItem.setVisibility(View.GONE);
        // Flag 1 is the flag passed to onConnComplete for this request.
        openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), search.getText()}), 1);
        StringBuilder sb = new StringBuilder();
        // Reads the current history so the new term can be appended; when none is stored the term
        // becomes the whole value, avoiding a leading comma.
        String s_record = (String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
        if (TextUtils.isEmpty(s_record)) {
            sb.append(search.getText());
        } else {
            sb.append(s_record);
            sb.append(",");
            sb.append(search.getText());
        }
        editPreference("user_info", new String[]{"s_record"}, new Object[]{sb});
    }

    /**
     * Runs a search for the text of the view that raised the keyboard action, then records the
     * term in history.
     */
    protected void onSearchClick(TextView v){
        vSearchHeaderItem.setVisibility(View.GONE);
        openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), v.getText().toString()}), 1);
        StringBuilder sb = new StringBuilder();
        String s_record = (String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
        if (TextUtils.isEmpty(s_record)) {
            sb.append(v.getText().toString());
        } else {
            sb.append(s_record);
            sb.append(",");
            sb.append(v.getText().toString());
        }
        editPreference("user_info", new String[]{"s_record"}, new Object[]{sb});
    }

    /**
     * Builds one flat list with all shops followed by all goods, plus a map from each section's
     * start index to its title.
     */
    @Override
    public void onConnComplete(String rlt, int flag, Object[] tag) {
        List<Map<String, Object>> datum = new ArrayList<>();
        Map<Integer, String> headers = new HashMap<>();
        // Results sit under the "shop" and "goods" keys. WHAT_TOAST is handed to sendMessage
        // when both lists are empty.
        Map<String, Object> map = JsonFormat.formatJson(rlt, new String[]{"shop", "goods"});
        List<Map<String, Object>> shop = JsonFormat.formatArray(map.get("shop"), new String[]{"id", "shop_name", "shop_logo", "address", "show_type"});
        List<Map<String, Object>> goods = JsonFormat.formatArray(map.get("goods"), new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "show_type"});
        if (UltimateUtils.isListEmpty(shop) && UltimateUtils.isListEmpty(goods)) {
            sendMessage(null, "暂无数据", null, MessageHandler.WHAT_TOAST);
        } else {
            // Header keys are start positions. Example: 2 shops and 3 goods give {0: "商家", 2:
            // "商品"}; with no shops both titles land on key 0 and the goods title overwrites the
            // shop title.
            headers.put(datum.size(), "商家");
            for(Map<String, Object> me : shop)
            {
                // pId 5 marks a shop row and 6 a goods row; getViewType, convertHeaderItemId and
                // the click handler all branch on it.
                me.put("pId", 5);
                me.put("pName", "商家");
            }
            datum.addAll(shop);
            headers.put(datum.size(), "商品");
            for(Map<String, Object> me : goods)
            {
                me.put("pId", 6);
                me.put("pName", "商品");
            }
            datum.addAll(goods);
            adapter.insertAll(datum, headers, true);
        }
    }

    /**
     * View type 5 gets the shop layout; every other type, in practice the goods type 6, gets the
     * goods layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        if (viewType == 5) {
            return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
        }
        return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_shopping_lv_item, parent, false), adapter);
    }

    /**
     * The pId added in onConnComplete is the view type, so rows without it would fail here.
     */
    @Override
    protected int getViewType(int position, Object o) {
        Map<String, Object> me = (Map<String, Object>) o;
        return (int) me.get("pId");
    }

    /**
     * Goods rows show title, subtitle, current price and thumbnail with the sales label hidden;
     * any other type is drawn as a shop with logo, name and address.
     */
    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        if(holder.getItemViewType() == 6) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 344, 276);
            Map<String, Object> me = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, me.get("title"));
            holder.setText(R.id.tv_describe, me.get("subtitle"));
            holder.setText(R.id.tv_new_price, me.get("now_price"));
            holder.setImageViewByAddress(me.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setVisibility(R.id.tv_has_sales, View.GONE);
        }
        else {
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);//35:28
            Map<String, Object> me = (Map<String, Object>) item;
            holder.setImageViewByAddress(me.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_shop_name, me.get("shop_name"));
            holder.setText(R.id.tv_address, me.get("address"));
        }
    }

    /**
     * Using pId as the header id gives every shop row one shared header id and every goods row
     * another, so each section sits under a single header.
     */
    @Override
    public long convertHeaderItemId(int position, Object o) {
        Map<String, Object> me = (Map<String, Object>) o;
        return (Integer) me.get("pId");
    }

    /**
     * The title comes from the row's own pName, so it matches the section the row belongs to.
     */
    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        holder.setText(R.id.tv_post_status, ((Map<String, Object>)getAdapter().getItem(position)).get("pName"));
        holder.getContentView().setClickable(true);
    }

    /**
     * Opens the shop behind the tapped row, choosing the screen by show_type.
     */
    @Override
    public void onRecycleItemClickListener(Object item, View clickView, int position, long headerId, int viewType) {
        Map<String, Object> map = (Map<String, Object>)item;
        // Goods rows point to their shop via shop_id, while shop rows use their own id.
        Object shopId = map.get("pId").equals(6) ? map.get("shop_id") : map.get("id");
        // show_type "1" opens ShopCenterFrag and "2" opens TakeoutShopFrag; any other value does
        // nothing.
        if(map.get("show_type").equals("1")) {
            this.replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{shopId}), true);
        }
        else if(map.get("show_type").equals("2")) {
            this.replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}), true);
        }
    }

    /**
     * Runs on each text change: both adapters are cleared, so old results and history vanish
     * before the new state is shown.
     */
    @Override
    public void onTextChanged(Editable s, boolean isEmpty) {
        adapter.clear();
        mAdapter.clear();
        // Empty field: the button is disabled and greyed, and the history header is refilled from
        // the stored terms if any exist.
        if (isEmpty) {
            this.setFlexRightTextEnable(false);
            getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 30, 5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            getFlexibleBar().getRightTextView().setLayoutParams(lp);
            getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
            getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8),
                    (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));
            //清空字段显示历史记录头部,没记录不显示
            Map<String, Object> map = getPreference("user_info", new String[]{"s_record"});
            // Re-splits and de-duplicates the stored string exactly as initEvent does before
            // redrawing the history list.
            if(!isEmpty(map.get("s_record"))){
                vSearchHeaderItem.setVisibility(View.VISIBLE);
                String[] records = ((String) map.get("s_record")).split(",");
                Collections.addAll(mDatum, records);
                for (int i = 0; i < mDatum.size() - 1; i++){//外循环是循环的次数
                    for (int j = mDatum.size() - 1 ; j > i; j--){//内循环是 外循环一次比较的次数
                        if (mDatum.get(j).equals(mDatum.get(i))) {
                            mDatum.remove(j);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Non-empty field: the history header is hidden and the button is enabled with a blue
            // background.
            vSearchHeaderItem.setVisibility(View.GONE);
            this.setFlexRightTextEnable(true);
            getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_18b4ed));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 30, 5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            getFlexibleBar().getRightTextView().setLayoutParams(lp);
            getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
            getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8),
                    (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));
        }
    }

    /**
     * Adapter for the history ListView; each row shows one past term.
     */
    private class RecommendedAdapter extends CommonAdapter {

        public RecommendedAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(final Object data, Holder holder, int position) {
            mAdapter.notifyDataSetChanged();
            holder.setText(R.id.text1, data);
            // Tapping a term puts it in the search field and searches for it directly.
            holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vSearchHeaderItem.setVisibility(View.GONE);
                    search.setText((String) data);
                    // Unlike onSearchClick this request does not append the term to "s_record",
                    // since it is already in the history.
                    openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), (String) data}), 1);
                }
            });
        }
    }
}

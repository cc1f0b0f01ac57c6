/*
 * Shopping cart screen that loads cart items grouped by shop, tracks which shops and items are
 * selected, keeps a running total, deletes items and submits the selection for order confirmation.
 * mGroup holds one map per shop and mChildren holds that shop's item maps under the same index.
 * groupSelect and childrenSelect hold selection flags at matching indices, and every cart load
 * rebuilds all four together so the indices stay aligned. Responses are told apart by request
 * code: 1 is submit and opens ConfirmOrderFrag, 2 is delete and triggers a reload, and anything
 * else is treated as a cart list. updatePrice recomputes the total from the flags and decides
 * whether submit is enabled.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadExpandListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener,AdapterView.OnItemLongClickListener,OnRefreshListener,View.OnClickListener{
    private ReloadExpandListView lv;
    /**
     * One map per shop; its position is the key into mChildren and childrenSelect and the index
     * into groupSelect.
     */
    private List mGroup;
    /**
     * Item maps keyed by group index; the plus and minus buttons edit "num" in these maps in
     * place.
     */
    private Map<Integer, List> mChildren;
    private ShoppingCartAdapter adapter;
    /**
     * True when a whole shop is checked; the click handlers keep it equal to "all of that shop's
     * items are checked".
     */
    private List<Boolean> groupSelect;
    /**
     * Per-item flags with the same shape as mChildren: key i holds one Boolean per item of group
     * i.
     */
    private Map<Integer,List<Boolean>> childrenSelect;
    /**
     * Besides its icon, tvIcAll's tag stores the select-all state: non-null means everything is
     * checked (see setCheck).
     */
    private TextView tvSubmit,tvCurrentPrice,tvIcAll;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_shopping_cart);
        setOnFlexibleClickListener();
        // The adapter keeps these same collection objects, so later code empties them with clear()
        // instead of assigning new ones.
        mGroup = new ArrayList();
        mChildren = new HashMap();
        groupSelect = new ArrayList<>();
        childrenSelect = new HashMap<>();
        adapter = new ShoppingCartAdapter(getActivity(),mGroup,mChildren,R.layout.lay_shopping_cart_group,R.layout.lay_shopping_cart_list_item);
        lv = (ReloadExpandListView) findViewById(R.id.ultimate_abs_list_view);
        lv.setAdapter(adapter);
        // Removes the built-in group arrow; convertGroup draws its own up or down glyph in
        // tv_ic_expand.
        lv.setGroupIndicator(null);
        lv.setOnItemLongClickListener(this);
        lv.setOnRefreshListener(this);
        lv.setChildDivider(new ColorDrawable(Color.TRANSPARENT)); //将ExpandListView分割线设为透明
        lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
        //empty view 处理
        lv.setEmptyView(R.layout.lay_empty_shop_cart);
        // text2 is the browse button inside the empty-cart view, handled in onClick.
        setOnClick(this,lv.getEmptyView().findViewById(R.id.text2));
        setOnClick(this,R.id.tv_ic_all,R.id.tv_submit);
        onRefresh();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shopping_cart;
    }

    @Override
    public void initView() {
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvIcAll = (TextView) findViewById(R.id.tv_ic_all);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which){
            // Cart list responses land in the default branch, so any request code other than 1 and
            // 2 is parsed as a cart list.
            default://获取列表
                lv.onRefreshComplete();
                // Everything is cleared and the adapter notified before rebuilding, so no row is
                // bound against flag lists from the previous load.
                groupSelect.clear();
                childrenSelect.clear();
                mGroup.clear();
                mChildren.clear();
                adapter.notifyDataSetChanged();
                List<Map<String,Object>> list = JsonFormat.formatArray(result,new String[]{"shop_id","shop_name","shop_logo","goods_list","goods_amount"});
                Map<Integer,List> childAddDatum = new HashMap<>();
                for(int i=0;i<list.size();i++){
                    // The full item fields, including inventory, is_inventory and max_buy, which
                    // the plus button needs for its purchase cap.
                    childAddDatum.put(i,JsonFormat.formatArray(list.get(i).get("goods_list"),new String[]{"userid","goods_id","num","title","subtitle","original_price","now_price","home_img","inventory","is_inventory","max_buy"}));
                    groupSelect.add(false);//设置组是否初始选择
                    // This second parse of goods_list is used only for its length, giving one
                    // false flag per item.
                    List<Map<String,Object>> list1 = JsonFormat.formatArray(list.get(i).get("goods_list"),new String[]{"userid","goods_id","num","title","subtitle","original_price","now_price","home_img"});
                    List<Boolean> childSelect = new ArrayList<>();//设置组中项是否初始选择
                    for(Object temp:list1){
                        childSelect.add(false);
                    }
                    childrenSelect.put(i, childSelect);
                }
                // Groups and items are added only after every flag list exists, because binding a
                // row reads groupSelect and childrenSelect by position.
                for(int i=0;i<list.size();i++){
                    mGroup.add(list.get(i));
                    mChildren.put(i,childAddDatum.get(i));
                }
                adapter.notifyDataSetChanged();
                // Every shop is expanded so all items are visible at once.
                for(int i=0;i<mGroup.size();i++){
                    lv.getAbsListView().expandGroup(i);
                }
                // After a load nothing is selected, so submit is disabled, select-all is cleared
                // and the total shows zero.
                setSubmitEnable(false);
                setCheck(false);
                updatePrice();
                break;
            case 1://提交购物车
                // The raw confirm response is passed on unparsed, with b_isShopCart set to true.
                replaceFragment(new ConfirmOrderFrag().setArgument(new String[]{"s_result","b_isShopCart"},new Object[]{result,true}),true);
                break;
            case 2://删除商品
                // After a delete the cart is reloaded, and that reload clears every selection.
                openUrl(Cons.URL.BASE + "/shop/ShopCart/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Request 1, the submit, answers true; every other code defers to the parent.
        if(which == 1) return true;
        return super.isShowWindow(which);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // Only request code 0 resets the cart; failed submit or delete requests leave the list and
        // selections as they were.
        if(which == 0){
            lv.onRefreshComplete();
            mGroup.clear();
            mChildren.clear();
            adapter.notifyDataSetChanged();
            setSubmitEnable(false);
            updatePrice();
            setCheck(false);
        }
    }

    private void setSubmitEnable(boolean b){tvSubmit.setEnabled(b);}
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                // Builds one JSON object per shop holding its selected items and their subtotal;
                // for example, selected items 2 × 9.5 and 1 × 3 give goods_amount 22.0.
                JSONArray array = new JSONArray();
                for(int i=0;i<groupSelect.size();i++){
                    List<Map<String,Object>> list = mChildren.get(i);
                    JSONObject obj = new JSONObject();
                    Map<String,Object> group = (Map<String, Object>) mGroup.get(i);
                    try {
                        obj.put("shop_id", group.get("shop_id"));
                        obj.put("shop_name",group.get("shop_name"));
                        obj.put("shop_logo",group.get("shop_logo"));
                        List<Map<String,Object>> goodList = new ArrayList<>();
                        double amount = 0D;
                        for(int j=0;j<list.size();j++){
                            // Reads the per-item flag, so a shop contributes its checked items
                            // even when the shop itself is not fully checked.
                            if(childrenSelect.get(i).get(j)){
                                Map<String,Object> map = list.get(j);
                                amount += Integer.valueOf(map.get("num").toString())*Double.valueOf(map.get("now_price").toString());
                                goodList.add(map);
                            }
                        }
                        obj.put("goods_amount",amount);
                        obj.put("goods_list",JsonFormat.decodeJsonArray(goodList));
                        // A shop with no checked item is left out of shop_list.
                        if(goodList.size() > 0) array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder",new RequestParams(new String[]{"sess_id","shop_list"},new String[]{getSessId(),array.toString()}),1);
                break;
            case R.id.text2://去逛逛
                // Inside ShopActivity the screen closes; from OwnActivity it sets an OK result
                // with buy_success = 1.
                if(getActivity() instanceof ShopActivity) finish();
                else if(getActivity() instanceof OwnActivity){
                    Intent data = new Intent();
                    data.putExtra("buy_success",1);
                    setActivityResult(Activity.RESULT_OK,data);
                }
                break;
            case R.id.tv_ic_all://全选
                // A null tag means not everything is selected, so this click selects every group
                // and item; otherwise it clears them all.
                if(v.getTag() == null){
                    setCheck(true);
                    for(int i=0;i<groupSelect.size();i++){
                        groupSelect.set(i,true);
                        List<Boolean> select = childrenSelect.get(i);
                        for(int j=0;j<select.size();j++){
                            select.set(j,true);
                        }
                    }
                }else{
                    setCheck(false);
                    for(int i=0;i<groupSelect.size();i++){
                        groupSelect.set(i, false);
                        List<Boolean> select = childrenSelect.get(i);
                        for(int j=0;j<select.size();j++){
                            select.set(j,false);
                        }
                    }
                }
                // updatePrice also re-decides whether submit is enabled, based on the new total.
                updatePrice();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Only changes the icon, colour and tag of tvIcAll; the selection flags are left to the
     * caller.
     */
    private void setCheck(boolean b){
        if(b){
            tvIcAll.setTag(1);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_18b4ed));
            tvIcAll.setText(R.string.text_ic_big_tick);
        }else{
            tvIcAll.setTag(null);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            tvIcAll.setText(R.string.text_ic_hollow_circle);
        }
    }

    /**
     * Binds shop headers and item rows. Click listeners are set again on each bind and capture the
     * current group and child positions.
     */
    private class ShoppingCartAdapter extends CommonExpandAdapter {
        public ShoppingCartAdapter(Context context, List groupDatum, Map childDatum, int groupResId, int childResId) {
            super(context, groupDatum, childDatum, groupResId, childResId);
        }

        @Override
        public void convertGroup(Object item, UltimateHolder holder, final int groupPosition, final boolean isExpanded) {
            Map<String,Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_shop_name,map.get("shop_name"));
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            Compatible.compatSize(holder.getView(R.id.iv_shop_img),50);
            // lin_temp is hidden for the first shop and shown above every later one.
            if(groupPosition==0){
                holder.setVisibility(R.id.lin_temp,View.GONE);
            }else{
                holder.setVisibility(R.id.lin_temp,View.VISIBLE);
            }
            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            // A null flag is drawn as unchecked rather than unboxed.
            if(groupSelect.get(groupPosition)!= null && groupSelect.get(groupPosition)){
                tvIcChoose.setText(getString(R.string.text_ic_big_tick));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_18b4ed));
            }else{
                tvIcChoose.setText(getString(R.string.text_ic_hollow_circle));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            if(isExpanded){
                holder.setVisibility(R.id.v_temp,View.VISIBLE);
                holder.setText(R.id.tv_ic_expand,getString(R.string.text_ic_above_arrow1));
            }else{
                holder.setVisibility(R.id.v_temp,View.GONE);
                holder.setText(R.id.tv_ic_expand,getString(R.string.text_ic_arrow_down));
            }
            tvIcChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the shop and copies its new state onto every item in it.
                    groupSelect.set(groupPosition, !groupSelect.get(groupPosition));
                    for(int i=0;i<childrenSelect.get(groupPosition).size();i++){
                        childrenSelect.get(groupPosition).set(i, groupSelect.get(groupPosition));
                    }
                    // Enables submit if any shop is checked and disables it otherwise; updatePrice
                    // below sets it again from the total, so the total decides the final state.
                    for(int i=0;i<groupSelect.size();i++){
                        if(groupSelect.contains(true)){
                            setSubmitEnable(true);
                            break;
                        }
                        if(i == (groupSelect.size()-1)){
                            setSubmitEnable(false);
                        }
                    }
                    // Select-all shows as checked only when no shop is unchecked.
                    if(groupSelect.contains(false)){
                        setCheck(false);
                    }else{
                        setCheck(true);
                    }
                    updatePrice();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void convertChild(Object item, UltimateHolder holder, final int groupPosition, final int childPosition, boolean isLastChild) {
            // This map is the same object held in mChildren, so writing "num" to it changes the
            // cart data that updatePrice and submit read.
            final Map<String,Object> map = (Map<String, Object>) item;
            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            final TextView tvCount = (TextView) holder.getView(R.id.tv_count);
            final TextView tvCountX = (TextView) holder.getView(R.id.tv_count_x);
            holder.setText(R.id.tv_goods_name,map.get("title"));
            holder.setText(R.id.tv_count_x, "x" + map.get("num"));
            holder.setText(R.id.tv_count,map.get("num"));
            // now_price must parse as a double, or binding the row throws NumberFormatException.
            double newPrice = Double.valueOf(map.get("now_price").toString());
            holder.setText(R.id.tv_new_price,"¥"+newPrice);
            // The strike-through old price is set only when original_price is present.
            if(map.get("original_price") != null){
                holder.setText(R.id.tv_old_price, "¥"+map.get("original_price"));
                ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
            }
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_goods_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            Compatible.compatSize(holder.getView(R.id.iv_goods_img),200);
            // v_temp is hidden under the last item of each shop.
            if (isLastChild) {
                holder.setVisibility(R.id.v_temp, View.GONE);
            } else {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
            }
            if(childrenSelect.get(groupPosition).get(childPosition)){
                tvIcChoose.setText(R.string.text_ic_big_tick);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_18b4ed));
            }else{
                tvIcChoose.setText(R.string.text_ic_hollow_circle);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            tvIcChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this item's flag, then checks the shop only if none of its items is
                    // unchecked.
                    childrenSelect.get(groupPosition).set(childPosition, !childrenSelect.get(groupPosition).get(childPosition));
                    if(childrenSelect.get(groupPosition).contains(false)){
                        groupSelect.set(groupPosition, false);
                    }else{
                        groupSelect.set(groupPosition,true);
                    }
                    // Walks group keys 0 to size-1, enabling submit on the first group that has a
                    // checked item, and disabling it if it reaches the last group without finding
                    // one.
                    for(int i=0;i<childrenSelect.size();i++){
                        List<Boolean> booleanList = childrenSelect.get(i);
                        if(booleanList.contains(true)){
                            setSubmitEnable(true);
                            break;
                        }
                        if(i==(childrenSelect.size()-1)){
                            setSubmitEnable(false);
                        }
                    }
                    if(groupSelect.contains(false)){
                        setCheck(false);
                    }else{
                        setCheck(true);
                    }
                    updatePrice();
                    adapter.notifyDataSetChanged();
                }
            });
            holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(map.get("num").toString());
                    // Only limited items, marked is_inventory "2", are capped. The count stops at
                    // max_buy (when above 0) or at the stock.
                    if(map.get("is_inventory").equals("2")){//限购
                        Integer maxBuy = Integer.valueOf(map.get("max_buy").toString());
                        // && binds tighter than ||, so this reads (maxBuy > 0 && count == maxBuy)
                        // || count == inventory. With max_buy 0 and inventory 5, a count of 5
                        // stops and shows the toast.
                        if(maxBuy > 0 && count == maxBuy || count == Integer.valueOf(map.get("inventory").toString())){//达到商城库存或者最大购买量停止添加
                            sendMessage(null,"已达到最大购买量",null,MessageHandler.WHAT_TOAST);
                            return;
                        }
                    }
                    // The new quantity is kept only in the local map; this handler sends nothing
                    // to the server.
                    count +=1;
                    map.put("num", count);
                    mChildren.get(groupPosition).set(childPosition,map);
                    // Both count labels are updated directly instead of rebinding the list.
                    tvCount.setText(String.valueOf(count));
                    tvCountX.setText(String.format("x%s",count));
                    updatePrice();
                }
            });
            holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(map.get("num").toString());
                    // At a count of 1, minus asks to delete the item through dialog 1, carrying
                    // its goods_id.
                    if(count > 1) {
                        count -=1;
                        map.put("num", count);
                        mChildren.get(groupPosition).set(childPosition,map);
                        tvCount.setText(String.valueOf(count));
                        tvCountX.setText(String.format("x%s",count));
                        updatePrice();
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("title",getString(R.string.text_confirm_del_goods));
                        bundle.putString("goodsId",map.get("goods_id").toString());
                        showDialog(1,bundle,null);
                    }
                }
            });
        }
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        switch (v.getId()){
            case R.id.tv_negative:
                openUrl(Cons.URL.BASE + "/shop/ShopCart/delete",new RequestParams(new String[]{"sess_id","goods_id"},new String[]{getSessId(),tag.toString()}),2);
                break;
        }
    }

    /**
     * Sums num × now_price over checked items only; for example, 3 × 4.5 plus 1 × 10 gives 23.5.
     * Submit is enabled only when the total is above zero, so checked items that are all priced at
     * zero leave it disabled.
     */
    private void updatePrice(){
        double allPrice =0D;

        // mChildren keys are 0 to size-1, as set by the cart load.
        for(int i=0;i<mChildren.size();i++){
            List<Map<String,Object>> list = mChildren.get(i);
            for(int j=0;j<list.size();j++){
                if(childrenSelect.get(i).get(j)){
                    Map<String,Object> map = list.get(j);
                    double newPrice = Double.valueOf(map.get("now_price").toString());
                    int num = Integer.valueOf(map.get("num").toString());
                    allPrice += num*newPrice;
                }
            }
        }
        if(allPrice > 0){
            setSubmitEnable(true);
        }else{
            setSubmitEnable(false);
        }
        tvCurrentPrice.setText(NumberFormat.formatDouble(allPrice));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        String title ;
        StringBuffer goodsIds = new StringBuffer();
        // Item maps carry goods_id and shop maps do not, so a long press on a shop deletes all of
        // its items at once.
        if(map.containsKey("goods_id")){
            title = getString(R.string.text_confirm_del_goods);
            goodsIds.append(map.get("goods_id"));
        }else{
            title = getString(R.string.text_confirm_del_shop_goods);
            List<Map<String,Object>> list = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_id"});
            for(int i=0;i<list.size();i++){
                // The ids are joined with commas, so items 11 and 12 become "11,12" once the
                // trailing comma is removed.
                goodsIds.append(list.get(i).get("goods_id"));
                goodsIds.append(",");
            }
            // With an empty goods_list the buffer is empty, and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException.
            goodsIds.deleteCharAt(goodsIds.length() - 1);//末尾逗号需去掉
        }
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("goodsId",goodsIds.toString());
        showDialog(1,bundle,null);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Positive is labelled Cancel and negative OK; onIOSClick acts only on the negative
        // button.
        return new IOSAlertDialog(getActivity()).setOnIOSAlertClickListener(this).setPositiveText(getString(android.R.string.cancel)).setNegativeText(getString(android.R.string.ok));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
        // Title and goods ids are set each time the dialog is prepared, so the dialog carries the
        // ids of the current request.
        alertDialog.setTitle(args.getString("title"));
        alertDialog.setTag(args.getString("goodsId"));
    }

    @Override
    public void onRefresh() {
        // Reloads the whole cart; the response rebuilds the data and resets every selection.
        openUrl(Cons.URL.BASE + "/shop/ShopCart/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }
}

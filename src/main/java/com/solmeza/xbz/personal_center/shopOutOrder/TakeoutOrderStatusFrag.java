/*
 * Shows an order's progress as a vertical timeline list with one action button below it. openUrl
 * requests the status for the s_order_id argument. onConnComplete turns each non-empty timestamp
 * in the reply into a row holding a status code and a time. convertItem then draws each row's
 * label, date, icon and connector views from that code and the row's position. The button label
 * comes from updateStatus, which the parent TakeoutOrderInfoFrag calls with the order map, and a
 * click hands the action back to the parent's control method.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeoutOrderStatusFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener {

    /**
     * Bottom action button, created in setCustomContentView, so updateStatus relies on the view
     * having been built first.
     */
    private CompatTextView tvControl;

    @Override
    protected void convertItem(Object items, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 78);
        Compatible.compatWidth(holder.getView(R.id.rl_temp), 880);
        // Rows are maps built in onConnComplete with an Integer status and a time, plus
        // order_status on an unpaid status-1 row.
        Map<String, Object> map = (Map<String, Object>) items;
        // An empty time shows an empty date instead of being parsed.
        holder.setText(R.id.tv_date,isEmpty(map.get("time"))?"":DateFormat.formatUnixDate(
                Long.valueOf(map.get("time").toString()), "MM月dd日 HH:mm"));
        // tv_name is hidden first because holders are reused across rows; only statuses 0 and 2
        // show it again.
        holder.setVisibility(R.id.tv_name,View.GONE);
        switch ((int) map.get("status")) {
            case 0: //订单提交
                holder.setText(R.id.tv_status, "订单已提交");
                holder.setVisibility(R.id.tv_name,View.VISIBLE);
                holder.setText(R.id.tv_name,"等待商家接单。5分钟内商家未接单，将自动取消。");
                // The last row, the latest state in list order, gets the light icon and earlier
                // rows the dark one; statuses 1 to 5 and 7 repeat this rule with their own icons.
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_people_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_people_dark);
                break;
            case 1: //支付成功 / 待支付
                if (map.containsKey("order_status")&&map.get("order_status").equals("need_pay"))
                    holder.setText(R.id.tv_status, "待支付");
                else
                    holder.setText(R.id.tv_status, "支付成功");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_pay_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_pay_dark);
                break;
            case 2: //商家接单
                holder.setText(R.id.tv_status, "商家已接单");
                holder.setVisibility(R.id.tv_name,View.VISIBLE);
                holder.setText(R.id.tv_name,"商品准备中。由商家自行配送，配送进度请咨询商家。");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_dark);
                break;
            case 3: //商家拒绝接单
                holder.setText(R.id.tv_status, "商家拒绝接单");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_dark);
                break;
            case 4:  //申请退款
                holder.setText(R.id.tv_status, "申请退款");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_dark);
                break;
            case 5: //退款完成
                holder.setText(R.id.tv_status, "退款完成");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_shop_dark);
                break;
            // The completed state uses one icon whatever its position.
            case 6: //订单完成
                holder.setText(R.id.tv_status, "订单完成");
                holder.setImageResource(R.id.iv_img,R.drawable.icon_order_done);
                break;
            case 7: //货到付款
                holder.setText(R.id.tv_status, "货到付款");
                if (holder.isLastItem(position))
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_pay_light);
                else
                    holder.setImageResource(R.id.iv_img,R.drawable.icon_pay_dark);
                break;
        }
        // Connector views follow position: a lone row hides both, the first row hides v_temp, the
        // last row hides v_temp1, and middle rows show both. For three rows this gives v_temp1
        // only, then both, then v_temp only.
        if (holder.getItemCount()==1) {
            holder.setVisibility(R.id.v_temp, View.GONE);
            holder.setVisibility(R.id.v_temp1, View.GONE);
        }else if (position==0) {
            holder.setVisibility(R.id.v_temp, View.GONE);
            holder.setVisibility(R.id.v_temp1, View.VISIBLE);
        }else if (holder.isLastItem(position)){
            holder.setVisibility(R.id.v_temp,View.VISIBLE);
            holder.setVisibility(R.id.v_temp1,View.GONE);
        }else {
            holder.setVisibility(R.id.v_temp, View.VISIBLE);
            holder.setVisibility(R.id.v_temp1, View.VISIBLE);
        }
    }
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public View setCustomContentView() {
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        // The list takes height 0 with weight 1, so it fills whatever height the button below
        // leaves.
        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0,1.0f));
        lin.addView(lv);
        tvControl = new CompatTextView(getActivity());
        tvControl.setTextColor(Color.WHITE);
        tvControl.setTextSize(60);
        tvControl.setGravity(Gravity.CENTER);
        // A click is forwarded to the parent's control, which decides the action from the stored
        // order data.
        tvControl.setOnClickListener(this);
        tvControl.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
        tvControl.setPadding(0, (int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13));
        Compatible.compatWidth(tvControl, -1);
        lin.addView(tvControl);
        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Clears the list's current item decoration; rows are tied together by the v_temp
        // connector views instead.
        removeCurrentItemDecoration();
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_takeout_status_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/takeout/getstatus", new RequestParams(new String[]{
                "sess_id",
                "order_id"
        }, new String[]{
                getSessId(),
                getArguments().getString("s_order_id")
        }),false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        // Keys read from the status reply; a missing or empty key adds no row.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
                "add_time",
                "pay_time",
                "confirm_time",
                "down_time",
                "cancel_time",
                "replay_time",
                "back_time",
                "pay_type",
        });
        Map<String, Object> item;
        // Rows are added in this fixed key order rather than sorted by time, so the light-icon
        // last row is the last non-empty key in this order. For example, with only add_time and
        // confirm_time set, the rows are statuses 0 and 2. If pay_time is also "need_pay", a
        // status-1 row dated at add_time sits between them and reads 待支付.
        List<Map<String, Object>> data = new ArrayList<>();
        item = new HashMap<>();
        if (!isEmpty(map.get("add_time"))) {
            item.put("status",0);
            item.put("time", map.get("add_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("pay_time"))) {
            item = new HashMap<>();
            item.put("status",1);
            // need_pay marks an unpaid order: the row takes the submit time, and convertItem
            // labels it 待支付 instead of 支付成功.
            if (map.get("pay_time").equals("need_pay")){
                item.put("time", map.get("add_time"));
                item.put("order_status","need_pay");
            }else
                item.put("time", map.get("pay_time"));
            data.add(item);
        }
        // An OUTLINEPAY order gets a status-7 row dated at add_time, placed after any payment row.
        if (!isEmpty(map.get("pay_type"))&&map.get("pay_type").equals("OUTLINEPAY")) {
            item = new HashMap<>();
            item.put("status",7);
            item.put("time", map.get("add_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("confirm_time"))) {
            item = new HashMap<>();
            item.put("status", 2);
            item.put("time", map.get("confirm_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("cancel_time"))) {
            item = new HashMap<>();
            item.put("status", 3);
            item.put("time", map.get("cancel_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("replay_time"))) {
            item = new HashMap<>();
            item.put("status", 4);
            item.put("time", map.get("replay_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("back_time"))) {
            item = new HashMap<>();
            item.put("status", 5);
            item.put("time", map.get("back_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("down_time"))) {
            item = new HashMap<>();
            item.put("status", 6);
            item.put("time", map.get("down_time"));
            data.add(item);
        }
        insertAllData(data,true);
    }

    @Override
    public void onClick(View v) {
        ((TakeoutOrderInfoFrag) getParentFragment()).control();
    }

    /**
     * Sets the button label from order_status, matching the actions TakeoutOrderInfoFrag.control
     * takes on the status page. For example, "2" with is_comment "0" reads 评论 and otherwise 再来一单.
     * A value outside "0" to "6" keeps the previous label.
     */
    public void updateStatus(Map<String, Object> map) {
        switch (map.get("order_status").toString()) {
            case "0":
                if (map.get("pay_type").equals("货到付款"))
                    tvControl.setText("取消订单");
                else
                    tvControl.setText("立即付款");
                break;
            case "1":
                tvControl.setText("取消订单");
                break;
            case "2":
                if (map.get("is_comment").equals("0"))
                    tvControl.setText("评论");
                else
                    tvControl.setText("再来一单");
                break;
            case "3":
                tvControl.setText("再来一单");
                break;
            case "4":
                tvControl.setText("再来一单");
                break;
            case "5":
                tvControl.setText("再来一单");
                break;
            case "6":
                tvControl.setText("再来一单");
                break;
        }
    }
}

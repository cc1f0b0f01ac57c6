/*
 * Shows the tracking history of one parcel, given its carrier name and tracking number as
 * arguments. openUrl copies those arguments into fields and queries the server. initEvent builds a
 * parallax header from the same fields, so it shows them only if openUrl has already run.
 * onConnComplete fills the header status from the state code, loads the returned image and
 * replaces the list with the tracking steps. convertItem draws each step as a timeline row and
 * highlights position 1.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.CommunityNotifyFrag;

import java.util.HashMap;
import java.util.Map;

/**
 * 物流查询
 */
public class ExpressQueryFrag extends CommunityNotifyFrag {
    /**
     * Maps the server's state code to the label shown in the header. The empty-string key covers a
     * blank state, and any code not listed gives null.
     */
    private Map<String, String> expressState = new HashMap<>();
    private String expressName;
    private String orderNum;
    private ImageView iv;
    private TextView tvLogisticsStatus;

    public ExpressQueryFrag() {
        expressState.put("0", "在途");
        expressState.put("1", "揽件");
        expressState.put("2", "疑难");
        expressState.put("3", "签收");
        expressState.put("4", "退签");
        expressState.put("5", "派件");
        expressState.put("6", "退回");
        expressState.put("", "无");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_express_query);
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void initEvent(Bundle savedInstance) {
        super.initEvent(savedInstance);
        // Clears the inherited item click handler, so tapping a tracking step does nothing.
        setOnItemClickListener(null);
        // Drops the list's current divider decoration so the timeline lines meet without gaps.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_express_query_header, null);
        iv = (ImageView) headerView.findViewById(R.id.iv_img);
        Compatible.compatSize(iv, 150);
        tvLogisticsStatus = (TextView) headerView.findViewById(R.id.tv_logistics_status);
        setText(new View[]{headerView.findViewById(R.id.tv_express_order_num), headerView.findViewById(R.id.tv_express_company)}, new Object[]{"物流单号 : " + orderNum, expressName});
        lv.setParallaxHeader(headerView);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_express_query_item;
    }

    @Override
    public void openUrl() {
        Map<String, Object> arguments = getArgument(new String[]{"s_express_name", "s_orderNum"});
        expressName = (String) arguments.get("s_express_name");
        orderNum = (String) arguments.get("s_orderNum");
        openUrl(Cons.URL.BASE + "/service/express/searchOnline", new RequestParams(new String[]{"sess_id", "express_name", "orderNum"}, new String[]{getSessId(), expressName, orderNum}), false);
    }

    @Override
    public void onConnComplete(String jsonStr, int id, Object[] param) {
        lv.onRefreshComplete();
        // The response is a single object: data holds the array of steps, state the code looked up
        // in expressState, and exp_photo the image loaded into the header.
        Map<String, Object> json = JsonFormat.formatJson(jsonStr, new String[]{"ischeck", "status", "condition", "state", "data", "exp_photo"});
        setText(tvLogisticsStatus, getString(R.string.text_f_logistics_state, expressState.get(json.get("state"))));
        // Each step keeps time, context and ftime, and convertItem shows context and ftime.
        adapter.insertAll(JsonFormat.formatArray(json.get("data"), new String[]{"time", "context", "ftime"}), true);
        UltimateImageLoaderHelper.loadImage(json.get("exp_photo"), iv);
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Map<String, Object> item = (Map<String, Object>) object;
        holder.setText(R.id.tv_status, item.get("context"));
        holder.setText(R.id.tv_time, item.get("ftime"));
        View vTemp = holder.getView(R.id.v_temp);
        // The line is 1 dp wide in pixels, and its height of -1 is MATCH_PARENT; it is centred
        // horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) ScreenInfo.dip2Px(1), -1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Position 1, not 0, gets the highlighted style: its line starts below the dot, and the
        // dot uses size 40 with the 18b4ed background and text colours. Every other row gets the
        // size-20 dot with the 999999 colours.
        if (position == 1) {
            lp.addRule(RelativeLayout.BELOW, R.id.iv_img);
            Compatible.compatSize(holder.getView(R.id.iv_img), 40);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_18b4ed);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_18b4ed));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_18b4ed));
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_img), 20);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_999999);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_999999));
        }
        // New LayoutParams are built on every bind, so a recycled row never keeps the BELOW rule
        // from an earlier highlighted position.
        vTemp.setLayoutParams(lp);
    }
}

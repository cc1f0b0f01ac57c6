/*
 * Lets the user cancel a service order. The caller passes the order type, order id and the order's
 * list position as arguments. initEvent builds a grid of preset reasons for that type, and tapping
 * a reason appends its text to the reason box. Pressing OK opens a confirm dialog. On the positive
 * button the cancel request goes to the endpoint for that type. On success a toast is shown and
 * the position goes back to the caller with RESULT_OK under REQUEST_CODE.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消订单页面 i_order_position:订单在adapter列表里的位置 i_cancel_type:订单类别
 */
public class CancelOrderFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Argument keys are prefixed i_ or s_ to match how they are read: the type and position use
     * getInt, the id uses getString.
     */
    public static final String CANCEL_ORDER_TYPE = "i_cancel_type";
    /**
     * Order type codes; each one selects both the preset reason list and the cancel endpoint with
     * its parameter name.
     */
    public static final int HOUSE_KEEPING_ORDER = 1;
    public static final int PROPERTY_ORDER = 2;
    public static final int EXPRESS_ORDER = 3;
    public static final int GOVERNMENT_ORDER = 4;
    public static final String ORDER_POSITION = "i_order_position";
    public static final String ORDER_ID = "s_order_id";
    private EditText etCancelReason;
    /**
     * Request code that callers pass to startFragmentForResult and that setResult sends back with
     * the result.
     */
    public static final int REQUEST_CODE = 0x10;
    private int mOrderPosition;
    private int mOrderType;

    @Override
    public int setContentView() {
        return R.layout.lay_cancel_order;
    }

    @Override
    public void initView() {
        etCancelReason = (EditText) findViewById(R.id.et_cancel_reason);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_cancel_order);
        // Bundle.getInt returns 0 when the key is absent, so a caller that omits the position gets
        // position 0 back.
        mOrderPosition = getArguments().getInt(ORDER_POSITION);
        compatTextSize(new int[]{R.id.et_cancel_reason});
        setOnClick(this, new int[]{R.id.tv_ok});
        GridView gv = (GridView) findViewById(R.id.gv);
        // genCancelReason also stores mOrderType, which onIOSClick reads later, so this call has
        // to run before any confirmation.
        gv.setAdapter(new CancelOrderAdapter(getActivity(), genCancelReason(), R.layout.lay_cancel_order_item));
        gv.setOnItemClickListener(this);
    }

    /**
     * @return 按订单类型生成的取消原因列表
     */
    private List genCancelReason() {
        mOrderType = getArguments().getInt(CANCEL_ORDER_TYPE);
        List<String> remark = new ArrayList<>();
        // An unknown type, such as 0 when the argument is missing, adds no preset reasons, so the
        // list holds only the trailing "其他" entry.
        switch (mOrderType) {
            case HOUSE_KEEPING_ORDER:
                remark.add("阿姨没来");
                remark.add("家里没人");
                remark.add("电话无人接听");
                remark.add("已打扫过");
                remark.add("阿姨找不到路");
                break;
            case PROPERTY_ORDER:
                remark.add("维修人员没来");
                remark.add("家里没人");
                remark.add("电话无人接听");
                remark.add("服务态度不好");
                remark.add("故障已好");
                break;
            case EXPRESS_ORDER:
                remark.add("快递没来");
                remark.add("人在外面");
                remark.add("电话无人接听");
                remark.add("快件已寄出");
                remark.add("代发费用略贵");
                break;
            case GOVERNMENT_ORDER:
                remark.add("临时有事");
                remark.add("预约不上");
                remark.add("客服态度不好");
                remark.add("办事处太远");
                remark.add("政务已处理");
                break;
        }
        remark.add("其他");
        return remark;
    }

    @Override
    public void onConnComplete(String jsonStr, int id, Object[] param) {
        // Closes the keyboard opened for the reason box before the success toast is shown.
        hideInput();
        sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
        //返回上一个页面处理
        Intent intent = new Intent();
        // The original list position is returned so the previous screen can tell which row was
        // cancelled.
        intent.putExtra("orderPosition", mOrderPosition);
        setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // Only tv_ok is registered, so every click here opens the confirmation dialog;
        // onCreateDialog ignores the id and always builds the same dialog.
        showDialog(1, null, null);
    }

    /**
     * Grid adapter that puts each reason string into the tv_name view of the item layout.
     */
    private class CancelOrderAdapter extends CommonAdapter {
        public CancelOrderAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(Object object, Holder holder, int position) {
            holder.setText(R.id.tv_name, object);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object param) {
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_determine_cancel_the_order)).setMessage(getString(R.string.text_after_cancellation_will_not_recover)).setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View view, Object o, int position) {
        // Any button other than the positive one returns without sending a request.
        if (view.getId() != R.id.tv_positive) return;
        // Each type has its own endpoint and id parameter name (appointid, appoint or hairid), all
        // taking the same ORDER_ID argument; an unknown type sends nothing.
        switch (mOrderType) {
            case HOUSE_KEEPING_ORDER:

                openUrl(Cons.URL.BASE + "/service/housekeep/cancelAppoint", new RequestParams(new String[]{"sess_id", "appointid"}, new String[]{getSessId(), getArguments().getString(ORDER_ID)}));
                break;
            case PROPERTY_ORDER:
                openUrl(Cons.URL.BASE + "/service/property/cancelAppoint", new RequestParams(new String[]{"sess_id", "appoint"}, new String[]{getSessId(), getArguments().getString(ORDER_ID)}));
                break;
            case EXPRESS_ORDER:
                openUrl(Cons.URL.BASE + "/service/express/expressCancel", new RequestParams(new String[]{"sess_id", "hairid"}, new String[]{getSessId(), getArguments().getString(ORDER_ID)}));
                break;
            case GOVERNMENT_ORDER:
                openUrl(Cons.URL.BASE + "/service/Government/cancelAppoint", new RequestParams(new String[]{"sess_id", "appointid"}, new String[]{getSessId(), getArguments().getString(ORDER_ID)}));
                break;
        }
    }

    //点击的原因追加到输入框
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // append adds the text with no separator, so tapping "A" then "B" leaves "AB" in the box.
        etCancelReason.append(parent.getItemAtPosition(position).toString());
    }
}

/*
 * Confirms an order paid with points. initEvent parses the s_result JSON argument to fill in the
 * shipping address and goods details, which sets id, num and addressId for the later request.
 * Confirm checks that data arrived and, while the address section is visible, that an address is
 * set, then posts the order. Success replaces this screen with BuySuccessFrag for a points order,
 * and an error shows the server text in a dialog. Choosing another address opens MyAddressFrag,
 * and its result overwrites addressId and the address views.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.address.MyAddressFrag;

import java.util.Map;

public class ConfirmIntegralOrderFrag extends UltimateNetFrag implements View.OnClickListener {
    /**
     * Raw s_result argument; when it is empty, confirmOrder refuses with a toast.
     */
    private Object result;
    public String id;
    private int num;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvConsignee;
    private TextView tvDefAddress;
    private View linAddress;
    public String addressId;
    private String name;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_confirm_orders);
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.tv_confirm, R.id.lin_address_group, R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery});
        result = getArgument(new String[]{"s_result"}).get("s_result");
        if (!UltimateUtils.isEmpty(result)) {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"address", "goods_info", "theGroupInfo", "add_address"});
            setAddress(map);
            setGoodsInfo(map);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_integral_order;
    }

    @Override
    public void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone_num);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvDefAddress = (TextView) findViewById(R.id.tv_def_address);
        linAddress = findViewById(R.id.lin_address);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Any successful reply counts; its body is not read.
        replaceFragment(new BuySuccessFrag().setArgument(new String[]{BuySuccessFrag.ORDER_TYPE}, new Object[]{BuySuccessFrag.TYPE_INTEGRAL}), false);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        showDialog(1, new IOSAlertDialog(getActivity()).setTitle(result).setSingleOk(true));
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirmOrder();
                break;
            case R.id.lin_address_group:
                // Request code MyAddressFrag.REQUEST_CODE_ADDRESS must match the case in onActivityResult.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
        }
    }

    private void confirmOrder() {
        // The checks run in order: missing data first, then a hidden address section, which needs
        // no address, and otherwise a non-empty addressId.
        if (UltimateUtils.isEmpty(result)) sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
        else if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) == View.GONE) {
            confirm();
        } else {
            if (isEmpty(addressId)) {
                sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
            } else {
                confirm();
            }
        }
    }

    protected void confirm() {
        // num is sent as text; if goods_info was absent, id is still null and num is 0.
        openUrl(Cons.URL.BASE + "/shop/integralorder/addOrder", new RequestParams(new String[]{"sess_id", "id", "num", "address_id", "text"}, new String[]{getSessId(), id, num + "", addressId, getTextViewText(R.id.et_note)}));
    }

    public void setGoodsInfo(Map<String, Object> map) {

        // Without goods_info, id, num and the goods views keep their defaults.
        if (!isEmpty(map.get("goods_info"))) {
            Map<String, Object> shop = JsonFormat.formatJson(map.get("goods_info"), new String[]{"id", "num", "integral", "title", "info"});
            int integral = 0;
            // Only integral falls back to 0; num, id and title are read without a check, so a
            // missing one throws. For example, num 2 at 50 points gives x2, a unit price of 50积分
            // and a total of 100积分.
            if (!isEmpty(shop.get("integral")))
                integral = Integer.valueOf(shop.get("integral").toString());
            num = Integer.valueOf(shop.get("num").toString());
            id = shop.get("id").toString();
            setText(new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price}, new String[]{"x" + num, name = shop.get("title").toString(), (num * integral) + "积分", (num * integral) + " 积分", "" + num, integral + "积分"}, new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0});
        }
    }

    private void setAddress(Map<String, Object> map) {
        // The section is hidden only when both keys are empty; otherwise the views are filled from
        // address alone.
        if (isEmpty(map.get("address")) && isEmpty(map.get("add_address"))) {
            setViewVisible(R.id.lin_address_group, View.GONE);
        } else {
            Map<String, Object> address = JsonFormat.formatJson(map.get("address"), new String[]{"id", "address", "phone", "consigneename"});
            setText(new int[]{R.id.tv_phone_num}, new String[]{UltimateUtils.getString(address.get("phone"))});
            setText(new int[]{R.id.tv_address, R.id.tv_consignee}, new String[]{UltimateUtils.getString(address.get("address")), UltimateUtils.getString(address.get("consigneename"))}, new int[]{R.string.text_f_shipping_address, R.string.text_f_consignee});
            // Hides tv_def_address and shows the filled address block.
            tvDefAddress.setVisibility(View.GONE);
            linAddress.setVisibility(View.VISIBLE);
            // A non-empty addressId is what lets confirmOrder go ahead while the section is
            // visible.
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MyAddressFrag.REQUEST_CODE_ADDRESS:
                // A cancelled pick or a null Intent leaves the current address unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked address arrives as a JSON string in the data extra; id and phone
                    // are read with toString, so a reply that lacks either one throws.
                    Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"id", "phone", "consigneename", "address"});
                    addressId = map.get("id").toString();
                    tvAddress.setText(getString(R.string.text_f_shipping_address, map.get("address")));
                    tvPhone.setText(map.get("phone").toString());
                    tvConsignee.setText(getString(R.string.text_f_consignee, map.get("consigneename")));
                    tvDefAddress.setVisibility(View.GONE);
                    linAddress.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}

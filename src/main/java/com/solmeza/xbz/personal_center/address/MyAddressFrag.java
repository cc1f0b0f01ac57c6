/*
 * Lists the user's saved addresses and lets them be added, opened, deleted by swipe, or, in choose
 * mode, picked and returned to the caller as JSON. The list is loaded from the index endpoint; a
 * delete is sent with request index 1 and its reply triggers a fresh load, while the add and
 * detail screens trigger a reload when they come back with RESULT_OK. The "b_isChoose" argument
 * decides whether a row tap returns the row or opens MyAddressDetailFrag.
 */
package com.solmeza.xbz.personal_center.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateSwipeListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenu;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuItem;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressFrag extends UltimateSwipeListFrag implements AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Result code used when returning a chosen address in choose mode.
     */
    public static final int REQUEST_CODE_ADDRESS = 2651256;
    protected CommonAdapter adapter;
    /**
     * Read from the "b_isChoose" argument in initEvent.
     */
    private boolean isChoose;
    private TextView tvAddAddress;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_address);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_address_item;
    }

    @Override
    public View setCustomContentView() {
        // Stacks the inflated list above a full-width "add new address" bar.
        final LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        View inflate = LayoutInflater.from(getActivity())
                .inflate(R.layout.lay_simple_reload_swipelistview, null);
        // Width -1 is MATCH_PARENT; height 0 with weight 1 lets the list fill whatever height the
        // bar below leaves.
        inflate.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        tvAddAddress = new CompatTextView(getActivity());
        tvAddAddress.setTextSize(50);
        tvAddAddress.setTextColor(Color.WHITE);
        tvAddAddress.setGravity(Gravity.CENTER);
        tvAddAddress.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
        tvAddAddress.setText(R.string.text_add_new_address);
        lin.addView(inflate);
        lin.addView(tvAddAddress);
        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        adapter = getAdapter();

        // The cast unboxes directly, so the argument must be a non-null Boolean; anything else
        // throws here.
        isChoose = (Boolean) getArgument("b_isChoose").get("b_isChoose");
        // Each row gets a single delete item, which is why onMenuItemClick only handles index 0.
        setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.c_ef4437);
                deleteItem.setWidth(85);// 设置宽度
                deleteItem.setTitle(R.string.text_delete);// 设置标题
                deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                deleteItem.setTitleSize(55);//设置字体尺寸
                menu.addMenuItem(deleteItem);// 添加到菜单
            }
        });
        setOnMenuItemClickListener(this);
        setOnItemClickListener(this);
        setOnClick(this, new View[]{tvAddAddress});
        Compatible.compatHeight(tvAddAddress, 175);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/main/addrecenter/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Index 1 is the delete reply and is answered by reloading the whole list rather than
        // removing the row locally. Other replies carry addrelist, parsed into row maps with id,
        // phone, consigneename and address.
        if (which == 1) {
            openUrl();
        } else {
            adapter.addAllDatum(JsonFormat.formatArray(JsonFormat.formatJson(result, "addrelist").get("addrelist"),
                    "id", "phone", "consigneename", "address"), true);
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // An error on index 0 empties the list; errors on other indexes, such as a failed delete,
        // leave the rows as they are.
        if (which == 0) adapter.clear();
    }

    @Override
    protected void convertItem(Object data, Holder holder, int position) {
        // Rows are maps from the addrelist parse; phone, consigneename and address must be
        // non-null, since each is converted with toString.
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_phone_num, map.get("phone").toString());
        holder.setText(R.id.tv_user_name, map.get("consigneename").toString());
        holder.setText(R.id.tv_address, map.get("address").toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        // Null or empty rows are ignored. Outside choose mode the row's id is passed as "s_id" to
        // MyAddressDetailFrag.
        if (map != null && map.size() > 0) {
            if (isChoose) {
                // Copies every entry of the row into a JSONObject, so the caller reads keys such
                // as id, phone, consigneename and address from the "data" extra string.
                Intent data = new Intent();
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    try {
                        obj.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                data.putExtra("data", obj.toString());
                setResult(REQUEST_CODE_ADDRESS, Activity.RESULT_OK, data);
            } else
                startFragmentForResult(new MyAddressDetailFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), MyAddressDetailFrag.REQUEST_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        startFragmentForResult(new AddAddressFrag(), AddAddressFrag.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddAddressFrag.REQUEST_CODE and MyAddressDetailFrag.REQUEST_CODE are the same static
        // field (2), so both the add screen and the detail screen trigger this reload when they
        // return RESULT_OK. The reload repeats openUrl's request.
        if (requestCode == AddAddressFrag.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            openUrl(Cons.URL.BASE + "/main/addrecenter/index",
                    new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position selects the row; index is the menu item within that row.
        Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
        switch (index) {
            case 0:
                // Sent with index 1 so onConnComplete reloads the list after the server deletes
                // the row.
                openUrl(Cons.URL.BASE + "/main/addrecenter/delAddre",
                        new RequestParams(new String[]{"sess_id", "id"},
                                new String[]{getSessId(), map.get("id").toString()}), 1);
                break;
        }
        return false;
    }
}

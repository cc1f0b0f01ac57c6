/*
 * First registration step: the zone picker. It fetches the zone list with client_id "1" and shows
 * each zone name in a row. The agreement checkbox is inflated separately and added as a footer.
 * Tapping a row opens RegisterSecondFrag with that zone's id under "s_zoneId", but only if the
 * checkbox is ticked; otherwise it shows a toast.
 */
package com.solmeza.xbz.loginRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**
 * 选择片区
 */
public class RegisterFirstFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener,IOSListDialog.OnIOSItemClickListener {

    private CheckBox cbAgreement;
    private TextView tvZoneName;

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long whichData, int which) {
        // Each row's data is a map built in onConnComplete with "id" and "name" keys, and only
        // "id" is passed on.
        Map<String, Object> enterpriseDetail = (Map<String, Object>) data;
        // Every tap checks the box again, so unticking it after choosing blocks the next step
        // again.
        if (!cbAgreement.isChecked()) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_checkAgreement), null), MessageHandler.WHAT_TOAST);
        } else {
            replaceFragment(new RegisterSecondFrag().setArgument( new String[]{"s_zoneId"},
                    new Object[]{enterpriseDetail.get("id")} ), true);
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_register_first_item;
    }

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        View temp = holder.getView(R.id.rl_temp);
        // Every row is sized to height 152 through Compatible, the same scaling used for the other
        // screens.
        Compatible.compatHeight(temp, 152);
        Map<String, Object> itemData = (Map<String, Object>) data;
        holder.setText(R.id.text1, itemData.get("name"));
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/auth/getZoneList", new RequestParams(new String[]{"client_id"}, new String[]{"1"}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Each array element becomes a map with only "id" and "name", which convertItem and the
        // click handler read.
        insertAllData(JsonFormat.formatArray(result, new String[]{"id", "name"}),true);
    }

    @Override
    public void initView() {
        super.initView();
        // onIOSItemClick writes the chosen dialog item's text into this view.
        tvZoneName = (TextView) findViewById(R.id.text1);
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_register_first, null);
        cbAgreement = (CheckBox) headerView.findViewById(R.id.cb_agreement);
        // The checkbox must be assigned here, before any row can be tapped, because the click
        // handler reads cbAgreement.
        addFooterView(headerView);
        setOnItemClickListener(this);
        setOnFlexibleClickListener();
        setFlexTitle("选择片区");
        setTextColor(headerView.findViewById(R.id.tv_agreement), getResources().getColor(R.color.c_18b4ed));
        setText(headerView.findViewById(R.id.tv_agreement), getString(R.string.text_f_agreement, getApplicationName()));
        removeCurrentItemDecoration();
    }

    @Override
    public boolean isShowWindow(int which) {
        // Request 0 always shows the progress window, and other request ids use the base class
        // behaviour.
        if (which == 0) {
            return true;
        }
        return super.isShowWindow(which);
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView tv, int position,Object object) {
        tvZoneName.setText(tv.getText());
    }
}

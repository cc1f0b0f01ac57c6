/*
 * Shows the user's current zone and a list of recommended zones in two sections with headers, and
 * lets the user switch zones. The list reply is split into one own-zone row tagged cate 0 and
 * recommended rows tagged cate 1; convertHeaderItemId groups rows under the header map by that
 * tag. A switch tap opens confirm dialog 1, which carries the zone name and id. Its positive
 * button with flag 0 sends setZone. The success dialog that follows uses flag 1, and its positive
 * button goes to the main entry screen.
 */
package com.solmeza.xbz.personal_center;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.HousekeepingServiceFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的片区
 */
public class MyZoneFrag extends HousekeepingServiceFrag implements IOSAlertDialog.OnIOSAlertClickListener 
{
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/user/myzone/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                // The success dialog is created here with flag 1, so its positive button in
                // onIOSClick opens the main entry screen rather than sending another setZone.
                showDialog(2, new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_zone_be_change_success)).setMessage(getString(R.string.text_relogin_in_time)).setOnIOSAlertClickListener(this).setFlag(1));
                break;
            default:
                lv.onRefreshComplete();
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"default_zone", "zoneList"});
                List datum = new ArrayList();
                Map<Integer, Object> header = new HashMap<Integer, Object>();
                header.put(0, getString(R.string.text_my_join_zone));
                header.put(1, getString(R.string.text_recommend_zone));
                Map<String, Object> myZone = new HashMap<String, Object>();
                // cate 0 groups this row under the "joined zone" header at key 0.
                myZone.put("cate", 0);
                // This row gets no "id" key, which is how convertItem recognises it and hides its
                // switch button.
                myZone.put("name", JsonFormat.formatJson(map.get("default_zone"), new String[]{"name"}).get("name"));
                datum.add(myZone);
                List<Map<String, Object>> zoneList = JsonFormat.formatArray(map.get("zoneList"), new String[]{"id", "name"});
                for (Map<String, Object> zone : zoneList)
                    zone.put("cate", 1);
                datum.addAll(zoneList);
                // The header map keys 0 and 1 must match the cate values returned by
                // convertHeaderItemId.
                adapter.insertAll(datum, header, true);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Returns true for the setZone request (which 1); every other request defers to the
        // parent.
        return which == 1 ? true : super.isShowWindow(which);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_zone);
    }

    @Override
    public void buildEmptyView() {
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_zone_child;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Builds the confirmation dialog with no zone details; onPrepareDialog fills in the
        // message and tag for each tap.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_live_here)).setOnIOSAlertClickListener(this).setPositiveText(getString(R.string.text_yeah)).setNegativeText(getString(R.string.text_reselect));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        if (id == 1) {
            IOSAlertDialog alertDialog = (IOSAlertDialog)dialog;
            // The zone id is stored as the dialog tag and read back in onIOSClick when the user
            // confirms.
            alertDialog.setMessage(args.getString("name")).setTag(args.getString("id"));
        }
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button acts; the negative (reselect) button does nothing here.
        if (v.getId() == R.id.tv_positive) {
            if (flag == 0)
                openUrl(Cons.URL.BASE+"/user/myzone/setZone", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), tag.toString()}), 1);
            else
                startMainEntryAct();
        }
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        // An empty name means the joined zone has been closed, so a prompt to switch is shown
        // instead of the name.
        holder.setText(R.id.tv_zone_name, UltimateUtils.isEmpty(map.get("name")) ? "您当前片区已被关闭,请切换!" : map.get("name"));
        // Rows without an id are the user's own zone and cannot be switched to.
        if (!map.containsKey("id"))
            holder.setVisibility(R.id.tv_switch, View.INVISIBLE);
        else {
            holder.setVisibility(R.id.tv_switch, View.VISIBLE);
            holder.getView(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", map.get("name").toString());
                    bundle.putString("id", map.get("id").toString());
                    showDialog(1, bundle, null);
                }
            });
        }
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        holder.setText(R.id.tv_post_status, item);
    }

    @Override
    public long convertHeaderItemId(int position, Object o) {
        // Returns the row's cate as its header id, 0 for the joined zone and 1 for
        // recommendations.
        return Integer.valueOf(((Map<String, Object>) o).get("cate").toString());
    }
}

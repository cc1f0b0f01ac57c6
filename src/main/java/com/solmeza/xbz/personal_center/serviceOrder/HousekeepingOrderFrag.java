/*
 * Lists the user's housekeeping appointments by reusing PropertyOrderFrag's row rendering and
 * cancel-result handling, changing only the endpoint, the parsed id key and the cancel type sent
 * to CancelOrderFrag.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class HousekeepingOrderFrag extends PropertyOrderFrag {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/housekeep/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        onRefreshComplete();
        // The id key here is "appointid", where the parent parses "appoint"; cancelOrder below
        // reads the same key, so both must change together.
        insertAllData(JsonFormat.formatArray(result, "appointid", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category"), true);
    }

    @Override
    protected void cancelOrder(final Map<String, Object> map, final UltimateRecycleHolder holder) {
        // Cancel type 1 marks a housekeeping appointment; CancelOrderFrag.REQUEST_CODE matches the check in
        // onActivityResult.
        startFragmentForResult(new CancelOrderFrag().setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"}, new Object[]{CancelOrderFrag.HOUSE_KEEPING_ORDER, map.get("appointid").toString(), holder.getLayoutPosition()}), CancelOrderFrag.REQUEST_CODE);
    }
}

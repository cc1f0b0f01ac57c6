/*
 * Lists government-service appointments by reusing HousekeepingOrderFrag's rows and flow, changing
 * only the endpoint, the cancel arguments and the hidden address fields.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

/**政务申请服务
 */
public class GovernmentOrderFrag extends HousekeepingOrderFrag {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Government/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    protected void cancelOrder(Map<String, Object> item, UltimateRecycleHolder holder) {
        // The appointment's appointid and current row position go to CancelOrderFrag with the
        // government type, which picks the government cancel endpoint and returns the position
        // under REQUEST_CODE.
        startFragmentForResult(new CancelOrderFrag().setArgument(new String[]{CancelOrderFrag.CANCEL_ORDER_TYPE, CancelOrderFrag.ORDER_ID, CancelOrderFrag.ORDER_POSITION}, new Object[]{CancelOrderFrag.GOVERNMENT_ORDER, item.get("appointid").toString(), holder.getLayoutPosition()}), CancelOrderFrag.REQUEST_CODE);
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        // The address label and value are hidden, and then the parent's binding fills the rest of
        // the row.
        holder.setVisibility(R.id.tv_ic_address, View.GONE);
        holder.setVisibility(R.id.tv_address, View.GONE);
        super.convertItem(object, holder, position);
    }
}

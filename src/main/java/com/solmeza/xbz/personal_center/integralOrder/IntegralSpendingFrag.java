/*
 * Shows the same points-order list as IntegralCompletedFrag, but openUrl sends order status "1"
 * instead of "2". The url cache, row layout and click handling are inherited unchanged.
 */
package com.solmeza.xbz.personal_center.integralOrder;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.xbz.common.Cons;

public class IntegralSpendingFrag extends IntegralCompletedFrag {
    @Override
    public void openUrl() {
        if (url == null) {
            url = getArgument(new String[]{"s_url"}).get("s_url").toString();
        }
        openUrl(Cons.URL.BASE + "/user" + url, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "1"}), false);
    }
}

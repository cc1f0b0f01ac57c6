/*
 * Shows one kind of order list as a tabbed pager, picking the tab fragments by the "s_name"
 * argument. It compares that name with localized order-type strings. The group-purchase and
 * integral tabs each receive the caller's "s_url". Service-order and shopping tabs are built
 * without arguments. Any name that matches none of the known types gets the four shopping tabs.
 * After the adapter is set, an optional "s_position" argument chooses the tab to open first.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.groupOrder.GroupCompletedFrag;
import com.solmeza.xbz.personal_center.groupOrder.GroupNotPaymentFrag;
import com.solmeza.xbz.personal_center.groupOrder.GroupRefundSingleFrag;
import com.solmeza.xbz.personal_center.groupOrder.GroupSpendingFrag;
import com.solmeza.xbz.personal_center.integralOrder.IntegralCompletedFrag;
import com.solmeza.xbz.personal_center.integralOrder.IntegralSpendingFrag;
import com.solmeza.xbz.personal_center.serviceOrder.ExpressUnderTakesOrderFrag;
import com.solmeza.xbz.personal_center.shopOutOrder.ShoppingCompletedFrag;
import com.solmeza.xbz.personal_center.shopOutOrder.ShoppingNotPaymentFrag;
import com.solmeza.xbz.personal_center.shopOutOrder.ShoppingRefundSingleFrag;
import com.solmeza.xbz.personal_center.shopOutOrder.ShoppingSpendingFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFrag extends UltimateFragment {

    private ViewPagerSwitcher vpSwitcher;

    @Override
    public int setContentView() {
        // No layout id is given here; the screen's whole content is the pager built in
        // setCustomContentView.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the pager fills the fragment in both
        // directions.
        vpSwitcher.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return vpSwitcher;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();

        List<Fragment> fragList = new ArrayList<>();

        Map<String, Object> map = getArgument("s_name", "s_url", "i_isTakeOut");
        // "s_name" must be present because toString is called on it directly; every OrderFrag
        // launch in OwnFrag passes it.
        String name = map.get("s_name").toString();
        // The same string is both the page title and the selector for the branches below.
        setFlexTitle(name);

        // Callers must pass exactly this resource string. OwnFrag passes
        // getString(R.string.text_group_purchase_order) together with "/groupbuyorder/index" as
        // "s_url".
        if (name.equals(getString(R.string.text_group_purchase_order))) {
            fragList.add(new GroupNotPaymentFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupRefundSingleFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            // Labels are matched to pages by position, so their count and order must follow
            // fragList: four tabs here.
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed),
                    getString(R.string.text_refund_single)});
        } else if (name.equals(getString(R.string.text_integral_order))) {
            fragList.add(new IntegralSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new IntegralCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed)});
        } else if (name.equals(getString(R.string.text_service_order))) {
            // The six service pages get no "s_url"; OwnFrag's service-order launch does not send
            // one.
            fragList.add(new com.solmeza.xbz.personal_center.serviceOrder.HousekeepingOrderFrag());
            fragList.add(new com.solmeza.xbz.personal_center.serviceOrder.PropertyOrderFrag());
            fragList.add(new ExpressUnderTakesOrderFrag());
            fragList.add(new com.solmeza.xbz.personal_center.serviceOrder.GovernmentOrderFrag());
            fragList.add(new AngleInvestOrderFrag());
            fragList.add(new com.solmeza.xbz.personal_center.serviceOrder.ApplyOrderFrag());
            // These six labels line up one by one with the six fragments added above.
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_housekeeping), getString(R.string.text_property_service),
                    getString(R.string.text_express_order), "政务预约", "天使投资记录", "申请开店"});
        } else {
            // The fallback branch. OwnFrag's ordinary-order launch ends up here, because its name
            // is text_ordinary_order.
            fragList.add(new ShoppingNotPaymentFrag());
            fragList.add(new ShoppingSpendingFrag());
            fragList.add(new ShoppingCompletedFrag());
            fragList.add(new ShoppingRefundSingleFrag());
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed),
                    getString(R.string.text_refund_single)});
        }
        // Set only after both lists are filled. The child fragment manager keeps the tab fragments
        // nested under this fragment.
        vpSwitcher.setAdapter(fragList, getChildFragmentManager());

        // "s_position" is optional and is parsed as a zero-based tab index. For example, "2" opens
        // the third tab.
        if (!isEmpty(getArgument("s_position").get("s_position"))) {
            vpSwitcher.setCurrentItem(Integer.valueOf(getArgument("s_position").get("s_position").toString()));
        }
    }

    @Override
    public void onLeftClickListener() {
        // The bar's left button closes this screen.
        finish();
    }
}

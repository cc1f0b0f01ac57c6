/*
 * Shows one points-exchange item and lets the user order a chosen quantity of it. initEvent reads
 * the item id, registers clicks and loads the detail. A detail response fills the banner pager,
 * the texts and an HTML body in a WebView, and caches the purchase cap and the user's points. The
 * exchange button opens a dialog with a plus/minus stepper. Confirming that dialog posts
 * confirmOrder with request code 3. That response opens ConfirmIntegralOrderFrag with the raw
 * result and then reloads the detail. Scrolling the PaginationView switches the title between the
 * goods-details and image-text-details labels.
 */
package com.solmeza.xbz.shopping;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述: 积分商品详情
 */
public class IntegralDetailsFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, PaginationView.OnPaginationScrollListener {

    /**
     * Banner pager that shows the item's images.
     */
    private ViewPagerIndicator vp;
    private WebView webView;
    private String mGoodsId;
    private TextView tvMyIntegral;
    /**
     * Per-order purchase cap from the detail response. Zero means the plus button has no cap.
     */
    private int mMaxBuy;
    /**
     * User's points from the last detail response, shown in the quantity dialog.
     */
    private int mIntegralNum = 0;
    private PaginationView sc;
    private ScrollView scrollView;
    /**
     * Quantity sent with confirmOrder. It is seeded from tv_num when the dialog is created and
     * updated on each stepper tap.
     */
    private int mExchangeNum;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_goods_details);
        setOnFlexibleClickListener();
        Map<String, Object> map = getArgument(new String[]{"s_id"});
        setOnClick(this, new int[]{R.id.tv_exchange, R.id.fl_top});
        // s_id must be present in the arguments, or toString throws. It is read before openUrl
        // because the request sends mGoodsId.
        mGoodsId = map.get("s_id").toString();
        vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
        openUrl();

        sc.setOnPaginationScrollListener(this);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/IntegralShop/detail",
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), mGoodsId}));
    }

    @Override
    public void initView() {
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        sc = (PaginationView) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_integral_details;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Code 3 marks the confirmOrder response from onIOSClick. Every other code is treated as a
        // detail response.
        switch (which) {
            case 3:
                replaceFragment(new ConfirmIntegralOrderFrag()
                        .setArgument(new String[]{"s_result"}, new Object[]{result}), true);
                // Reloads the detail after the confirm page is opened, so that max_buy and
                // my_integral are refreshed.
                openUrl();
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "title", "subtitle",
                        "original_price", "integral", "images", "info", "max_buy", "reserve", "reserve_sum", "delivery", "buy_notice", "my_integral"});
                // max_buy and my_integral must be integer strings, otherwise Integer.valueOf
                // throws NumberFormatException.
                mMaxBuy = Integer.valueOf(map.get("max_buy").toString());
                mIntegralNum = Integer.valueOf(map.get("my_integral").toString());
                List<String> imgList = JsonFormat.formatArray(map.get("images"));
                List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();
                // Wraps each image URL in a pager bean that is loaded over HTTP.
                for (int i = 0; i < imgList.size(); i++) {
                    data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i),
                            UltimateImageLoaderHelper.LoadType.HTTP));
                }
                vp.setImageAdapter(data);
                setText(R.id.tv_goods_name, map.get("title"));
                setText(R.id.tv_describe, map.get("subtitle"));
                setText(R.id.tv_old_price, String.format("参考价格:%s元", map.get("original_price")));
                setText(R.id.tv_integral, map.get("integral"));
                // The guard avoids calling toString on a missing info value. An empty info loads
                // an empty page.
                loadData(UltimateUtils.isEmpty(map.get("info")) ? "" : map.get("info").toString());
                break;
        }
    }

    private void loadData(String data) {
        // The base URL and the history URL are both null, so relative links in the HTML have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Decrements first and then disables the minus button at 1 or below. For example, 2
            // becomes 1 and disables minus, so this button cannot take the count under 1.
            case R.id.tv_ic_minus:
                TextView tvNum = (TextView) v.getTag();
                int num = Integer.valueOf(tvNum.getText().toString());
                tvNum.setText(String.valueOf(--num));
                mExchangeNum = num;
                if (num <= 1) {
                    v.setEnabled(false);
                }
                break;

            case R.id.tv_ic_plus:
                tvNum = (TextView) v.getTag();
                num = Integer.valueOf(tvNum.getText().toString());
                // With a cap set, reaching it shows a toast and leaves the count unchanged. For
                // example, a cap of 3 with 3 shown gives the toast.
                if (mMaxBuy != 0) {
                    if (mMaxBuy == num) {
                        sendMessage(null, getString(R.string.text_has_reached_the_biggest_purchases), null, MessageHandler.WHAT_TOAST);
                        break;
                    }
                }
                tvNum.setText(String.valueOf(++num));
                // Re-enables the sibling minus button in the same parent, because the count is now
                // above 1.
                mExchangeNum = num;
                ((ViewGroup) v.getParent()).findViewById(R.id.tv_ic_minus).setEnabled(true);
                break;

            case R.id.fl_top:
                // Resets the pagination state to the top as well as scrolling to 0,0, so the title
                // listener sees the top state.
                sc.setCurrentPagination(PaginationView.ScrollState.SCROLL_STATE_TOP);
                scrollView.smoothScrollTo(0, 0);
                break;

            case R.id.tv_exchange:
                // onCreateDialog ignores the id, so 1 only tells this dialog apart within the
                // dialog handling.
                showDialog(1, null, null);
                break;

        }
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The negative button carries the OK label and the positive button carries cancel. This is
        // why onIOSClick treats tv_negative as the confirmation.
        IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity()).setCustomContentView(R.layout.lay_integral_dialog)
                .setTitle(getString(R.string.text_purchase_quantity)).setNegativeText(getString(android.R.string.ok))
                .setPositiveText(getString(android.R.string.cancel)).setOnIOSAlertClickListener(this);
        View contentView = alertDialog.getContentView();
        View tvPlus = contentView.findViewById(R.id.tv_ic_plus);
        View tvMinus = contentView.findViewById(R.id.tv_ic_minus);
        // Assigned here and read in onPrepareDialog, so the dialog must be created before it is
        // prepared.
        tvMyIntegral = (TextView) contentView.findViewById(R.id.tv_integral);
        TextView tvNum = (TextView) contentView.findViewById(R.id.tv_num);
        // Both stepper buttons carry the tv_num view as their tag, so onClick can reach the count
        // view from whichever button was tapped.
        tvPlus.setTag(tvNum);
        tvMinus.setTag(tvNum);
        tvPlus.setOnClickListener(this);
        tvMinus.setOnClickListener(this);
        // Seeds the quantity from the layout's initial tv_num text, which must be an integer
        // string.
        mExchangeNum = Integer.valueOf(tvNum.getText().toString());
        return alertDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        // For example, 1200 points shows "个人积分:1200".
        tvMyIntegral.setText(String.format("个人积分:%d", mIntegralNum));
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // The OK (negative) button posts the order with code 3, and onConnComplete handles the
        // reply.
        if (v.getId() == R.id.tv_negative) {
            openUrl(Cons.URL.BASE + "/shop/integralorder/confirmOrder",
                    new RequestParams(new String[]{"sess_id", "id", "num"},
                            new String[]{getSessId(), mGoodsId, String.valueOf(mExchangeNum)}), 3, new Object[]{});
        }
    }

    @Override
    public void onPaginationScroll(PaginationView.ScrollState stateType) {
        // The top state shows the goods-details title. Any other state shows the
        // image-text-details title.
        if (stateType == PaginationView.ScrollState.SCROLL_STATE_TOP) {
            setFlexTitle(R.string.text_goods_details);
        } else {
            setFlexTitle(R.string.text_image_text_details);
        }
    }
}

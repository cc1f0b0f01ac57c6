/*
 * Collects refund reasons for one order and sends them as a GET request, either to a URL the
 * caller supplies or to the default refund endpoint. The caller passes the order id, the list
 * position and an optional URL as arguments. Five reason rows each toggle a tick whose state lives
 * in the icon view's tag, and a free-text field adds one more reason. Once the request completes,
 * the fragment shows a toast and returns the position with RESULT_OK so the caller can drop the
 * row.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class ApplyRefundFrag extends UltimateNetFrag implements View.OnClickListener {
    /**
     * Passed to setResult on success; a caller expecting this result must start the fragment with
     * the same code.
     */
    public static final int REQUEST_CODE = 20;
    private TextView tvIcReservationNot;
    private TextView tvIcBoughtWrong;
    private TextView tvIcPlansChange;
    private TextView tvIcDontBuy;
    private TextView tvIcEvaluationBad;
    private EditText etReason;
    private String id;
    private int position;
    /**
     * Optional endpoint taken from the "s_url" argument; when it is empty the default refund path
     * is used.
     */
    private Object url;

    @Override
    public int setContentView() {
        return R.layout.lay_apply_refund;
    }

    @Override
    public void initView() {
        tvIcReservationNot = (TextView) findViewById(R.id.tv_ic_reservation_is_not);
        tvIcBoughtWrong = (TextView) findViewById(R.id.tv_ic_bought_wrong);
        tvIcPlansChange = (TextView) findViewById(R.id.tv_ic_plans_change);
        tvIcDontBuy = (TextView) findViewById(R.id.tv_ic_dont_want_buy);
        tvIcEvaluationBad = (TextView) findViewById(R.id.tv_ic_evaluation_is_bad);
        etReason = (EditText) findViewById(R.id.et_reason);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_apply_for_refund);
        compatTextSize(etReason);
        // "s_id" is read as a string and "i_position" is unboxed to int, so a missing position
        // throws; "s_url" may be absent.
        Map<String, Object> argument = getArgument("s_id", "i_position", "s_url");
        id = argument.get("s_id").toString();
        position = (int) argument.get("i_position");
        url = argument.get("s_url");
        
        compatTextSize(R.id.et_reason);
        setOnClick(this, R.id.tv_apply_refund, R.id.rl_reservation_is_not, R.id.rl_bought_wrong, R.id.rl_plans_change, R.id.rl_dont_want_buy, R.id.rl_evaluation_is_bad);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Every completed request is treated as success: the result body is not inspected before
        // the toast and the result are sent.
        sendMessage(null, getString(R.string.text_refund_success), null, MessageHandler.WHAT_TOAST);
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(REQUEST_CODE, Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reservation_is_not:
                checkReason(tvIcReservationNot);
                break;
            case R.id.rl_bought_wrong:
                checkReason(tvIcBoughtWrong);
                break;
            case R.id.rl_plans_change:
                checkReason(tvIcPlansChange);
                break;
            case R.id.rl_dont_want_buy:
                checkReason(tvIcDontBuy);
                break;
            case R.id.rl_evaluation_is_bad:
                checkReason(tvIcEvaluationBad);
                break;
            case R.id.tv_apply_refund:
                // Each selected reason is appended with a leading comma, so the text always starts
                // with one; ticking the first and third rows and typing "late" gives
                // ",<reservation text>,<plans-change text>,late".
                StringBuffer sb = new StringBuffer();
                if (tvIcReservationNot.getTag() != null) {
                    sb.append(",").append(getString(R.string.text_on_the_reservation_is_not));
                }
                if (tvIcBoughtWrong.getTag() != null) {
                    sb.append(",").append(getString(R.string.text_bought_wrong));
                }
                if (tvIcPlansChange.getTag() != null) {
                    sb.append(",").append(getString(R.string.text_plans_change));
                }
                if (tvIcDontBuy.getTag() != null) {
                    sb.append(",").append(getString(R.string.text_dont_want_buy));
                }
                if (tvIcEvaluationBad.getTag() != null) {
                    sb.append(",").append(getString(R.string.text_evaluation_is_bad));
                }
                if (!TextUtils.isEmpty(etReason.getText())) {
                    sb.append(",").append(etReason.getText().toString());
                }

                // The buffer is empty only when no row is ticked and the text field is blank; in
                // that case a prompt is shown and nothing is sent.
                if (TextUtils.isEmpty(sb)) {
                    sendMessage(null, getString(R.string.text_please_select_a_refund_reason), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                // Both branches send the same four parameters with refund_type fixed to "order";
                // only the endpoint differs.
                if (!isEmpty(url)) {
                    openUrl(url.toString(), Request.Method.GET, new RequestParams(new String[]{"sess_id", "order_id", "refund_apply", "refund_type"}
                            , new String[]{getSessId(), id, sb.toString(), "order"}));
                }else {
                    openUrl(Cons.URL.BASE + "/user/Myorder/refund", Request.Method.GET, new RequestParams(new String[]{"sess_id", "order_id", "refund_apply", "refund_type"}
                            , new String[]{getSessId(), id, sb.toString(), "order"}));
                }
                break;
        }
    }

    // A non-null tag marks the reason as selected
    private void checkReason(TextView tvIc) {
        // An untagged icon becomes a blue tick and gets a tag; a tagged one goes back to a grey
        // hollow circle with its tag cleared. The submit branch reads that tag to decide which
        // reasons to send.
        if (tvIc.getTag() == null) {
            tvIc.setText(R.string.text_ic_big_tick);
            tvIc.setTextColor(getResources().getColor(R.color.c_18b4ed));
            tvIc.setTag("tag");
        } else {
            tvIc.setText(R.string.text_ic_hollow_circle);
            tvIc.setTextColor(getResources().getColor(R.color.c_999999));
            tvIc.setTag(null);
        }
    }
}

/*
 * Booking form for one government-service category. The category id, name, title and content come
 * as arguments from the category list. The time popup's choice is kept both as milliseconds in
 * time and as text in tvChooseTime. Submitting posts an appointment with the session, category,
 * visit time and note. On success it shows a toast and jumps to the order list.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.UserAgreementFrag;

import java.util.Date;
import java.util.Map;

/**
 * 政务指南内容编辑
 * 
 */
public class GuidelinesEditFrag extends UltimateNetFrag implements TimePopupWindow.OnTimeSelectListener, View.OnClickListener
{
	protected String consigneename;
	protected String phone;
    /**
     * Epoch milliseconds of the last picked time, checked against the clock on submit.
     */
    protected long time;
	protected TextView tvChooseTime;
	protected EditText etIndividual;
	/**
	 * Created on first use and reused, then dismissed in onDestroy.
	 */
	private TimePopupWindow pwTime;
	private String cateId;
	
	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		// Argument keys must match those set by GovernmentGuidelinesFrag when it opens this form.
		Map<String, Object> argument = getArgument("s_cateid", "s_cate_name", "s_text", "s_content");
		cateId = UltimateUtils.getString(argument.get("s_cateid"));
		setFlexTitle(UltimateUtils.getString(argument.get("s_cate_name")));
		setOnFlexibleClickListener();
		setOnClick(this, R.id.tv_submit_order, R.id.tv_choose_time, R.id.tv_content);
		
		compatTextSize(etIndividual);
		// Heights pair with the view ids by index, for example lin_temp gets 281.
		mCompatible.compatHeight(new int[]{R.id.lin_temp, R.id.lin_temp1, R.id.tv_submit_order, R.id.v_temp1}, new int[]{281, 120, 140, 30});
		Compatible.compatHeight(etIndividual, 295);
		setText(new int[]{R.id.tv_title, R.id.tv_content}, argument.get("s_text"), argument.get("s_content"));
	}
	
	@Override
	public int setContentView()
	{
		return R.layout.lay_guidelines_edit;
	}

	@Override
	public void initView()
	{
		tvChooseTime = (TextView)findViewById(R.id.tv_choose_time);
		etIndividual = (EditText)findViewById(R.id.et_your_need);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag)
	{
		sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
		startActivity(OwnActivity.class, 
		        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
		        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_service_order), 3}, false);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tv_content:
		    // The session and category go in a separate bundle of parallel keys and values.
		    // UserAgreementFrag gets them through appendArguments, next to its title and URL.
		    Bundle bundle = new Bundle();
            bundle.putStringArray("keys", new String[]{"sess_id", "cateid"});
            bundle.putStringArray("values", new String[]{getSessId(), cateId});
		    replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                    new Object[]{((TextView) findViewById(R.id.tv_title)).getText().toString(), Cons.URL.BASE
                            + "/service/government/getcontent"}).appendArguments(bundle), true);
		    break;
		case R.id.tv_choose_time:
			hideInput();
			if(pwTime == null)
			{
				pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
				pwTime.setOnTimeSelectListener(this);
			}
			pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		case R.id.tv_submit_order:
			// An empty time label means nothing was picked yet, so the request is never sent
			// without a time.
			if(!TextUtils.isEmpty(tvChooseTime.getText()))
			{
			    // Checked at click time, so a slot that was future when picked but has since
			    // passed is rejected. Example: picking 10:00 and submitting at 10:01 shows the
			    // toast.
			    if (time < System.currentTimeMillis()) {
			        sendMessage(null, "预约时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
			    } else {
			        openUrl(Cons.URL.BASE + "/service/Government/appoint", new RequestParams(new String[]{"sess_id", "cateid", "visit_time", "message"}, 
	                        new String[]{
	                                getSessId(), 
	                                cateId, 
                                    String.valueOf(DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm")), 
                                    etIndividual.getText().toString()}));
			    }
            } else {
                sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
            }
			break;
		}
	}

	@Override
    public void onTimeSelect(Date date, Object tag, int flag) {
        // Both the raw milliseconds and the minute-level label are stored. The submit check uses
        // the first, and the request uses the second.
        time = date.getTime();
        tvChooseTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }
	
	@Override
	public void onDestroy()
	{
		// Dismissing the popup before teardown keeps it from outliving the fragment's views.
		if(pwTime != null)
			pwTime.dismiss();
		super.onDestroy();
	}
	
}

/*
 * Lets the user pick one of six report reasons and send it to the feedback endpoint. initEvent
 * looks up the label views and marker views in the same order as groupIds, so index i means the
 * same reason in all three arrays. A row click shows and tags only that row's marker. The right
 * title-bar action sends the label of the first tagged marker, together with the id and flag taken
 * from the fragment arguments. A completed request shows a success toast and pops the fragment.
 */
package com.solmeza.xbz.neighbor.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class ReportFrag extends UltimateNetFrag implements android.view.View.OnClickListener {

	/**
	 * Argument keys read in onRightClickListener; their values are sent as the "flag" and "id"
	 * request fields.
	 */
	public static final String REPORT_TYPE = "s_flag";
	public static final String REPORT_ID = "s_id";

	TextView[] tvs;
	TextView[] tvIcs;

	/**
	 * Row ids in the same order as the ids and idIcs arrays built in initEvent; setReport turns a
	 * clicked row id into an index by searching this array.
	 */
	int[] groupIds = { R.id.rl_porn, R.id.rl_advertising, R.id.rl_reactionary,
			R.id.rl_violence, R.id.rl_infringement_copyright, R.id.rl_other };

	@Override
	public void initEvent(Bundle savedInstanceState) {

		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_report);
		setFlexRightText(getString(R.string.text_finish));
		int[] idIcs = { R.id.tv_ic_porn, R.id.tv_ic_advertising,
				R.id.tv_ic_reactionary, R.id.tv_ic_violence,
				R.id.tv_ic_infringement_copyright, R.id.tv_ic_other };
		int[] ids = { R.id.tv_porn, R.id.tv_advertising, R.id.tv_reactionary,
				R.id.tv_violence, R.id.tv_infringement_copyright,
				R.id.tv_other };

		tvs = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {

			tvs[i] = (TextView) findViewById(ids[i]);
		}

		tvIcs = new TextView[idIcs.length];
		for (int i = 0; i < idIcs.length; i++) {

			tvIcs[i] = (TextView) findViewById(idIcs[i]);
		}

		setOnClick(
				this,
				new int[] { R.id.rl_porn, R.id.rl_advertising,
						R.id.rl_reactionary, R.id.rl_violence,
						R.id.rl_infringement_copyright, R.id.rl_other });
	}

	@Override
	public int setContentView() {
		return R.layout.lay_report;
	}

	@Override
	public void initView() {

	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		sendMessage(null, getString(R.string.text_report_success), null,
				MessageHandler.WHAT_TOAST);
		popBackStack();
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onRightClickListener() {
		String reportReason = null;
		// setReport leaves at most one marker with a non-null tag, so the first tagged marker is
		// the current choice; if no row was ever clicked, reportReason stays null when it is sent
		// as "content".
		for (int i = 0; i < tvs.length; i++) {

			if (tvIcs[i].getTag() != null) {
				reportReason = tvs[i].getText().toString();
				break;
			}
		}
		Map<String, Object> argument = getArgument(new String[] { REPORT_ID, REPORT_TYPE });
		// The "type" field is always "1" here; the report kind travels separately as "flag" from
		// the arguments.
		openUrl(
				Cons.URL.BASE + "/user/aboutus/feedback",
				new RequestParams(new String[] { "sess_id", "type", "id",
						"content", "flag" }, new String[] { getSessId(), "1",
						argument.get(REPORT_ID).toString(), reportReason,
						argument.get(REPORT_TYPE).toString() }));
	}

	@Override
	public void onClick(View v) {
		setReport(v.getId());
	}

	private void setReport(int id) {
		for (int i = 0; i < groupIds.length; i++) {

			if (groupIds[i] == id) {
				tvIcs[i].setVisibility(View.VISIBLE);
				// The tag stores the index, but onRightClickListener only checks whether it is
				// null.
				tvIcs[i].setTag(i);
			} else {
				tvIcs[i].setVisibility(View.INVISIBLE);
				// 方便点击时获取最终选择的举报内容
				tvIcs[i].setTag(null);
			}
		}
	}
}

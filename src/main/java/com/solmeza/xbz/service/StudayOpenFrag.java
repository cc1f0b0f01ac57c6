/*
 * Uses the same server-driven list as ServiceMore, with its own fixed title and loaded from the
 * superstudent endpoint.
 */
package com.solmeza.xbz.service;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.xbz.common.Cons;

public class StudayOpenFrag extends ServiceMore {

	@Override
	public void initFlexibleBar() {
		setFlexTitle("学霸通关");
		setOnFlexibleClickListener();
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE
				+ "/service/superstudent/index", new RequestParams(
				new String[] { "sess_id" },
				new String[] { getSessId() }));
	}
}

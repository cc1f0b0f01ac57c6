/*
 * An activity that returns 0 as its content layout and leaves view and event setup empty.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;

public class SingleActivity extends UltimateActivity {

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {

	}

}

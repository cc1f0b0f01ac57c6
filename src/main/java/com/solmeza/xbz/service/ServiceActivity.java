/*
 * Empty BaseActivity shell with no layout, views or events; it only defines request code 50.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;

import com.solmeza.xbz.common.BaseActivity;

public class ServiceActivity extends BaseActivity {

    public static final int REQUEST_CODE = 50;

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {

    }

    @Override
    public int setContentView() {
        return 0;
    }
}

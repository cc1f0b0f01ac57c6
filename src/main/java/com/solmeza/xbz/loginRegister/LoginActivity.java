/*
 * Hosts the login screen: it supplies no layout of its own and, in initEvent, starts a LoginFrag
 * that does all the work.
 */
package com.solmeza.xbz.loginRegister;

import android.os.Bundle;

import com.solmeza.xbz.common.BaseActivity;

public class LoginActivity extends BaseActivity {

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        startFragment(new LoginFrag());
    }
}

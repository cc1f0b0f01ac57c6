package com.solmeza.xbz.common;

import com.bellebex.ultimatefram.ui.UltimateActivity;

/**
 * 应用内所有Activity的基类
 */
public abstract class BaseActivity extends UltimateActivity {
}

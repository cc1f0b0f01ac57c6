package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * decription: Pager Adapter  中使用该接口相应 item 的点击事件
 */
public interface OnPageItemClickListener {
    /**
     * Called with the clicked page position, its view, and the pager container.
     */
    void onPageItemClick(int position, View view, ViewGroup parent);
}

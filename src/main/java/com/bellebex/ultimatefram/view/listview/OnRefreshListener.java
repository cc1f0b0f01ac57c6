/*
 * Callback that CompatPtrFrame runs on each registered listener when a refresh starts.
 */
package com.bellebex.ultimatefram.view.listview;

public interface OnRefreshListener {
    void onRefresh();

}

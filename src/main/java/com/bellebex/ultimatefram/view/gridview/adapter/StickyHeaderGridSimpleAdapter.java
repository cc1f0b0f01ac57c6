package com.bellebex.ultimatefram.view.gridview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter contract where each item position supplies a header id and a header view.
 */
public interface StickyHeaderGridSimpleAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup gridView);

	long getHeaderId(int position);

}

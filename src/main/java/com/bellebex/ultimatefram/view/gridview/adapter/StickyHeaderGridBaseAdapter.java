package com.bellebex.ultimatefram.view.gridview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter contract for sticky-header grids where items are grouped by a count per header index.
 */
public interface StickyHeaderGridBaseAdapter extends ListAdapter {

	int getCountForHeader(int header);

	View getHeaderView(int position, View convertView, ViewGroup parent);

	int getNumHeaders();

}

package com.bellebex.ultimatefram.view.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a {@link com.bellebex.ultimatefram.view.wheel.WheelView}.
 */
public interface WheelViewAdapter {
    /**
     * Zero is allowed; the wheel then draws no items and ignores touches.
     */
    int getItemsCount();

    /**
     * @param convertView a view this adapter made before, to be reused, or null
     * @param parent      may be null
     */
    View getItem(int index, View convertView, ViewGroup parent);
}

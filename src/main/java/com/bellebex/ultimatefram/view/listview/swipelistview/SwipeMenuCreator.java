/*
 * Callback that builds the swipe menu for the row at a given position.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu, int position);

}

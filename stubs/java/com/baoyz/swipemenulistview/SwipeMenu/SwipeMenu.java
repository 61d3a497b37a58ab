// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), laid out in the package the
// project's imports name: the buttons of one row's swipe menu.
package com.baoyz.swipemenulistview.SwipeMenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/**
	 * The context is dropped here; the library's SwipeMenu keeps it and returns it from
	 * getContext.
	 */
	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}

// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), laid out in the package the
// project's imports name: fills the swipe menu of each new row.
package com.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}

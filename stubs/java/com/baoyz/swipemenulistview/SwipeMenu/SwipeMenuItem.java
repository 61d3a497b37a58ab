// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), laid out in the package the
// project's imports name: one button of a row's swipe menu.
package com.baoyz.swipemenulistview.SwipeMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	/**
	 * The context is dropped; the library keeps it to turn resource ids into drawables.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	int getIcon() {
		return icon;
	}
}

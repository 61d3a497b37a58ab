// Stand-in for the Eben stylus SDK (com.ebensz), a device SDK: draws the ink of a PennableLayout
// into a bitmap.
package com.ebensz.eink.renderer;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ebensz.eink.api.PennableLayout;

public class InkRenderer {

	private final PennableLayout layout;

	public InkRenderer(PennableLayout layout) {
		this.layout = layout;
	}

	/** The ink inside area, as a bitmap of the area's size. */
	public Bitmap exportBitmap(Rect area) {
		return layout.exportBitmap(area);
	}
}

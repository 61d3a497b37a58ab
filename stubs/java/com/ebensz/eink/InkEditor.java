// Stand-in for the Eben stylus SDK (com.ebensz), a device SDK: gives the renderer of a
// PennableLayout's ink.
package com.ebensz.eink;

import com.ebensz.eink.renderer.InkRenderer;

public class InkEditor {

	private final InkRenderer renderer;

	public InkEditor(InkRenderer renderer) {
		this.renderer = renderer;
	}

	public InkRenderer getInkRenderer() {
		return renderer;
	}
}

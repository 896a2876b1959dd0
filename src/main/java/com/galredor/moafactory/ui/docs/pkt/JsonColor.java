package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;

public class JsonColor extends JsonObj {

	public JsonColor() {
		super();
	}
	
	public JsonColor(int tool) {
		super(tool);
	}
	
	/**
	 * Parses the colour string and forwards the background change to the current DocsFragment.
	 */
	public void receivedDraw(String boardName, String active, int action, String colorStr) {
		// For example, "#ff0000" becomes "ffff0000", which is -65536 as an int.
		int color = hexColorStringToInt(colorStr);
		DocsFragment.mThis.changeBkColor(boardName, active, action, color);
	}
}

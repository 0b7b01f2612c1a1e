/*
 * Shows the superclass's formatted number as text. It is measured with the font metrics of gc and
 * drawn through a private text node.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.NumberNode;

/**
 * Number node for SWT.
 */
public final class SWTNumberNode extends NumberNode implements SWTRendererNode {
	/**
	 * Serves only as the drawing helper, and its text is replaced on each render.
	 */
	private final SWTTextNode textNode = new SWTTextNode(null);

	@Override
	public String asAccessibleString() {
		return asString();
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return gc.getBaseLine();
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return gc.getDescent();
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return gc.getFontHeight();
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return gc.stringWidth(this.getFormattedNumber());
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined,
			RendererContext ctx) {
		// The text is set on every render so the drawing shows the current formatted number.
		this.textNode.setText(this.getFormattedNumber());
		return this.textNode.render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
	}

}

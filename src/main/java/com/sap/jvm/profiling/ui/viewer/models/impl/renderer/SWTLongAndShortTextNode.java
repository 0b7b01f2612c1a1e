/*
 * Holds a short and a long text. All measuring and drawing go through an inner text node that
 * shows the short text. The long text is used only for accessibility, and asString returns the
 * short text.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;

/**
 * Implements the abstract {@link LongAndShortTextNode} for a SWT UI.
 */
public final class SWTLongAndShortTextNode extends LongAndShortTextNode implements SWTRendererNode {
	/**
	 * This node gets its text only through setShortText, so it is empty until that method is
	 * called.
	 */
	private final SWTTextNode textNode = new SWTTextNode(null);

	@Override
	public void setShortText(String text) {
		super.setShortText(text);
		// Keeps the drawn text the same as the stored short text.
		this.textNode.setText(text);
	}

	@Override
	public String asAccessibleString() {
		return getLongText();
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return this.textNode.getBaseLine(gc);
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return this.textNode.getDescent(gc);
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return this.textNode.getHeight(gc);
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return this.textNode.getWidth(gc);
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined,
			RendererContext ctx) {
		return this.textNode.render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
	}

	@Override
	public String asString() {
		return getShortText();
	}
}

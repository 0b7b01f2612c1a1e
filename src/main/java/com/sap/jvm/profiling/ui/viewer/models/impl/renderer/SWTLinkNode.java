/*
 * Wraps one child node as a link. Measuring and accessible text come straight from the child.
 * Render decides from the link type and the mouse and Ctrl state whether the link is active. An
 * active link reports a press to the context together with its data and draws the child
 * underlined.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;

/**
 * Link node for SWT
 */
public class SWTLinkNode extends LinkNode<SWTRendererNode> implements SWTRendererNode {

	public SWTLinkNode(Object data, LinkType linkType, SWTRendererNode child) {
		super(data, linkType, child);
	}

	@Override
	public String asAccessibleString() {
		return this.getChild().asAccessibleString();
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return this.getChild().getBaseLine(gc);
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return this.getChild().getDescent(gc);
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return this.getChild().getHeight(gc);
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return this.getChild().getWidth(gc);
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx) {

		// The hit area covers only what can be drawn, e.g. a child 80 wide with 50 available gives
		// a 50 px wide area.
		int usedWidth = Math.min(this.getWidth(gc), availableWidth);
		boolean isMouseOver = false;
		if (ctx.mouseIsInRect(x, y, usedWidth, ctx.getHeight())) {
			isMouseOver = true;
		}
		boolean active = false;
		switch (this.getLinkType()) {
		case ALWAYS:
			active = true;
			break;
		case CTRL_AND_HOVER_ACTIVE:
			// This link type needs both Ctrl held and the mouse over the link.
			active = ctx.isCtrlPressed() && isMouseOver;
			break;
		default:
			// Any other link type leaves active false, and the assert fires only when assertions
			// are enabled.
			assert false;
			break;

		}
		if (active) {
			if (ctx.mousePressedInRect(x, y, usedWidth, ctx.getHeight())) {
				// The press is handled here and then consumed in the context.
				ctx.consumePressedPosition();
				ctx.linkedClicked();
				if (this.getData() != null) {
					ctx.addData(this.getData());
				}
			}
			if (isMouseOver) {
				ctx.setMouseOverLink();
			}
		}
		// The active flag replaces the caller's underlined value, so the child is underlined
		// exactly when the link is active.
		return this.getChild().render(gc, x, y, skipLeft, availableWidth, active, ctx);
	}
}

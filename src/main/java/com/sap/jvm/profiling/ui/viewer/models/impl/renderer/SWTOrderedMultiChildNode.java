/*
 * Lays out its children left to right like a plain multi-child node. When space is short, the
 * order array decides which children get their full width first. Children are still drawn in index
 * order, each within its allotted width, and children that get no width are left out.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;

public final class SWTOrderedMultiChildNode extends OrderedMultiChildNode<SWTRendererNode> implements SWTRendererNode {

	public SWTOrderedMultiChildNode(int[] order, SWTRendererNode[] children) {
		super(order, children);
	}

	@Override
	public String asAccessibleString() {
		StringBuilder result = new StringBuilder();
		for(SWTRendererNode node: this.getChildren()) {
			result.append(node.asAccessibleString());
		}
		return result.toString();
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		int maxBaseLine = 0;
		for(SWTRendererNode node: this.getChildren()) {
			maxBaseLine = Math.max(maxBaseLine, node.getBaseLine(gc));
		}
		return maxBaseLine;
	}

	@Override
	public int getDescent(VirtualGC gc) {
		int maxDescent = 0;
		for(SWTRendererNode node: this.getChildren()) {
			maxDescent = Math.max(maxDescent, node.getDescent(gc));
		}
		return maxDescent;
	}

	@Override
	public int getHeight(VirtualGC gc) {
		int maxHeight = 0;
		for(SWTRendererNode node: this.getChildren()) {
			maxHeight = Math.max(maxHeight, node.getHeight(gc));
		}
		return maxHeight;
	}

	@Override
	public int getWidth(VirtualGC gc) {
		int width = 0;
		for(SWTRendererNode node: this.getChildren()) {
			width += node.getWidth(gc);
		}
		return width;
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx) {
		assert this.getWidth(gc) - skipLeft > 0;
		assert availableWidth > 0;

		// Every width is measured once, before any width is shared out.
		int[] widths = new int[this.getChildren().length];
		for (int i = 0; i < this.getChildren().length; i++) {
			widths[i] = this.getChildren()[i].getWidth(gc);
		}
		int[] availableWidths = new int[this.getChildren().length];
		// Example with available 100, widths [60,50,30] and order [2,0,1]: child 2 gets 30,
		// leaving 70. Child 0 gets 60, leaving 10. Child 1 gets 10.
		int left = availableWidth;
		for (int i = 0; i < this.getOrder().length; i++) {
			int nodeIndex = this.getOrder()[i];
			int usedWidth = Math.min(left, widths[nodeIndex]);
			availableWidths[nodeIndex] = usedWidth;
			left -= usedWidth;
			// When width runs out, later entries in the order keep an allotment of 0.
			if (left == 0) {
				break;
			}
		}
		int usedWidth = 0;
		for (int i = 0; i < this.getChildren().length; i++) {
			// Children with no allotment are not drawn but are still counted for characters.
			if (availableWidths[i] > 0) {
				// Each child is drawn from its own left edge, and usedWidth moves the x position
				// to the next child.
				usedWidth += this.getChildren()[i].render(gc, x + usedWidth, y, 0, availableWidths[i], underlined, ctx);
			}
			ctx.accountForChars(this.getChildren()[i]);
			if (usedWidth >= availableWidth) {
				break;
			}
		}
		assert usedWidth <= availableWidth;
		assert usedWidth > 0;
		assert usedWidth >= Math.min(this.getWidth(gc) - skipLeft, availableWidth);
		return usedWidth;
	}
}

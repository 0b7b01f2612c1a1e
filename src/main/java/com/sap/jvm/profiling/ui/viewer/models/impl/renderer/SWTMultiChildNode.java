/*
 * Lays out its children left to right in one row. Width is the sum of the children's widths, and
 * height, baseline and descent are each the largest value among the children. Render works through
 * the skipLeft region, which may run across child boundaries, and stops once availableWidth is
 * filled.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;

public final class SWTMultiChildNode extends MultiChildNode<SWTRendererNode> implements SWTRendererNode {

	public SWTMultiChildNode(SWTRendererNode[] children) {
		super(children);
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
		// Sums the widths, so an empty child list gives width 0.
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

		// Starts negative and stays at zero or below while the skipped region is still being used
		// up.
		int usedWidth = -skipLeft;
		for (SWTRendererNode node : this.getChildren()) {
			// Children after this point are neither drawn nor passed to accountForChars.
			if (usedWidth >= availableWidth) {
				assert usedWidth == availableWidth;
				assert usedWidth >= Math.min(this.getWidth(gc) - skipLeft, availableWidth);
				return usedWidth;
			}
			int width = node.getWidth(gc);
			if (width == 0) {
				// Skip empty nodes
				continue;
			}
			// Example with skipLeft 30 and children 20 and 25 wide: -30+20=-10 means the first
			// child is skipped whole. For the second, -10+25=15, so it is drawn with skip 10 at x.
			if (usedWidth + width <= 0) {
				// Skip nodes that fit completely into the skipped region.
				usedWidth += width;
				// Skipped children are still counted, so the context's character count includes
				// text that was scrolled away.
				ctx.accountForChars(node);
			} else {
				// Only the part of skipLeft not used by earlier children is passed on, and the
				// available width shrinks only by what has really been drawn.
				int currSkipLeft = Math.max(0, -usedWidth);
				int currAvailableWidth = availableWidth - Math.max(0, usedWidth);
				usedWidth = Math.max(0, usedWidth);
				usedWidth += node.render(gc, x + Math.max(0, usedWidth), y, currSkipLeft, currAvailableWidth, underlined, ctx);
				ctx.accountForChars(node);
			}
		}
		assert usedWidth <= availableWidth;
		assert usedWidth > 0;
		assert usedWidth >= Math.min(this.getWidth(gc) - skipLeft, availableWidth);
		return usedWidth;
	}
}

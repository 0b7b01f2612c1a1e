/*
 * Draws a horizontal bar split into up to six percentages. The width comes from the display format
 * hint. With the ICON hint the bar is a square as tall as the row, while the node still reports
 * the hinted width.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

import java.text.DecimalFormat;

/**
 * Implements the abstract {@link PercentageBarNode} for a SWT UI.
 */
public final class SWTPercentageBarNode extends PercentageBarNode implements SWTRendererNode {
	/**
	 * The percent sign in the pattern makes DecimalFormat multiply by 100, e.g. 0.1234 becomes
	 * "12.34 %".
	 */
	private static final DecimalFormat format = new DecimalFormat("##0.00 %");

	private final static int WIDTH = 50;

	@Override
	public String asAccessibleString() {
		return format.format(this.getPercentage1());
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return 0;
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return 0;
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return 1;
	}

	@Override
	public int getWidth(VirtualGC gc) {
		// ICON and NARROW give 32, WIDEx2 gives 100, WIDEx3 gives 150, and every other hint gives
		// 50.
		switch (this.getDisplayFormatHint()) {
		case ICON:
			return 32;
		case NARROW:
			return 32;
		case WIDEx2:
			return 2 * WIDTH;
		case WIDEx3:
			return 3 * WIDTH;
		default:
			return WIDTH;
		}
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined,
			RendererContext ctx) {
		int height = ctx.getHeight();
		// With ICON the width equals the row height, so the bar is drawn as a square.
		int width = height;
		if (getDisplayFormatHint() != DisplayFormatHint.ICON) {
			width = this.getWidth(gc);
		}
		int usedWidth = Math.min(width, availableWidth);
		int offset = 1;
		// Slim hints leave a 3 px gap above and below instead of 1 px, e.g. row height 20 gives a
		// bar 14 high instead of 18.
		if (getDisplayFormatHint().isSlim()) {
			offset = 3;
		}
		// The first zero among percentages 2, 3 and 4 chooses the overload. When percentage 4 is
		// non-zero, all six values are passed.
		if (this.getPercentage2() == 0.0) {
			gc.drawPercentageBar(x, y + offset, usedWidth, height - 2 * offset, this.getPercentage1());
		} else if (this.getPercentage3() == 0.0) {
			gc.drawPercentageBar(x, y + offset, usedWidth, height - 2 * offset, this.getPercentage1(),
					this.getPercentage2());
		} else if (this.getPercentage4() == 0.0) {
			gc.drawPercentageBar(x, y + offset, usedWidth, height - 2 * offset, this.getPercentage1(),
					this.getPercentage2(), this.getPercentage3());
		} else {
			gc.drawPercentageBar(x, y + offset, usedWidth, height - 2 * offset, this.getPercentage1(),
					this.getPercentage2(), this.getPercentage3(), this.getPercentage4(), this.getPercentage5(),
					this.getPercentage6());
		}
		if (getDisplayFormatHint() == DisplayFormatHint.ICON) {
			// ICON reports its hinted width of 32, capped by the space available, even though it
			// drew only row-height pixels.
			usedWidth = Math.min(this.getWidth(gc), availableWidth);
		}
		return usedWidth;
	}
}

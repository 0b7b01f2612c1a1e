package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * The handler for a bar showing a value which is dragged by the user.
 * 
 * 
 */
public final class RangeLineTableValueBar {

	/**
	 * If drag of the value is enabled.
	 */
	private boolean enabled;

	/**
	 * The renderer to use.
	 */
	private Renderer renderer;

	/**
	 * The axes model to use.
	 */
	private RangeLineAxisModel axesModel;

	/**
	 * The position of value.
	 */
	private long valuePos;

	/**
	 * Constructor.
	 * 
	 * @param renderer
	 *            The renderer to use.
	 * @param axesModel
	 *            The axes model to use.
	 */
	public RangeLineTableValueBar(Renderer renderer, RangeLineAxisModel axesModel) {
		this.renderer = renderer;
		this.axesModel = axesModel;
	}

	/**
	 * Enable or disable dragging for the value.
	 * 
	 * @param enable
	 *            If should be enabled or disabled.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * If the drag is enabled.
	 * 
	 * @return If drag is enabled.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * If the value is in the given range.
	 * 
	 * @param min
	 *            The minimum coordinate of the range.
	 * @param max
	 *            The maximum coordinate of the range.
	 * @return If value is in range.
	 */
	public boolean isIn(int min, int max) {
		int pixelPos = this.getPixelPosition();
		// The range check is exclusive at both ends and always false while dragging is disabled.
		return this.enabled && (pixelPos > min) && (pixelPos < max);
	}

	/**
	 * If the value is hovered.
	 * 
	 * @param pos
	 *            The mouse pointer pixel.
	 * @return If the value is hovered by the given pixel.
	 */
	public boolean isHovered(int pos) {
		// A pointer within two pixels either side of the bar counts as hovering; a disabled bar is
		// never hovered.
		return (this.enabled && Math.abs(pos - this.getPixelPosition()) < 3);
	}

	/**
	 * Set the position of the value manually.
	 * 
	 * @param pos
	 *            The position given in pixel.
	 */
	public void setPosition(int pos) {
		// The axis converts pixels to an offset from its minimum, so the minimum is added back to
		// store an absolute value; the cast drops any fraction.
		this.valuePos = this.axesModel.getMin() + (long) this.axesModel.toValue(pos);
	}

	/**
	 * Set the position of the value manually.
	 * 
	 * @param value
	 *            The position given in value.
	 */
	public void setPosition(long value) {
		this.valuePos = value;
	}

	/**
	 * Get the pixel position of the value manually.
	 * 
	 * @return The position given in pixel.
	 */
	public int getPixelPosition() {
		// Stored values are absolute, so the axis minimum is subtracted before converting to
		// pixels.
		long v = this.valuePos - this.axesModel.getMin();
		return this.axesModel.toPixels(v);
	}

	/**
	 * If enabled this method will control the value and force it to be in range
	 * of the specified maximum.
	 * 
	 * @param width
	 *            The width to use to check at.
	 */
	public void checkPositionAndAdjust(int width) {
		if (this.enabled) {
			int pixelPos = this.getPixelPosition();
			// A bar past the width is pulled back to width - 1; a negative position moves to 0.
			if (pixelPos > width) {
				pixelPos = width - 1;
			} else {
				if (pixelPos < 0) {
					pixelPos = 0;
				}
			}
			// The value is only recomputed when clamping changed the pixel, so an in-range value
			// keeps its exact setting instead of a pixel-rounded one.
			if (pixelPos != this.getPixelPosition()) {
				this.valuePos = this.axesModel.getMin() + (long) this.axesModel.toValue(pixelPos);
			}
		}
	}

	/**
	 * Draw the line.
	 * 
	 * @param graphArea
	 *            The paint area to use.
	 */
	public void drawValueBar(Rectangle graphArea) {
		if (this.enabled) {
			this.renderer.setPaintArea(graphArea);
			// draw the marker line and remember pixel position
			int pixelPos = this.getPixelPosition();
			// The line stops above the bottom font row with a three-pixel gap, matching its
			// three-pixel start at the top.
			int height = this.renderer.getHeight() - this.renderer.getFontHeight() - 3;
			this.renderer.setForeground(new Color(200, 120, 120));
			this.renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			this.renderer.drawLine(pixelPos, 3, pixelPos, height);
			// Solid style is restored before the handles are drawn so they are not dotted.
			this.renderer.setLineStyle(Renderer.LineType.LINE_SOLID);

			// draw the movable bar at the bottom of the red marker
			this.renderer.setForeground(Color.DARK_GRAY);
			// Each handle is a small triangle of rows five, three and one pixel wide, narrowing
			// toward the middle of the line.
			this.renderer.drawLine(pixelPos - 2, height, pixelPos + 2, height);
			this.renderer.drawLine(pixelPos - 1, height - 1, pixelPos + 1, height - 1);
			this.renderer.drawPoint(pixelPos, height - 2);

			// draw the movable bar at the top of the red marker
			this.renderer.drawLine(pixelPos - 2, 3, pixelPos + 2, 3);
			this.renderer.drawLine(pixelPos - 1, 4, pixelPos + 1, 4);
			this.renderer.drawPoint(pixelPos, 5);

			// Clearing the paint area and restoring default colors keeps this bar's settings from
			// carrying into later drawing with the same renderer.
			this.renderer.setPaintArea(null);
			this.renderer.setDefaultColors();
		}
	}
}

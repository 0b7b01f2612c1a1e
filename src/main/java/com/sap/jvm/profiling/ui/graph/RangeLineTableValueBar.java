package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Class represents the value bar used in range-line table chart. The bar is
 * marker used for decoration too.
 */
public final class RangeLineTableValueBar {

	private boolean enabled;

	private Renderer renderer;

	private RangeLineAxisModel axesModel;

	/**
	 * The position is kept in axis value units, so the bar stays on its value when the axis scale
	 * changes. Pixels are recomputed on each request.
	 */
	private long valuePos;

	/**
	 * Creates new range line value bar.
	 * 
	 * @param renderer
	 *            - the renderer for the graph.
	 * @param axesModel
	 *            - the model holding information about the area. It is needed
	 *            for axes scale calculation.
	 */
	public RangeLineTableValueBar(Renderer renderer, RangeLineAxisModel axesModel) {
		this.renderer = renderer;
		this.axesModel = axesModel;
	}

	/**
	 * Sets the enable status of the decoration. If the decoration is not
	 * displayed it does not take any other actions.
	 * 
	 * @param enable
	 *            - the status of the decoration: true enable, false-disable.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Checks if the decoration object is enabled.
	 * 
	 * @return true if the decoration is enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Checks if the decoration object is enabled and located between two pixel
	 * points.
	 * 
	 * @param min
	 *            - the minimal pixel value the position should be placed on.
	 * @param max
	 *            - the maximal pixel value the position should be placed on.
	 * @return true if the decoration object is located between two pixel points
	 *         (exclusive borders).
	 */
	public boolean isIn(int min, int max) {
		int pixelPos = getPixelPosition();
		// Both pixel borders are exclusive.
		return enabled && ((pixelPos > min) && (pixelPos < max));
	}

	/**
	 * Checks if the pick area check is valid. The check is valid if the given
	 * pixel position is lying in window around the bar axis.
	 * 
	 * @param pos
	 *            - the pixel position calculated by mouse coordinates.
	 * @return true if the mouse position is lying in window around the bar on X
	 *         rows, false otherwise;
	 */
	public boolean isHovered(int pos) {
		// The pick window is ±2 pixels around the bar.
		return enabled && (Math.abs(pos - getPixelPosition()) < 3);
	}

	/**
	 * Sets the position of the value bar.
	 * 
	 * @param pos
	 *            - the position in pixels.
	 */
	public void setPosition(int pos) {
		// toValue converts a pixel offset into a value offset from the axis minimum. The result is
		// truncated to long.
		valuePos = axesModel.getMin() + (long) axesModel.toValue(pos);
	}

	/**
	 * Sets the position of the value bar.
	 * 
	 * @param value
	 *            - the position is set using values units.
	 */
	public void setPosition(long value) {
		valuePos = value;
	}

	/**
	 * Returns the pixels position of the value bar.
	 * 
	 * @return pixels position of the value bar.
	 */
	public int getPixelPosition() {
		// toPixels takes an offset from the axis minimum, not an absolute value.
		long v = valuePos - axesModel.getMin();
		return axesModel.toPixels(v);
	}

	/**
	 * Checks if the position of the value bar is lying in the allowed area. If
	 * the position is not allowed then the nearest position is used. It means
	 * that all values greater then the max axis value are adjusted to max axis
	 * value. The same is for values less then min axis value - they are adjusted
	 * to min value.
	 * 
	 * @param width
	 *            - the width of the allowed area.
	 */
	public void checkPositionAndAdjust(int width) {

		if (enabled) {
			int pixelPos = getPixelPosition();
			int newPos = pixelPos;

			// Positions beyond width move to width - 1, and negative positions move to 0.
			if (pixelPos > width)
				newPos = width - 1;
			else if (pixelPos < 0)
				newPos = 0;

			// The value is recomputed only when the bar was moved. An in-range value keeps its
			// exact units instead of being rounded through pixels.
			if (newPos != pixelPos) {
				pixelPos = newPos;
				valuePos = axesModel.getMin() + (long) axesModel.toValue(pixelPos);
			}
		}
	}

	/**
	 * Draws the value bar. If the value bar is not enabled it takes no action.
	 * 
	 * @param graphArea
	 *            - the area where the bar has to be drawn. If it is
	 *            <code>null</code> then the whole renderer area is used.
	 * @param withAxis
	 *            - the parameter defines if the axis captions should be used
	 *            while the bar will be drawn.
	 */
	public void drawValueBar(Rectangle graphArea, boolean withAxis) {

		if (enabled) {
			renderer.setPaintArea(graphArea);
			int pixelPos = getPixelPosition();
			// With axis captions, the line stops one font height plus 3 pixels above the bottom,
			// so it does not cover the caption row.
			int height = withAxis 
					? renderer.getHeight() - renderer.getFontHeight() - 3 
					: renderer.getHeight() - 2;

			renderer.setForeground(new Color(200, 120, 120));
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			// The dotted line spans from y=3 to height. The end markers are 5-pixel triangles
			// drawn at those two ends.
			renderer.drawLine(pixelPos, 3, pixelPos, height);
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);

			renderer.setForeground(Color.DARK_GRAY);
			
			// draw 'lower' triangle
			renderer.drawLine(pixelPos - 2, height, pixelPos + 2, height);
			renderer.drawLine(pixelPos - 1, height - 1, pixelPos + 1, height - 1);
			renderer.drawPoint(pixelPos, height - 2);
			
			// draw 'upper' triangle
			renderer.drawLine(pixelPos - 2, 3, pixelPos + 2, 3);
			renderer.drawLine(pixelPos - 1, 4, pixelPos + 1, 4);
			renderer.drawPoint(pixelPos, 5);
	
			// The clip and colors are reset so later drawing is unaffected.
			renderer.setPaintArea(null);
			renderer.setDefaultColors();
		}
	}
}

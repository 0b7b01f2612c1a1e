package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Class represents the range-selection for {@link RangeLineTableChart}. It
 * holds the range-min and range-max values of the selection.
 */
public class RangeLineTableRangeSelector {

	private Renderer renderer;

	private RangeLineAxisModel axisModel;

	private boolean enabled;

	private double min;

	private double max;

	private int startPos;

	/**
	 * A value of -1 means no fixed raster period. adaptSelectionToRaster only uses the period when
	 * it is above zero.
	 */
	private double raster = -1;

	/**
	 * A null list means no anchor raster. The two enableRasterSelection overloads clear each
	 * other's setting, so at most one raster kind is active.
	 */
	private RasterAnchorsList selectionAnchors = null;

	/**
	 * Creates new range-line table range selector.
	 * 
	 * @param renderer
	 *            - the graphics renderer.
	 * @param axisModel
	 *            - the model of the axis.
	 */
	public RangeLineTableRangeSelector(Renderer renderer, RangeLineAxisModel axisModel) {
		this.renderer = renderer;
		this.axisModel = axisModel;
	}

	/**
	 * Activates the raster for range-selection.
	 * 
	 * @param rasterPeriod
	 *            - the raster period. The value should be a positive value.
	 */
	public void enableRasterSelection(double rasterPeriod) {
		if (rasterPeriod <= 0)
			throw new IllegalArgumentException("The selection raster could not be a negative value.");
		// The anchor list is dropped so only the fixed period stays active.
		selectionAnchors = null;
		this.raster = rasterPeriod;
	}

	/**
	 * Activates the raster for range-selection.
	 * 
	 * @param anchors
	 *            - the anchors list.
	 */
	public void enableRasterSelection(RasterAnchorsList anchors) {
		// The fixed period is cleared first, because adaptSelectionToRaster checks it before the
		// anchors. A null list leaves both raster kinds off.
		disableRasterSelection();
		if (anchors != null)
			this.selectionAnchors = anchors;
	}

	/**
	 * Deactivates the raster for range-selection.
	 */
	public void disableRasterSelection() {
		this.raster = -1;
		this.selectionAnchors = null;
	}

	/**
	 * Checks if the range-selection is enabled.
	 * 
	 * @return true is the range-selection is enabled. False otherwise.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Checks if the range is selected.
	 * 
	 * @return true is the range-selection is selected. False otherwise.
	 */
	public boolean isSelected() {
		// An empty selection is kept as min == max, so a selection exists only while min is
		// strictly below max.
		return enabled && (min < max);
	}

	/**
	 * Enables the range-selection.
	 * 
	 * @param enable
	 *            - true is the range-selection should be enabled, false
	 *            otherwise.
	 */
	public void enable(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Resets the current range-selection. The method does not remove the border
	 * positions. It just resets the range-selection.
	 * 
	 * @return true if the range was selected, false otherwise.
	 */
	public boolean resetSelection() {
		if (isSelected()) {
			// min is collapsed onto max, which makes isSelected false but keeps the border value.
			min = max;
			return true;
		}
		return false;
	}

	/**
	 * Sets the range-selection.
	 * 
	 * @param minValue
	 *            - the minimal value of the range-selection. The value has to
	 *            be as least or less then <code>maxVale</code>.
	 * @param maxVale
	 *            - the maximal value of the range-selection. The value has to
	 *            be at greater or equal to <code>minValue</code>.
	 * @return true if the range was changed (selected), false otherwise.
	 * 
	 * @throws {@link IllegalArgumentException}
	 *             if the <code>minSelection</code>> <code>maxSelection</code>.
	 */
	public boolean select(long minValue, long maxVale) {

		if (enabled) {
			// This is checked only while enabled. min == max is accepted and gives an empty
			// selection.
			if (minValue > maxVale)
				throw new IllegalArgumentException("The min selection border cannot be greater then the max border.");

			this.min = minValue;
			this.max = maxVale;
			return true;
		}

		return false;
	}

	/**
	 * Starts the selection of the range.
	 * 
	 * @param pos
	 *            - the position (in pixels) from were the range-selection
	 *            starts.
	 */
	public void startSelection(int pos) {
		startPos = pos;
		// With an existing selection only min moves and max is kept. Otherwise both borders
		// collapse onto the clicked value, which is the axis minimum plus the pixel offset.
		if (isSelected())
			min = axisModel.getMin() + axisModel.toValue(startPos);
		else
			max = min = (axisModel.getMin() + axisModel.toValue(startPos));
	}

	/**
	 * Sets the min position as start position of the selection.
	 */
	public void setMinAsStart() {
		// Dragging after this keeps min fixed, so select(int) moves the max border.
		startPos = axisModel.getPixelPosition(min);
	}

	/**
	 * Sets the max position as start position of the selection.
	 */
	public void setMaxAsStart() {
		// Dragging after this keeps max fixed, so select(int) moves the min border.
		startPos = axisModel.getPixelPosition(max);
	}

	/**
	 * Selects the area. In order to load from the range and set all necessary
	 * we need two points. The first point has to be passed by
	 * {@link #startSelection(int)} method.
	 * 
	 * @param selectedPos
	 *            - the relative position to the start position.
	 * @return true if the range was changed (selected), false otherwise.
	 */
	public boolean select(int selectedPos) {

		// Moves of 5 pixels or less from startPos are ignored and return false.
		if (enabled && (Math.abs(selectedPos - startPos) > 5)) {
			int posMin, posMax;

			posMax = selectedPos;
			// The dragged position is clamped: values below 2 become 2, and values beyond the
			// renderer width become width - 1. startPos itself is not clamped.
			if (posMax < 2)
				posMax = 2;
			else if (posMax > renderer.getWidth()) {
				posMax = renderer.getWidth() - 1;
			}

			// The start and drag positions are swapped when dragging left, so min always stays at
			// or below max.
			if (posMax < startPos) {
				posMin = posMax;
				posMax = startPos;

				min = axisModel.getMin() + axisModel.toValue(posMin);
				max = axisModel.getMin() + axisModel.toValue(posMax);
			} else {
				posMin = startPos;
				min = axisModel.getMin() + axisModel.toValue(posMin);
				max = axisModel.getMin() + axisModel.toValue(posMax);
			}
			return true;
		}

		return false;
	}

	/**
	 * Checks if the given position is lying in the selection area
	 * 
	 * @param pos
	 *            - the position to check. X values are in pixels.
	 * @return true if the position is lying in the selection area, false
	 *         otherwise . 
	 */
	public boolean isHovered(int pos) {
		if (isSelected()) {
			int posMin = axisModel.getPixelPosition(min);
			int posMax = axisModel.getPixelPosition(max);
			// Both borders are excluded, so a border pixel counts as a border hover and not as an
			// area hover.
			return (pos > posMin) && (pos < posMax);
		}

		return false;
	}

	/**
	 * Checks is the position is close to the min border.The method operates
	 * with absolute values. It means that the check is just if one position is
	 * lying in the window around another position. The size of the window
	 * should be taken inside of hte method.
	 * 
	 * @param pos
	 *            - the position of the mouse.
	 * @return true if the position is close to the min  border
	 */
	public boolean isMinBorderHovered(int pos) {
		if (isSelected()) {
			int posMin = axisModel.getPixelPosition(min);
			// The pick window is ±2 pixels around the border.
			return (Math.abs(pos - posMin) < 3);
		}

		return false;
	}

	/**
	 * Checks is the position is close to the max border.The method operates
	 * with absolute values. It means that the check is just if one position is
	 * lying in the window around another position. The size of the window
	 * should be taken inside of hte method.
	 * 
	 * @param pos
	 *            - the position of the mouse.
	 * @return true if the position is close to the max border
	 */
	public boolean isMaxBorderHovered(int pos) {
		if (isSelected()) {
			int posMax = axisModel.getPixelPosition(max);
			return (Math.abs(pos - posMax) < 3);
		}

		return false;
	}

	/**
	 * Draws the selection on the graph.
	 * 
	 * @param graph
	 *            - the graph.
	 *@param topOffset the size of area from top side, which should not be affected (legend e.g.). 
	 * @return True if the selection was drawn, false otherwise.
	 */
	boolean drawSelection(Rectangle graph, int topOffset) {

		if (enabled && isSelected()) {
			int minPixel = axisModel.getPixelPosition(min);
			int maxPixel = axisModel.getPixelPosition(max);

			renderer.setPaintArea(graph);
			renderer.setFillColor(Color.GRAY);
			renderer.setAlpha(15);
			renderer.fillRectangle(minPixel, graph.height - topOffset, maxPixel - minPixel, graph.height - topOffset);

			// Alpha is restored to opaque so the border lines and later drawing are not
			// translucent.
			renderer.setAlpha(255);
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			renderer.setForeground(Color.GRAY);
			renderer.drawLine(minPixel, graph.height - topOffset, minPixel, 0);
			renderer.drawLine(maxPixel, graph.height - topOffset, maxPixel, 0);
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			renderer.setDefaultColors();

			// The clip is cleared so drawing after the selection is not limited to the graph area.
			renderer.setPaintArea(null);

			return true;
		}

		return false;
	}

	/**
	 * Sets selected borders to raster positions. The method decreases the min
	 * border and increases the max border. This is a very simple implementation
	 * and it cannot be used for arbitrary raster anchors like logarithmic
	 * raster e.g.
	 * 
	 * @return true if the adjusting was performed. False otherwise.
	 */
	public boolean adaptSelectionToRaster() {
		if (raster > 0) {
			// The range widens outward to raster multiples. For example, with raster 10, min 23
			// becomes 20 and max 47 becomes 50. Exact multiples stay unchanged.
			min = (min % raster == 0) ? min : min - (min % raster);
			max = (max % raster == 0) ? max : max + raster - (max % raster);

			return true;
		} else if (selectionAnchors != null) {

			// min snaps to the anchor at or below it and max to the anchor at or above it. Both
			// are clamped to the list ends.
			min = selectionAnchors.getValueAt(find(selectionAnchors, min, true));
			max = selectionAnchors.getValueAt(find(selectionAnchors, max, false));

			return true;
		}

		return false;
	}

	/**
	 * Finds the index of the lower or upper anchor position depending on the
	 * location of the given value.
	 * 
	 * @param list
	 *            - the anchors list.
	 * @param val
	 *            - the value.
	 * @param nextLow
	 *            - the parameter defines if next anchor is identified by lower
	 *            or upper index bounds.
	 * @return the next anchor or the current anchor position for the given
	 *         value.
	 */
	private long find(RasterAnchorsList list, double val, boolean nextLow) {
		// just a simple binary search
		long low = 0;
		// Binary search needs anchor values in ascending order.
		long high = list.getLength() - 1;

		double midVal, cmp;
		long mid;
		while (low <= high) {
			mid = (low + high) >> 1;
			midVal = list.getValueAt(mid);

			cmp = midVal - val;
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}

		// After a miss, high is the index just below val and low is the index just above it. For
		// anchors 0,10,20 and val 15, high=1 (10) and low=2 (20). For val -5, high=-1, which is
		// clamped to 0.
		long ret = nextLow ? high : low;
		if (ret < 0) {
			return 0;
		} else if (ret > (list.getLength() - 1)) {
			return (list.getLength() - 1);
		} else {
			return ret;
		}
	}

	/**
	 * Returns the min value of the selected range.
	 * 
	 * @return min - - the min value of the selected range.
	 */
	public long getMin() {
		// The fraction is truncated toward zero.
		return (long) min;
	}

	/**
	 * Returns the max value of the selected range.
	 * 
	 * @return maxSelection - the max value of the selected range.
	 */
	public long getMax() {
		return (long) max;
	}
}

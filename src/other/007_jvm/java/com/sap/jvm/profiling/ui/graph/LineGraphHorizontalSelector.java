package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A horizontal interval selector of the graph instrument.
 * 
 */
public final class LineGraphHorizontalSelector {
	private boolean enabled;
	private Rectangle graphArea;
	private XYGraphAxesModel axesModel;
	private LineGraphContainer container;
	private int startPos;
	private double min, max;

	/**
	 * A value of -1 means no fixed span; only values above zero enable span rounding.
	 */
	private double raster = -1;
	private RasterAnchorsList selectionAnchors = null;

	/**
	 * Horizontal selection invalid ranges.
	 */
	private List<InvalidSelectionRange> invalidRanges = new ArrayList<InvalidSelectionRange>();
	/**
	 * The list of last painted invalid ranges.
	 */
	private List<InvalidSelectionRange> lastDrawnRanges;

	/**
	 * Constructs a horizontal selector.
	 * 
	 * @param graphArea
	 *            the paint area
	 * @param axesModel
	 *            the model
	 * @param container
	 *            the parent container
	 */
	public LineGraphHorizontalSelector(Rectangle graphArea,
			XYGraphAxesModel axesModel, LineGraphContainer container) {
		this.graphArea = graphArea;
		this.axesModel = axesModel;
		this.container = container;
	}

	/**
	 * Enables or disables selection.
	 * 
	 * @param enable
	 *            <code>true</code> if the selection could be made,
	 *            <code>false</code> otherwise
	 */
	public void enable(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Sets selection raster. No free selection allowed. Will drop all other raster selection
	 * ranges. Selection will aligned on raster ranges. Dropping the selection ranges will switch
	 * back to free selection.
	 * 
	 * @param span
	 *            the horizontal axis range, must be positive
	 * @throws IllegalArgumentException
	 *             for a span value that is not positive
	 */
	public void enableRasterSelection(double span) {
		if (span <= 0d) {
			throw new IllegalArgumentException(
					"The selection raster could not be a negative value.");
		}
		// Only one raster mode is active at a time; setting a span drops any anchors list.
		selectionAnchors = null;
		raster = span;
	}

	/**
	 * Sets raster selection. No free selection allowed. Will drop the previeus set anchors list.
	 * Selection will be aligned on entry start: <code> ret[i] < sel < ret[i+1] => sel = ret[i] </code>
	 * , where sel is the result of the selection correction.
	 * 
	 * @param anchors
	 *            the list of selectable anchors.
	 */
	public void enableRasterSelection(RasterAnchorsList anchors) {
		// A null anchors list leaves free selection in effect.
		disableRasterSelection();
		if (anchors != null) {
			this.selectionAnchors = anchors;
		}
	}

	/**
	 * Switchs back to free selection.
	 */
	public void disableRasterSelection() {
		raster = -1;
		selectionAnchors = null;
	}

	/**
	 * Returns whether selection is enabled.
	 * 
	 * @return <code>true</code> if the selection could be made,
	 *         <code>false</code> otherwise
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Checks if a selection was made and it is valid.
	 * 
	 * @return <code>true</code> if a valid selection exists,
	 *         <code>false</code> otherwise.
	 */
	public boolean isSelected() {
		// An interval of zero width counts as no selection.
		return enabled && min != max;
	}

	/**
	 * Resets a selection.
	 * 
	 * @return <code>true</code> if a valid selection exists,
	 *         <code>false</code> otherwise.
	 */
	public boolean resetSelection() {
		if (isSelected()) {
			// Equal bounds make isSelected return false until a new selection is made.
			min = max = 0;
			return true;
		}
		return false;
	}

	/**
	 * Checks if the pointer is over a previous selected area.
	 * 
	 * @param pos
	 *            the pointer position
	 * @return <code>true</code> if the point is hovered over a selected area
	 */
	public boolean isHovered(int pos) {
		if (isSelected()) {
			int posMin = axesModel.getXPosition(graphArea.width, min);
			int posMax = axesModel.getXPosition(graphArea.width, max);
			// Strictly inside the borders; pointer positions on a border are reported by
			// isBorderHovered instead.
			return (pos > posMin) && (pos < posMax);
		}
		return false;
	}

	/**
	 * Checks if the pointer is over a previous drawn selection border.
	 * 
	 * @param pos
	 *            the pointer position
	 * @return <code>true</code> if the point is hovered over a selection border
	 */
	public boolean isBorderHovered(int pos) {
		if (isSelected()) {
			int posMin = axesModel.getXPosition(graphArea.width, min);
			int posMax = axesModel.getXPosition(graphArea.width, max);
			// A border counts as hovered within 2 pixels on either side.
			return (Math.abs(pos - posMin) < 3) || (Math.abs(pos - posMax) < 3);
		}
		return false;
	}

	/**
	 * Checks if the pointer is over a previous drawn selection low border.
	 * 
	 * @param pos
	 *            the pointer position
	 * @return <code>true</code> if the point is hovered over the low border
	 */
	public boolean isMinBorderHovered(int pos) {
		if (isSelected()) {
			int posMin = axesModel.getXPosition(graphArea.width, min);
			return (Math.abs(pos - posMin) < 3);
		}
		return false;
	}

	/**
	 * Checks if the pointer is over a previous drawn selection high border.
	 * 
	 * @param pos
	 *            the pointer position
	 * @return <code>true</code> if the point is hovered over the high border
	 */
	public boolean isMaxBorderHovered(int pos) {
		if (isSelected()) {
			int posMax = axesModel.getXPosition(graphArea.width, max);
			return (Math.abs(pos - posMax) < 3);
		}
		return false;
	}

	/**
	 * Returns the minimum of the selection interval. The method assumes that a
	 * selection actually exists over the selection graphics object.
	 * 
	 * @return the minimum value
	 */
	public double getMin() {
		return min;
	}

	/**
	 * Returns the maximum of the selection interval. The method assumes that a
	 * selection actually exists over the selection graphics object.
	 * 
	 * @return the maximum value
	 */
	public double getMax() {
		return max;
	}

	/**
	 * Return invalid selection ranges in the selection.
	 * 
	 * @return the list of selection invalid ranges or <code>null</code> if the
	 *         selection contains no invalid range.
	 */
	public List<InvalidSelectionRange> getSelectedInvalidRanges() {
		return findInvalidRanges(min, max);
	}

	/**
	 * Zooms the x axis in on the current selection and resets the selection.
	 * 
	 * @return <code>true</code> if zoom was made,
	 *         <code>false</code> otherwise.
	 */
	public boolean zoom() {
		if (isSelected()) {
			axesModel.markUndo();
			axesModel.adjustXAxis(graphArea.width, min, max);
			resetSelection();
			return true;
		}
		return false;
	}

	/**
	 * Marks a valid selection from values.
	 * 
	 * @param from
	 *            the selection lower bound
	 * @param to
	 *            the selection high bound
	 * 
	 * @return <code>true</code> if the selection is set,
	 *         <code>false</code> otherwise
	 */
	public boolean select(double from, double to) {
		if (enabled) {
			min = from;
			max = to;
			return true;
		}
		return false;
	}

	/**
	 * Start a new selection or adjust existing one.
	 * 
	 * @param startPos
	 *            the x axe coordinate.
	 */
	public void startSelection(int startPos) {
		this.startPos = startPos;
		// With an existing selection, only min moves to the new start. Otherwise both ends
		// collapse onto one point, which isSelected reports as no selection.
		if (isSelected()) {
			this.min = axesModel.getXValue(graphArea.width, this.startPos);
		} else {
			this.max = min = axesModel.getXValue(graphArea.width, this.startPos);
		}
	}

	/**
	 * Sets the min border of existing selection as start position.
	 */
	public void setMinAsStart() {
		// Anchors the drag at the min border, so a following drag moves the max end.
		startPos = axesModel.getXPosition(graphArea.width, min);
	}

	/**
	 * Sets the max border of existing selection as start position.
	 */
	public void setMaxAsStart() {
		// Anchors the drag at the max border, so a following drag moves the min end.
		startPos = axesModel.getXPosition(graphArea.width, max);
	}

	/**
	 * Makes a selection from most current node drawn on surface coordinates. .
	 * 
	 * @param selectedPos
	 *            the pointer position
	 * 
	 * @return <code>true</code> if selection is painted,
	 *         <code>false</code> otherwise
	 */
	public boolean select(int selectedPos) {
		// Movements of 2 pixels or less from the start are not treated as a drag.
		if (enabled && Math.abs(selectedPos - startPos) > 2) {
			int posMax = selectedPos;
			// Clamps the pointer to the graph area before converting it to a value.
			if (posMax < 2) {
				posMax = 2;
			} else if (posMax > graphArea.width) {
				posMax = graphArea.width - 1;
			}
			// Dragging left of the start swaps the ends, so min stays below max. Dragging right
			// puts min back at the start and moves max.
			if (posMax < startPos) {
				int posMin = posMax;
				posMax = startPos;
				min = axesModel.getXValue(graphArea.width, posMin);
				max = axesModel.getXValue(graphArea.width, posMax);
			} else {
				int posMin = startPos;
				min = axesModel.getXValue(graphArea.width, posMin);
				max = axesModel.getXValue(graphArea.width, posMax);
			}
			return true;
		}
		return false;
	}

	/**
	 * Correct selection boundary values on graph axe values.
	 * 
	 * @return <code>true</code> if correction done,
	 *         <code>false</code> otherwise
	 */
	public boolean adaptSelectionToRaster() {
		// A positive span takes precedence; anchors are only consulted when no span is set.
		if (raster > 0) {
			// Rounds min down and max up to whole raster steps, so the selection only grows.
			// Example: raster 10 turns [23, 47] into [20, 50].
			min = min % raster == 0 ? min : min - min % raster;
			max = max % raster == 0 ? max : (max + raster) - max % raster;
			return true;
		} else if (selectionAnchors != null) {
			min = selectionAnchors.getValueAt(find(selectionAnchors, min,
					true));
			max = selectionAnchors.getValueAt(find(selectionAnchors, max, false));
			return true;
		}
		return false;
	}

	/**
	 * Find nearest values in the the collection.
	 * 
	 * @param list
	 *            collection
	 * 
	 * @param val
	 *            the value to set.
	 * @param nextLow
	 *            should high or low range taken.
	 * @return the rounded data.
	 */
	private long find(RasterAnchorsList list, double val, boolean nextLow) {
		long low = 0;
		long high = list.getLength() - 1;

		while (low <= high) {
			long mid = (low + high) >> 1;
			double midVal = list.getValueAt(mid);

			double cmp = midVal - val;
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				return mid; // key found
			}
		}

		// With no exact match, high is the last anchor below val and low is the first above it.
		// nextLow picks the lower one (for min) or the upper one (for max). A val outside all
		// anchors is clamped to the first or last index.
		long result = nextLow ? high : low;
		if (result < 0) {
			return 0;
		}
		if (result > (list.getLength() - 1)) {
			return (list.getLength() - 1);
		}
		return result;
	}

	/**
	 * Draws a selection.
	 * 
	 * @param renderer
	 *            the plugin graphics object
	 * @param valueBarAvailable
	 *            <code>true</code> if the value bar is painted
	 *            at the same time, <code>false</code> otherwise.
	 * @return <code>true</code> if selection is painted,
	 *         <code>false</code> otherwise
	 */
	public boolean drawSelection(Renderer renderer, boolean valueBarAvailable) {
		if (isSelected()) {
			int posMin = axesModel.getXPosition(renderer.getWidth(), min);
			int posMax = axesModel.getXPosition(renderer.getWidth(), max);
			int width = posMax - posMin;

			if (valueBarAvailable) {
				int yCaption = renderer.getHeight() + getCaptionHeight(renderer);

				renderer.setDefaultColors();
				renderer.setAlpha(200);
				renderer.fillRectangle(posMin, yCaption, width, getCaptionHeight(renderer));
				renderer.setAlpha(255);

				renderer.drawLine(posMin, yCaption - 4, posMin, yCaption - getCaptionHeight(renderer) + 4);
				renderer.drawLine(posMin + width, yCaption - 4, posMin + width,
						yCaption - getCaptionHeight(renderer) + 4);

				renderer.drawLine(posMin, yCaption - getCaptionHeight(renderer) / 2,
						posMin + width, yCaption - getCaptionHeight(renderer) / 2);

				String caption = container.provideHorizontalSelectionText(min, max);

				int str_height = renderer.getFontHeight() + 4;
				int str_width = renderer.getStringWidth(caption) + 10;

				// The caption is drawn only when the selection is wider than the caption text plus
				// 10 pixels of padding.
				if (width > str_width) {
					int pMin = posMin;
					int pMax = posMax;
					// Clips the selection to the visible width for caption placement only; the
					// band itself uses the unclipped positions.
					if (pMin < 0) {
						pMin = 0;
					}
					if (pMax > renderer.getWidth()) {
						pMax = renderer.getWidth();
					}
					int w = pMax - pMin;

					int offset = pMin + 2;
					// The caption is centered in the visible part when it fits. Otherwise it is
					// right-aligned 2 pixels inside the right border if that border is visible,
					// else placed 2 pixels after the left edge.
					if (w > str_width) {
						offset = pMin + w / 2 - str_width / 2;
					} else if (pMax < renderer.getWidth()) {
						offset = pMax - str_width - 2;
					}
					renderer.fillRectangle(offset, yCaption, str_width, str_height);

					renderer.drawString(caption, offset + 5, yCaption - 2);
				}
			}
			renderer.setAlpha(100);
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillRectangle(posMin, renderer.getHeight(), width, renderer.getHeight());
			renderer.setAlpha(255);

			// Drawn after the gray band so the invalid-range fill lies on top of it.
			lastDrawnRanges = drawInvalidRanges(renderer);

			renderer.setForeground(Color.GRAY);
			renderer.setLineWidth(1);
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			renderer.drawLine(posMin, renderer.getHeight(), posMin, 0);
			renderer.drawLine(posMax, renderer.getHeight(), posMax, 0);
			renderer.setDefaultColors();

			if (valueBarAvailable) {
				renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
				renderer.drawLine(posMin, renderer.getHeight(), posMin, renderer.getHeight() - 10);
				renderer.drawLine(posMax, renderer.getHeight(), posMax, renderer.getHeight() - 10);
			} else {
				renderer.drawLine(posMin, renderer.getHeight() - 1, posMax, renderer.getHeight() - 1);
				renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
				int w = posMax - posMin;
				// The solid end marks are at most 10 pixels long, and shorter for narrow
				// selections, so they do not cross each other.
				w = w > 10 ? 10 : w;
				renderer.drawLine(posMin, renderer.getHeight() - 1, posMin + w, renderer.getHeight() - 1);
				renderer.drawLine(posMin, renderer.getHeight() - 1, posMin, renderer.getHeight() - 8);

				renderer.drawLine(posMax, renderer.getHeight() - 1, posMax - w, renderer.getHeight() - 1);
				renderer.drawLine(posMax, renderer.getHeight() - 1, posMax, renderer.getHeight() - 8);
			}
			renderer.drawLine(posMin, 0, posMin, 10);
			renderer.drawLine(posMax, 0, posMax, 10);
			return true;
		}
		// Keeps getLastDrawnInvalidRanges in step with what is on screen when nothing is painted.
		lastDrawnRanges = null;
		return false;
	}

	/**
	 * Returns the list of invalid ranges painted over last painted selection or
	 * <code>null</code> if no invalid range were painted over the last
	 * selection.
	 * 
	 * @return the list of invalid ranges painted over last painted selection or
	 *         <code>null</code> if no invalid range were painted.
	 */
	public List<InvalidSelectionRange> getLastDrawnInvalidRanges() {
		return lastDrawnRanges;
	}

	/**
	 * Draws invalid selection ranges.
	 * 
	 * @param renderer
	 *            the plugin graphics object
	 * @return list of drown invalid selection ranges or <code>null</code> if
	 *         nothing was painted
	 */
	private List<InvalidSelectionRange> drawInvalidRanges(Renderer renderer) {
		List<InvalidSelectionRange> ranges = findInvalidRanges(min, max);

		if (ranges != null) {
			renderer.setForeground(Color.RED);
			renderer.setFillColor(Color.LIGHT_RED);
			Rectangle paint = renderer.getPainArea();
			Rectangle range = paint.clone();
			for (InvalidSelectionRange r : ranges) {
				int rangeMinPos = axesModel.getXPosition(paint.width, r.min);
				rangeMinPos = rangeMinPos < 0 ? 0 : rangeMinPos;
				int rangeWidth = axesModel.getXPosition(paint.width, r.max) - rangeMinPos;

				// A zero-width range at the left edge is dropped; anywhere else it is widened to 1
				// pixel so it still shows.
				if (rangeWidth == 0) {
					if (rangeMinPos == 0) {
						continue;
					} else {
						rangeWidth = 1;
					}
				}

				range.update(paint.x + rangeMinPos, (paint.height + paint.y) - paint.height, rangeWidth, paint.height);
				// From here on, coordinates are relative to the range area. The original area is
				// restored after the loop.
				renderer.setPaintArea(range);
				
				if (rangeWidth > 2) {
					renderer.setAlpha(100);
					renderer.setForeground(Color.RED);
					renderer.setFillColor(Color.LIGHT_RED);
					renderer.fillRectangle(0, renderer.getHeight(), renderer.getWidth(), renderer.getHeight());
					renderer.drawRectangle(0, renderer.getHeight() - 1, renderer.getWidth() - 1, renderer.getHeight() - 2);

					// Hatch lines are drawn 10 pixels apart along the diagonal. count is
					// max(height, width) / 5, which spans about twice the longer side. Example: 40
					// x 100 gives 20 lines, reaching offset 190, beyond the 140 needed to cover
					// the box.
					int count = range.height > range.width ? range.height : range.width;
					count /= 5;
					for (int i = 0; i < count; i++) {
						renderer.drawLine(i * 10, 0, 0, i * 10);
					}
					if (r.getDescription() != null) {
						renderer.setFillColor(Color.RED);
						List<String> lines = new ArrayList<String>();
						String text = r.getDescription();
						int offset = 0;
						int txtWidth = 0;
						int txtHight = 0;
						// Splits the description at line breaks. The text is measured for the
						// widest line and the summed font height, and drawn only if it fits inside
						// the range width.
						while ((offset = text.indexOf('\n')) > 0) {
							String line = text.substring(0, offset).trim();
							int lineWidth = renderer.getStringWidth(line);
							txtWidth = lineWidth > txtWidth ? lineWidth : txtWidth;
							txtHight += renderer.getFontHeight();
							lines.add(line);
							text = text.substring(offset).trim();
						}
						lines.add(text);
						int lineWidth = renderer.getStringWidth(text);
						txtWidth = lineWidth > txtWidth ? lineWidth : txtWidth;
						txtHight += renderer.getFontHeight();

						if (txtWidth < renderer.getWidth()) {
							int x = renderer.getWidth() / 2 - txtWidth / 2;
							int y = renderer.getHeight() / 2 + txtHight / 2;

							renderer.setAlpha(120);
							renderer.setForeground(Color.RED);
							renderer.fillRectangle(x - 2, y - 1, txtWidth + 4, txtHight);
							renderer.setAlpha(255);
							renderer.drawRectangle(x - 2, y - 1, txtWidth + 4, txtHight);
							renderer.setForeground(Color.WHITE);

							// The first line is drawn at y and each following line one font height
							// lower.
							for (String l : lines) {
								renderer.drawString(l, x, y);
								y -= renderer.getFontHeight();
							}
						}
					}
				} else {
					if (renderer.getWidth() == 1) {
						renderer.drawLine(0, 0, 0, renderer.getHeight());
					} else {
						renderer.drawRectangle(0, renderer.getHeight() - 1,
								renderer.getWidth() - 1, renderer.getHeight() - 2);
					}
				}
			}
			renderer.setPaintArea(paint);
			renderer.setAlpha(255);
		}
		return ranges;
	}

	/**
	 * Check all invalid ranges overlaping with selection bounds.
	 * 
	 * @param selMin
	 *            the selection low bound
	 * @param selMax
	 *            the selection high bound
	 * @return the list of overlaping ranges or <code>null</code>
	 *         if no overlaping find
	 */
	private List<InvalidSelectionRange> findInvalidRanges(double selMin, double selMax) {
		if (invalidRanges.isEmpty()) {
			return null;
		}

		List<InvalidSelectionRange> ranges = new ArrayList<InvalidSelectionRange>();
		// Walks the ranges in start order and clips each one to the selection. Example: with
		// selection [10, 20], a range [5, 25] becomes [10, 20] and ends the scan, [5, 12] becomes
		// [10, 12], and [15, 30] becomes [15, 20]. A range whose max equals selMin is skipped.
		for (InvalidSelectionRange range : invalidRanges) {
			if (range.max < selMin) {
				continue;
			} else if (range.min < selMin) {
				if (range.max >= selMax) {
					ranges.add(new InvalidSelectionRange(selMin, selMax, range.getDescription()));
					break;
				} else if (range.max > selMin) {
					ranges.add(new InvalidSelectionRange(selMin, range.max, range.getDescription()));
				}
			} else if(range.min < selMax){
				if (range.max <= selMax) {
					ranges.add(range);
				} else {
					ranges.add(new InvalidSelectionRange(range.min, selMax, range.getDescription()));
				}
			} else {
				// The first range starting at or beyond selMax means all later ones do too, since
				// the list is sorted.
				break;
			}
		}
		// Returns null rather than an empty list, as getSelectedInvalidRanges and drawSelection
		// callers expect.
		return ranges.isEmpty() ? null : ranges;
	}

	/**
	 * Returns the selector caption height.
	 * 
	 * @param renderer the plugin graphics object
	 * @return the caption height in pixels
	 *         or <code>0</code> if not enabled
	 */
	public int getCaptionHeight(Renderer renderer) {
		// Zero when disabled, so callers reserve no caption space.
		return enabled ? renderer.getFontHeight() + 4 : 0;
	}

	/**
	 * Adds an invalid range. Overlapping is not allowed.
	 * 
	 * @param range the invalid range
	 * @throws IllegalArgumentException if overlapping happens
	 */
	public void addInvalidSelectionRange(final InvalidSelectionRange range) {
		// A range equal to one already installed is ignored instead of being reported as an
		// overlap.
		if (invalidRanges.indexOf(range) > -1) {
			return;
		}

		for (InvalidSelectionRange r : invalidRanges) {
			// Ranges are treated as half-open, so [0, 5] and [5, 10] may both be added.
			if (range.max <= r.min || range.min >= r.max) {
				continue;
			}
			throw new IllegalArgumentException("Range overlapping!!!");
		}

		invalidRanges.add(range);
		// Keeps the list ordered by start value, which findInvalidRanges relies on to stop
		// scanning early.
		Collections.sort(invalidRanges, new Comparator<InvalidSelectionRange>() {

			@Override
			public int compare(InvalidSelectionRange o1, InvalidSelectionRange o2) {
				return Double.compare(o1.min, o2.min);
			}
			
		});
	}

	/**
	 * Removes an invalid range.
	 * 
	 * @param range an installed before invalid range.
	 */
	public void removeInvalidSelectionRange(final InvalidSelectionRange range) {
		invalidRanges.remove(range);
	}

	/**
	 * Clears all previously installed invalid ranges. 
	 */
	public void removeAllInvalidRanges() {
		invalidRanges.clear();
	}
	
	/**
	 * Returns accessible selected values.
	 * 
	 * @param xAxis x axis or <code>null</code> if only internal are required
	 * @return the selected values string.
	 */
	public String getAccessibleValueState(LineGraphAxis xAxis) {
		StringBuilder result = new StringBuilder("horizontal selection ");
		if (xAxis != null) {
			result.append(", from ");
			result.append(xAxis.getAccessibeValueText(min));
			result.append(", to, ");
			result.append(xAxis.getAccessibeValueText(max));
		} else {
			result.append(", from ");
			result.append(min);
			result.append(", to, ");
			result.append(max);
		}
		return result.toString();
	}
}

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
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the means for the "horizontal selection" feature within a line graph.
 *
 */
public final class LineGraphHorizontalSelector {

	private boolean enabled;
	private Rectangle graphArea;
	private XYGraphAxesModel axesModel;

	private LineGraphContainer container;

	private int startPos;
	private double min, max;
	private double raster = -1;
	private RasterAnchorsList selectionAnchors = null;
	private List<InvalidSelectionRange> invalidRanges = new ArrayList<InvalidSelectionRange>();
	private List<InvalidSelectionRange> lastDrawnRanges;

	/**
	 *
	 * @param _graphArea
	 *            The graph area.
	 * @param model
	 *            The axes model.
	 * @param container
	 *            The container.
	 */
	public LineGraphHorizontalSelector(Rectangle _graphArea,XYGraphAxesModel model,LineGraphContainer container) {
		graphArea = _graphArea;
		axesModel = model;
		this.container = container;
	}

	public void enable(boolean enable) {
		enabled = enable;
	}

	/**
	 * Enables selection with a fixed raster specified by rasterPeriod.
	 *
	 * @param rasterPeriod specifies the width of the selection raster.<br>
	 *  the raster will start at 0 and append multiples of this value.
	 */
	public void enableRasterSelection(double rasterPeriod) {
		// Zero is rejected too, because -1 and other non-positive values mean raster selection is
		// off.
		if(rasterPeriod <= 0) {
			throw new IllegalArgumentException("The selection raster could not be a negative value.");
		}
		selectionAnchors = null;
		raster = rasterPeriod;
	}

	/**
	 * Enables selection with a dynamic raster specified by anchors.<br>
	 * The general mechanism used here is that a new selection is assigned the next neighbor
	 * anchor values of the anchors-model, starting from 0.
	 *
	 * @param anchors
	 */
	public void enableRasterSelection(RasterAnchorsList anchors) {
		// Clearing first removes any fixed raster, so the two raster modes never apply together. A
		// null list leaves raster selection off.
		disableRasterSelection();
		if(anchors != null) {
			selectionAnchors = anchors;
		}
	}

	/**
	 * Disables raster selection.
	 */
	public void disableRasterSelection() {
		raster = -1;
		selectionAnchors = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		// min == max means no selection; resetSelection relies on this by setting both to 0.
		if(!enabled || min == max) {
			return false;
		}
		return true;
	}

	public boolean resetSelection() {
		if(isSelected()) {
			max = 0;
			min = 0;
			return true;
		}
		return false;
	}

	public boolean isHovered(int pos) {
		if(isSelected()) {
			int _min = axesModel.getXPosition(graphArea.width, min);
			int _max = axesModel.getXPosition(graphArea.width, max);
			// Strict comparisons leave the border pixels out, so they can be used for border
			// dragging.
			if(pos > _min && pos < _max) {
				return true;
			}
		}
		return false;
	}

	public boolean isBorderHovered(int pos) {
		if(isSelected()) {
			int _min = axesModel.getXPosition(graphArea.width, min);
			int _max = axesModel.getXPosition(graphArea.width, max);
			// There is a 3-pixel tolerance on either side of each border. On a very narrow
			// selection both borders can count as hovered.
			if(Math.abs(pos - _min) < 3 || Math.abs(pos - _max) < 3) {
				return true;
			}
		}
		return false;
	}

	public boolean isMinBorderHovered(int pos) {
		if(isSelected()) {
			int _min = axesModel.getXPosition(graphArea.width,min);
			if(Math.abs(pos - _min) < 3) {
				return true;
			}
		}
		return false;
	}

	public boolean isMaxBorderHovered(int pos) {
		if(isSelected()) {
			int _max = axesModel.getXPosition(graphArea.width,max);
			if(Math.abs(pos - _max) < 3) {
				return true;
			}
		}
		return false;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public List<InvalidSelectionRange> getSelectedInvalidRanges() {
		return findInvalidRanges(min, max);
	}

	public boolean zoom() {
		if(isSelected()) {
			// The undo point is recorded before the axis changes so that unDoZoomSelection can
			// return to the unzoomed range.
			axesModel.markUndo();
			axesModel.adjustXAxis(graphArea.width, min, max);
			resetSelection();
			return true;
		}
		return false;
	}

	/**
	 *
	 * @param startX
	 * @param endX
	 */
	public boolean select(double startX,double endX) {
		if (enabled) {
			min = startX;
			max = endX;
			return true;
		}
		return false;
	}


	/**
	 *
	 * @param pos
	 */
	public void startSelection(int pos) {
		startPos = pos;
		// With a selection in place only min moves. Otherwise both ends collapse onto one value,
		// and isSelected stays false until a drag widens it.
		if(isSelected()) {
			min = axesModel.getXValue(graphArea.width, startPos);
		} else {
			max = min = axesModel.getXValue(graphArea.width, startPos);
		}
	}

	public void setMinAsStart() {
		startPos = axesModel.getXPosition(graphArea.width,min);
	}

	public void setMaxAsStart() {
		startPos = axesModel.getXPosition(graphArea.width,max);
	}

	/**
	 *
	 * @param selectedPos
	 */
	public boolean select(int selectedPos) {
		// Moves of 2 pixels or less from the start are ignored. Positions below 2 become 2, and
		// positions beyond the width become width-1.
		if(enabled && Math.abs(selectedPos - startPos) > 2) {
			int posMax = selectedPos;
			int posMin;

			if(posMax < 2) {
				posMax = 2;
			} else if (posMax > graphArea.width) {
				posMax = graphArea.width-1;
			}

			// Dragging left of the start swaps the ends, so min is always the left pixel. Dragging
			// right puts min back at the start and updates max.
			if(posMax < startPos) {
				posMin = posMax;
				posMax = startPos;
				min = axesModel.getXValue(graphArea.width, posMin);
				max = axesModel.getXValue(graphArea.width, posMax);
			} else {
				posMin = startPos;
				min = axesModel.getXValue(graphArea.width, posMin);
				max = axesModel.getXValue(graphArea.width, posMax);
			}
			return true;
		}
		return false;
	}


	public boolean adaptSelectionToRaster() {
		if(raster > 0) {
			// min is rounded down and max rounded up to a multiple of the raster. Example: with
			// raster 10, min 23 becomes 20 and max 47 becomes 50; exact multiples stay unchanged.
			min = min % raster == 0 ? min : min - (min %raster);
			max = max % raster == 0 ? max : max + raster - max % raster;
			return true;
		} else if(selectionAnchors != null) {
			// min snaps to the anchor at or below it and max to the anchor at or above it, so the
			// selection only grows.
			min = selectionAnchors.getValueAt(find(selectionAnchors,min,true));
			max = selectionAnchors.getValueAt(find(selectionAnchors,max,false));
			return true;
		}
		return false;
	}

	/**
	 * Binary search for the anchor matching the given value.
	 * The list may be inexact, so if there is no match, the next lower (nextLow) or next higher
	 * anchor index is returned, clamped to the list bounds.
	 */
	private long find(RasterAnchorsList list,double val, boolean nextLow) {
		// Example: for anchors [0, 10, 20] and value 15, the loop ends with high=1 and low=2, so
		// nextLow gives index 1 (10) and otherwise index 2 (20). Value 25 gives low=3, which is
		// clamped to 2; value -5 gives high=-1, which is clamped to 0. An empty list gives -1.
		long low = 0;
		long high = list.getLength() - 1;

		while (low <= high) {
			long mid = (low + high) >> 1;
			double midVal = list.getValueAt(mid);

			double cmp = midVal - val;
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}

		long result = nextLow ? high : low;
		if(result < 0) { result = 0; };
		if(result > list.getLength()-1) {result = list.getLength()-1; };
		return result;


	}

	/**
	 * Called to draw the selection on the graph.<br>
	 * @param renderer
	 *            In order to ensure only the graph area is painted, we restrict the renderers paint-area.
	 * @param doPaintExtendedFeatures
	 *            If the extended features are to be drawn.
	 * @return true if a selection was drawn
	 */
	public boolean drawSelection(Renderer renderer,boolean doPaintExtendedFeatures) {
		// Clearing this keeps getLastDrawnInvalidRanges from reporting ranges of a selection that
		// is gone.
		if (!isSelected()) {
			lastDrawnRanges = null;
			return false;
		}

		int posMin = axesModel.getXPosition(renderer.getWidth(), min);
		int posMax = axesModel.getXPosition(renderer.getWidth(), max);
		int width = posMax - posMin;

		if(doPaintExtendedFeatures) {
			/* draw the caption showing the selection area ... */
			int yCaption = renderer.getHeight() + getCaptionHeight(renderer);

			renderer.setDefaultColors();
			renderer.setAlpha(200);
			renderer.fillRectangle(posMin, yCaption, width, getCaptionHeight(renderer));
			renderer.setAlpha(255);

			renderer.drawLine(posMin, yCaption - 4, posMin, yCaption - getCaptionHeight(renderer) + 4);
			renderer.drawLine(posMax, yCaption - 4, posMax, yCaption - getCaptionHeight(renderer) + 4);

			renderer.drawLine(posMin, yCaption - getCaptionHeight(renderer) / 2, posMax, yCaption - getCaptionHeight(renderer) / 2);

			/* draw the caption showing the selection area range ... */
			String caption = container.provideHorizontalSelectionText(min, max);
			int str_height = renderer.getFontHeight() + 4;
			int str_width = renderer.getStringWidth(caption) + 10;
			// The caption is shown only if the selection is wider than the text plus 10 pixels of
			// padding. It is centered on the visible part of the selection. If that part is too
			// narrow, it is right-aligned to the visible end, or left-aligned when the end is off
			// screen.
			if(width > str_width) {
				int pMin = posMin;
				int pMax = posMax;

				if(pMin < 0) { pMin = 0; }
				if(pMax > renderer.getWidth()) { pMax = renderer.getWidth(); }
				int w = pMax - pMin;

				int offset = pMin + 2;

				if(w > str_width) {
					offset = pMin + w/2 - str_width/2;
				} else if(pMax < renderer.getWidth()) {
					offset = pMax - str_width - 2;
				}
				renderer.fillRectangle(offset, yCaption, str_width, str_height);
				renderer.drawString(caption, offset + 5, yCaption -2);
			}
		}

		renderer.setAlpha(100);
		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.fillRectangle(posMin, renderer.getHeight(),
				width,renderer.getHeight()-1);
		renderer.setAlpha(255);

		// Invalid ranges are painted after the gray fill and before the dotted borders, so the
		// borders stay on top.
		lastDrawnRanges = drawInvalidRanges(renderer);

		renderer.setForeground(Color.GRAY);
		renderer.setLineWidth(1);
		renderer.setLineStyle(Renderer.LineType.LINE_DOT);
		renderer.drawLine(posMin, renderer.getHeight(), posMin, 1);
		renderer.drawLine(posMax, renderer.getHeight(), posMax, 1);

		// check if we need to draw the margin line here, or if the
		// value bar is visible anyway...
		renderer.setDefaultColors();
		if (doPaintExtendedFeatures) {
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			renderer.drawLine(posMin, renderer.getHeight(), posMin, renderer
					.getHeight() - 10);
			renderer.drawLine(posMax, renderer.getHeight(), posMax, renderer
					.getHeight() - 10);
		} else {
			renderer.drawLine(posMin, renderer.getHeight(), posMax, renderer
					.getHeight());
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			int w = (posMax - posMin);
			// End ticks are 10 pixels long, or shorter if the selection is narrower.
			w = w > 10 ? 10 : w;
			renderer.drawLine(posMin, renderer.getHeight(), posMin + w,
					renderer.getHeight());
			renderer.drawLine(posMin, renderer.getHeight(), posMin, renderer
					.getHeight() - 10);
			renderer.drawLine(posMax, renderer.getHeight(), posMax - w,
					renderer.getHeight());
			renderer.drawLine(posMax, renderer.getHeight(), posMax, renderer
					.getHeight() - 10);
		}

		renderer.drawLine(posMin, 0, posMin, 10);
		renderer.drawLine(posMax, 0, posMax, 10);

		return true;
	}

	/**
	 * @return The last list of invalid ranges that have been drawn.
	 */
	public List<InvalidSelectionRange> getLastDrawnInvalidRanges() {
		return lastDrawnRanges;
	}

	private List<InvalidSelectionRange> drawInvalidRanges(Renderer renderer) {
		List<InvalidSelectionRange> ranges = findInvalidRanges(min, max);
		if(ranges != null) {
			//draw invalid ranges...
			renderer.setForeground(Color.RED);
			renderer.setFillColor(Color.LIGHT_RED);
			//restrict the paint-area to the invalid ranges display area...
			Rectangle paint = renderer.getPainArea();
			Rectangle range = paint.clone();
			for (InvalidSelectionRange r : ranges) {
				int rangeMinPos = axesModel.getXPosition(paint.width,r.min);
				rangeMinPos = rangeMinPos < 0 ? 0 : rangeMinPos;
				int rangeWidth = axesModel.getXPosition(paint.width,r.max)-rangeMinPos;

				// A zero-width range at position 0 is skipped; elsewhere it is widened to 1 pixel
				// so it stays visible.
				if (rangeWidth == 0) {
					if (rangeMinPos == 0) {
						continue;
					} else {
						rangeWidth = 1;
					}
				}
				range.update(paint.x+rangeMinPos,paint.height+paint.y-paint.height,rangeWidth,paint.height);
				// Each range is clipped by narrowing the renderer's paint area, so the drawing
				// below uses coordinates relative to the range. The full area is restored after
				// the loop.
				renderer.setPaintArea(range);
				if(rangeWidth > 2) {
					renderer.setAlpha(100);
					renderer.setForeground(Color.RED);
					renderer.setFillColor(Color.LIGHT_RED);
					renderer.fillRectangle(0,renderer.getHeight(),
							renderer.getWidth(),renderer.getHeight());
					renderer.drawRectangle(0,renderer.getHeight()-1,renderer.getWidth()-1,renderer.getHeight()-2);
					// The number of hatch lines is the longer side divided by 5, with lines spaced
					// 10 pixels apart, so the hatching covers the whole clipped area.
					int count = (range.height > range.width ? range.height : range.width)/5;
					for (int i=0; i < count; i++) {
						renderer.drawLine(i*10, 0, 0, i*10);
					}

					if (r.getDescription() != null) {

							renderer.setFillColor(Color.RED);
							//draw invalid range description..
							List<String> lines = new ArrayList<String>();
							String text = r.getDescription();
							int offset = 0;
							int txtWidth=0;
							int txtHight=0;
							while((offset = text.indexOf('\n')) > 0) {
								String line = text.substring(0,offset).trim();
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
							//check if fits...
							if (txtWidth < renderer.getWidth()) {
								int x = renderer.getWidth()/2-txtWidth/2;
								int y = renderer.getHeight()/2+txtHight/2;
								renderer.setAlpha(120);
								renderer.setForeground(Color.RED);
								renderer.fillRectangle(x-2,y-1,txtWidth+4,txtHight);
								renderer.setAlpha(255);
								renderer.drawRectangle(x-2,y-1,txtWidth+4,txtHight);
								renderer.setForeground(Color.WHITE);
								for (String l : lines) {
									renderer.drawString(l,x,y);
									y-=renderer.getFontHeight();
								}
							}
					}

				} else {
					if (renderer.getWidth() == 1) {
						renderer.drawLine(0, 0, 0, renderer.getHeight());
					} else {
						renderer.drawRectangle(0,renderer.getHeight()-1,renderer.getWidth()-1,renderer.getHeight()-2);
					}

				}
			}
			//reset the paint area to the whole renderer drawing area...
			renderer.setPaintArea(paint);
			renderer.setAlpha(255);
		}
		return ranges;
	}


	/**
	 * Relies on invalidRanges being sorted by min, which addInvalidSelectionRange ensures; this
	 * lets the loop stop once a range starts at or after selMax. Partly overlapping ranges are
	 * clipped to the selection. Example: with selection 10..50, range 5..20 gives 10..20, 40..60
	 * gives 40..50, and 0..100 gives 10..50 and ends the scan. Returns null instead of an empty
	 * list.
	 */
	private List<InvalidSelectionRange> findInvalidRanges(double selMin,double selMax) {
		if(invalidRanges.isEmpty()) {
			return null;
		}
		List<InvalidSelectionRange> ranges = new ArrayList<InvalidSelectionRange>();
		for(InvalidSelectionRange range:invalidRanges) {
			if(range.max < selMin) {
				continue;
			}

			if(range.min < selMin) {
				if(range.max >= selMax) {
					ranges.add(new InvalidSelectionRange(selMin,selMax,range.getDescription()));
					break;
				} else if (range.max > selMin){
					ranges.add(new InvalidSelectionRange(selMin,range.max,range.getDescription()));
				}
			} else if(range.min < selMax) {
				if(range.max <= selMax) {
					ranges.add(range);
				} else {
					ranges.add(new InvalidSelectionRange(range.min,selMax,range.getDescription()));
				}
			} else {
				break;
			}
		}
		return ranges.isEmpty() ? null : ranges;
	}

	/**
	 * Returns the height of the range-caption used to display the selection area.
	 *
	 * @param renderer
	 */
	public int getCaptionHeight(Renderer renderer) {
		// When selection is disabled no caption space is reserved.
		return enabled ? renderer.getFontHeight() + 4 : 0;
	}

	public void addInvalidSelectionRange(InvalidSelectionRange range) {
		// A range equal to one already stored is ignored instead of rejected as overlapping.
		if(invalidRanges.indexOf(range) > -1) {
			return;
		}
		// Overlap checks are strict, so ranges that only touch (one's max equals another's min)
		// are allowed.
		for(InvalidSelectionRange r: invalidRanges) {
			if(range.max > r.min && range.min < r.max) {
				throw new IllegalArgumentException("Range overlapping!!!");
			}
		}
		invalidRanges.add(range);
		Collections.sort(invalidRanges, new Comparator<InvalidSelectionRange>(){

			@Override
			public int compare(InvalidSelectionRange o1,InvalidSelectionRange o2) {
				double diff = o1.min - o2.min;
				if(diff == 0) {
					return 0;
				}
				return diff > 0 ? 1 : -1;
			}

		});
	}

	public void removeInvalidSelectionRange(InvalidSelectionRange range) {
		invalidRanges.remove(range);
	}

	public void removeAllInvalidRanges() {
		invalidRanges.clear();
	}


	/**
	 * @return text in accessible value state for a horizontal selection range, for current selection
	 */
	public String getAccessibleValueState(LineGraphAxis xAxis) {

		StringBuilder result = new StringBuilder("horizontal selection "); //$NON-NLS-1$

		// Without an axis the raw double values are used.
		if (xAxis != null) {

			result.append(", from "); //$NON-NLS-1$
			result.append(xAxis.getAccessibeValueText(min));

			result.append(", to, "); //$NON-NLS-1$
			result.append(xAxis.getAccessibeValueText(max));

		} else {	// fallback

			result.append(", from "); //$NON-NLS-1$
			result.append(min);

			result.append(", to, "); //$NON-NLS-1$
			result.append(max);
		}

		return result.toString();
	}
}

/*
 * Draws one bar, vertical or horizontal, for a single data set, with optional description text and
 * value markers; accumulated data sets add stacked segments and range markers. An anonymous
 * listener does the work. resizedDrawingArea splits the cell's graph area into description,
 * range-marker and bar rectangles held in the chart's fields. repaintDrawingArea lays out again if
 * a description or marker kind has appeared or disappeared, then paints through paintGraph, and
 * mouseHovered maps the pointer to a segment for a tooltip. refresh needs a resize callback to
 * have run first, because it reads the cell stored there.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet.RangeMarker;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet.ValueMarker;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.LineType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleBarValueChart extends GraphContainerChart<SingeBarDataSet> {

	public enum Type {
		VERTICAL, HORIZONTAL
	};
	public enum DescAlighnment{
		LEFT,CENTER,RIGHT
	};

	/**
	 * The only data set shown. Each addGraph replaces it and removeAllGraphs sets it to null,
	 * which makes layout, painting and tooltips skip all data-dependent work.
	 */
	private SingeBarDataSet graphData;
	private Rectangle mainArea = new Rectangle();
	private Rectangle graphArea = new Rectangle();
	private Rectangle graphBarDescriptionArea = new Rectangle();
	private Rectangle graphRangeMarkerArea = new Rectangle();
	private Rectangle graphBarArea = new Rectangle();
	/**
	 * The description, range-marker and bar rectangles are changed in place by the layout, so
	 * these entries follow it.
	 */
	private Rectangle[] allChartAreas = { mainArea, graphArea, graphBarArea,
			graphBarDescriptionArea, graphRangeMarkerArea };
	private GraphChartContainer chartsContainer;
	/**
	 * Optional; when set, resizedDrawingArea lets it reshape the cell's graph area before the
	 * inner rectangles are computed.
	 */
	private RectangleLayoutAdaptor layoutAdaptor;
	private Type type = Type.VERTICAL;
	private DescAlighnment alignment = DescAlighnment.RIGHT;
	/**
	 * Set on every resize callback; refresh and the layout re-run in repaintDrawingArea read it,
	 * so they rely on an initialization or resize callback having run.
	 */
	private DisplayCell lastDisplayCell;
	
	public SingleBarValueChart(GraphChartContainer container) {
		chartsContainer = container;
	}
	
	public void setType(Type type){
		this.type = type;
	}
	
	public void setDescriptionAlignment(DescAlighnment alignment) {
		this.alignment = alignment;
	}

	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}

	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		return null;
	}

	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return null;
	}

	@Override
	public void addGraph(SingeBarDataSet graph) {
		this.graphData = graph;

	}

	@Override
	public void addGraph(SingeBarDataSet graph, boolean secondary) {
		// Only the primary axis exists, so secondary data sets are refused with an exception.
		if (secondary) {
			throw new UnsupportedOperationException(
					"Secondary y-axis is not supported by "
							+ "SingleBarValueChart");
		} else {
			addGraph(graph);
		}
	}

	@Override
	public List<SingeBarDataSet> getAllGraphs() {
		List<SingeBarDataSet> result = new ArrayList<SingeBarDataSet>(1);
		result.add(graphData);
		return result;
	}

	@Override
	public void removeAllGraphs() {
		this.graphData = null;
	}

	@Override
	public void refresh() {
		if (lastDisplayCell.isDisposed()){
			return;
		}
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateScreen(lastDisplayCell);
	}

	@Override
	public void keyNext() {
	}

	@Override
	public void keyPrevious() {
	}

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}

	public void setGraphAreaLayoutAdatptor(RectangleLayoutAdaptor adaptor) {
		this.layoutAdaptor = adaptor;
	}

	/**
	 * Handles all container callbacks for this chart; the rectangles and marker flags it writes
	 * are shared by layout, painting and tooltips.
	 */
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		public void dispose() {

		}

		public void initializedDrawingArea(Renderer source, DisplayCell cell) {
			resizedDrawingArea(source, cell);
		}
		// Which optional parts existed at the last layout; layoutChanged compares them with the
		// current data set to decide whether to lay out again.
		private boolean hasRangeMarkers;
		private boolean hasValueMarkers;
		private boolean hasDescription;

		// Copies the cell's areas, then computes the description, range-marker and bar rectangles;
		// with no data set the inner rectangles keep their last values and only the layout
		// listener is notified.
		public void resizedDrawingArea(Renderer renderer, DisplayCell cell) {
			lastDisplayCell = cell;
			mainArea = cell.getEntireArea();
			graphArea = cell.getGraphArea();
			
			if (layoutAdaptor != null) {
				graphArea.updateLayout(layoutAdaptor);
			}
			
			if (graphData != null) {
				int fontHeight = renderer.getFontHeight();
				int hText = fontHeight + 2; // height of a horizontal text line
				hasDescription = graphData.getValueDescription() != null;
				hasValueMarkers = !graphData.getValueMarkers().isEmpty();
				hasRangeMarkers = false;
				if (graphData instanceof AccSingleBarDataSet) {
					AccSingleBarDataSet accData = (AccSingleBarDataSet) graphData;
					hasRangeMarkers = !accData.getRangeMarkers().isEmpty();
				}
				if (type == Type.HORIZONTAL) {
					// bar width leaves 5px on each side
					int w = graphArea.width - 10;
					// Bar height is an eighth of the usable width but never less than a text line:
					// for width 410 and font height 12, w is 400 and the bar 50 high.
					int hBar = Math.max(w / 8, hText);
					int hDscr = hasDescription ? hText : 0;
					int hRMark = hasRangeMarkers ? fontHeight + 10 : 0;
					int hTop = hDscr + hRMark;
					// hRest is the graph height left after the bar and the top rows; hBarEx is how
					// far the bar exceeds one text line.
					int hRest = graphArea.height - hBar - hTop;
					int hBarEx = hBar - hText;

					// With height 90, a 50px bar and 36px of top rows, hRest is 4 and hBarEx 36;
					// the bar gives up 14 - 4 = 10px and becomes 40, and it never loses more than
					// its excess over a text line.
					if (hRest < hText && hBarEx > 0) {
						// we must handle situation when height is not at
						// least hText but we can use some place by the bar if
						// bar is higher then hText
						hBar -= hBarEx > hText - hRest ? hText - hRest
								: hBarEx;

					}
					// start position keeps the bar vertically centered
					int h2p = graphArea.center.y + hBar / 2 + hTop + 1;
					// never start above the top of the graph area
					if (graphArea.y < h2p) {
						h2p = graphArea.y;
					}
					// The rows stack from h2p by subtracting the heights before each: description
					// at h2p, range markers at h2p - hDscr, the bar at h2p - hTop; the range and
					// bar rows are inset 5px and share width w.
					graphBarDescriptionArea.update(graphArea.x, h2p, graphArea.width,
							hDscr);
					graphRangeMarkerArea.update(graphArea.x + 5, h2p - hDscr, w, hRMark);
					graphBarArea.update(graphArea.x + 5, h2p - hTop, w, hBar);
				} else {
					// The bar's length fills what the description row leaves and its width is a
					// fifth of that: height 115 with no description gives h 114 and w 22.
					int hDscr = hasDescription ? hText : 0;
					int h = graphArea.height - hDscr - 1;
					int w = h / 5;
					// w was taken before this floor, so a floored bar keeps the narrower width
					// from the smaller height.
					if (h < hText) {
						h = hText; // we must return back to the standard size
					}
					// Leaves at least 15px of the graph width beside the bar.
					if (w>graphArea.width-15){
						w=graphArea.width-15;
					}
					int h2p = graphArea.y; // default start draw position
					graphBarDescriptionArea.update(graphArea.x, h2p,
							graphArea.width, hDscr);
					int barTop = h2p - hDscr - 1;
					// Range labels go left of the bar and value labels right of it. So the bar
					// sits at the right edge when only range markers exist, 7px from the left when
					// only value markers exist, and centered otherwise.
					if (hasRangeMarkers && hasValueMarkers){
						graphBarArea.update(graphArea.center.x-w/2,barTop, w,h);
					}else if (hasRangeMarkers){
						graphBarArea.update(graphArea.x_end-w-1,barTop, w,h);
					}else if (hasValueMarkers){
						graphBarArea.update(graphArea.x+7,barTop, w,h);
					}else{
						graphBarArea.update(graphArea.center.x-w/2,barTop, w,h);
					}
					// The range-marker strip spans from the graph area's left edge to the bar's
					// left edge, so its right side touches the bar.
					graphRangeMarkerArea.update(graphArea.x,barTop,graphBarArea.x-graphArea.x,h);
				}
			}
			notifyLayoutListener(graphArea, allChartAreas);
		}

		public boolean hasModelDataChanged() {
			return true;
		}

		public void postRestoredScreen(Renderer source) {

		}

		// Screens of 10px or less in either direction are not painted; the last saved image is
		// restored instead.
		public void repaintDrawingArea(Renderer renderer) {
			if ((renderer.getScreenHeight() > 10)
					&& (renderer.getScreenWidth() > 10)) {
				// The data set may have gained or lost a description or markers since the last
				// resize, which changes the rectangles.
				if (layoutChanged()){
					resizedDrawingArea(renderer, lastDisplayCell);
				}
				// Paints within the whole cell, then saves that image so restoreScreen can reuse
				// it.
				renderer.setPaintArea(mainArea);
				renderer.clearDrawingArea();
				paintGraph(renderer);
				renderer.setPaintArea(null);
				renderer.saveScreen(mainArea, SingleBarValueChart.this);
			} else {
				renderer.restoreScreen(SingleBarValueChart.this);
			}

		}

		// True when the description, value markers or range markers have switched between absent
		// and present since the last layout; a null data set counts as unchanged.
		private boolean layoutChanged(){
			if (graphData==null){
				return false;
			}
			if (hasDescription!=(graphData.getValueDescription()!=null)){
				return true;
			}
			if(hasValueMarkers != !graphData.getValueMarkers().isEmpty()){
				return true;
			}
			boolean rangeMarkers = false;
			if (graphData instanceof AccSingleBarDataSet) {
				AccSingleBarDataSet accData = (AccSingleBarDataSet) graphData;
				rangeMarkers = !accData.getRangeMarkers().isEmpty();
			}
			if (hasRangeMarkers != rangeMarkers){
				return true;
			}
			return false;
		}
		
		// Paints in a font one point smaller and restores the caller's font at the end. Range
		// markers are drawn before the bar fill and value markers after it, so value marker lines
		// lie over the fill.
		private void paintGraph(Renderer renderer) {
			if (graphData != null) {
				Font f = renderer.getFont();
				Font f2 = new Font(f.getName(),f.getSize()-1,f.getStyle());
				renderer.setFont(f2);
				renderer.setDefaultColors();
				if (graphData.getValueDescription()!=null){
					renderer.setPaintArea(graphBarDescriptionArea);
					// The baseline sits one text line plus 2px into the description area; LEFT and
					// RIGHT keep a 5px margin.
					switch (alignment) {
					case LEFT:
						renderer.drawString(graphData.getValueDescription(), 5, renderer.getFontHeight()+2);
						break;
					case CENTER:
						renderer.drawString(graphData.getValueDescription(), graphBarDescriptionArea.width/2-renderer.getStringWidth(graphData.getValueDescription())/2, renderer.getFontHeight()+2);

						break;
					case RIGHT:
						renderer.drawString(graphData.getValueDescription(), graphBarDescriptionArea.width-renderer.getStringWidth(graphData.getValueDescription())-5, renderer.getFontHeight()+2);
						break;
					}
				} 
				if (type == Type.HORIZONTAL) {
					if (graphData instanceof AccSingleBarDataSet) {
						AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
						ArrayList<Marker> markerData = new ArrayList<Marker>();
						for (RangeMarker m : data.getRangeMarkers()) {
							// Data values map to pixels as width / maxValue * value: width 400 and
							// max 200 turn a range from 50 to 100 into pixels 100 to 200.
							int pos1 = (int) ((double) graphBarArea.width
									/ graphData.getMaxValue() * m.getFromValue());
							int pos2 = (int) ((double) graphBarArea.width
									/ graphData.getMaxValue() * m.getToValue());
							markerData.add(new Marker(pos1,pos2,m.getDescription(),
									renderer.getStringWidth(m.getDescription()), m.getColor()));
						}
						// Spreads label centers at least 8px apart, using each label's pixel
						// width; pos1 and pos2, where the lines are drawn, stay at the data
						// positions.
						positionMarkers(markerData, graphBarArea.width, 8);
						for (Marker marker : markerData) {
							drawHorizontalRange(marker, renderer);
						}					
						renderer.setPaintArea(graphBarArea, graphArea);
						int offsetStart = 0;
						long accValue = 0;
						// Each segment end comes from the running total, not its own value, so
						// truncation does not add up. Values 30, 30, 30 with max 90 on 100px end
						// at 33, 66 and 100, and the last segment reaches the bar's end.
						for (int i = 0; i < data.getValuesCount(); i++) {
							long currentVal = data.getValue(i);
							int offsetEnd = (int) ((double) graphBarArea.width
									/ data.getMaxValue() * (accValue + currentVal));
							renderer.setFillColor(data.getColor(i));								
							renderer.fillRectangle(offsetStart, graphBarArea.height,
									offsetEnd - offsetStart, graphBarArea.height);
							offsetStart = offsetEnd;
							accValue+=currentVal;
						}
					} else {
						renderer.setPaintArea(graphBarArea, graphArea);
						renderer.setFillColor(graphData.getColor());
						// A plain data set fills by percent: 40 percent of a 400px bar is 160px.
						int w = (int) (graphBarArea.width / 100.0 * graphData
								.getPercent());
						renderer.fillRectangle(0, graphBarArea.height, w, graphBarArea.height);							
					}
					ArrayList<Marker> markerData = new ArrayList<Marker>();
					for (ValueMarker m : graphData.getValueMarkers()) {
						int pos = (int) ((double) graphBarArea.width
								/ graphData.getMaxValue() * m.getValue());
						markerData.add(new Marker(pos,m.getDescription(),
								renderer.getStringWidth(m.getDescription()), m.getColor()));
					}	
					positionMarkers(markerData, graphBarArea.width, 8);
					for (Marker marker : markerData) {
						drawHorizontalMarker(marker, renderer);
					}
				} else {
					if (graphData instanceof AccSingleBarDataSet) {
						AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
						ArrayList<Marker> markerData = new ArrayList<Marker>();
						for (RangeMarker m : data.getRangeMarkers()) {
							int pos1 = (int) ((double) graphBarArea.height
									/ graphData.getMaxValue() * m.getFromValue());
							int pos2 = (int) ((double) graphBarArea.height
									/ graphData.getMaxValue() * m.getToValue());
							markerData.add(new Marker(pos1, pos2, m.getDescription(),
									renderer.getFontHeight(), m.getColor()));
						}
						// Vertical labels are spaced by font height with a 1px gap.
						positionMarkers(markerData, graphBarArea.height, 1);
						for (Marker marker : markerData) {
							drawVerticalRange(marker, renderer);
						}					
						
						renderer.setPaintArea(graphBarArea, graphArea);
						int offsetStart = 0;
						long accValue = 0;
						for (int i = 0; i < data.getValuesCount(); i++) {
							long currentVal = data.getValue(i);
							int offsetEnd = (int) ((double) graphBarArea.height
									/ data.getMaxValue() * (accValue + currentVal));
							renderer.setFillColor(data.getColor(i));								
							// Each rectangle's y is its running end and its height the step from
							// the previous end, so segments stack from y 0 along the bar.
							renderer.fillRectangle(0, offsetEnd, graphBarArea.width,
									offsetEnd - offsetStart);
							offsetStart = offsetEnd;
							accValue+=currentVal;
						}
					} else {
						renderer.setPaintArea(graphBarArea, graphArea);
						int h = (int) (graphBarArea.height / 100.0 * graphData
								.getPercent());
						renderer.setFillColor(graphData.getColor());
						renderer.fillRectangle(0, h, graphBarArea.width, h);
					}
					ArrayList<Marker> markerData = new ArrayList<Marker>();
					for (ValueMarker m : graphData.getValueMarkers()) {
						int pos = (int) ((double) graphBarArea.height
								/ graphData.getMaxValue() * m.getValue());
						markerData.add(new Marker(pos,m.getDescription(),
								renderer.getFontHeight(), m.getColor()));
					}	
					positionMarkers(markerData, graphBarArea.height, 1);
					for (Marker marker : markerData) {
						drawVerticalMarker(marker, renderer);
					}
				}
								
				// The outline uses a darker shade of the data set's color and is drawn after the
				// markers, so it frames both fill and marker lines.
				renderer.setForeground(Color.darker(graphData.getColor()));
				renderer.drawRectangle(0, graphBarArea.height, graphBarArea.width,
						graphBarArea.height);
				
				String pattern = graphData.getInlinedText();
				if (pattern!=null){
					renderer.setDefaultColors();
					// The percent is rounded to two decimals before it becomes argument 0 of the
					// pattern: 45.678 becomes 45.68.
					String cap = MessageFormat.format(pattern, (double)Math.round(graphData.getPercent()*100)/100);
		
					renderer.drawString(cap, graphBarArea.width/2-renderer.getStringWidth(cap)/2, graphBarArea.height/2+renderer.getFontHeight()/2);
				}
				renderer.setFont(f);
			}
		}

		// - helper class to store information about marker
		final class Marker implements Comparable<Marker> {
			/**
			 * pos1 and pos2 are the data's pixel positions; textPos is the label center, which
			 * positionMarkers may shift; textSize is the label's extent along the bar. previous
			 * and next link neighbors in sorted order, and the two distances are the free gaps
			 * between this label and theirs.
			 */
			int pos1;
			int pos2;
			int textPos;
			int textSize;
			String text;
			Color col;
			Marker previous;
			Marker next;
			int distancePrevious;
			int distanceNext;

			public Marker(int pos1, int pos2, String text, int textSize, Color col) {
				this.pos1 = pos1;
				this.pos2 = pos2;
				// The label starts centered on the span; for a value marker pos1 equals pos2, so
				// it sits at the value.
				this.textPos = pos1 + ((pos2 - pos1) / 2);
				this.text = text;
				this.col = col;
				this.textSize = textSize;
			}

			public Marker(int pos, String text, int textSize, Color col) {
				this.pos1 = pos;
				this.pos2 = pos;
				this.textPos = pos1 + ((pos2 - pos1) / 2);
				this.text = text;
				this.col = col;
				this.textSize = textSize;
			}

			/**
			 * Integer halving makes odd sizes one pixel shorter: textPos 50 with size 21 runs from
			 * 40 to 60.
			 */
			public int getTextStart() {
				return textPos - (textSize / 2);
			}

			public int getTextEnd() {
				return textPos + (textSize / 2);
			}

			/**
			 * Orders markers by label center.
			 */
			public int compareTo(Marker o) {
				return this.textPos - o.textPos;
			}

			/**
			 * Widens the gap to the previous label up to minDistance. The previous label is pushed
			 * left by at most half the shortfall, and only as far as its own gap beyond
			 * minDistance allows; this label moves right by the rest. Example: minDistance 8, gap
			 * 2, previous gap 11: shortfall 6, push min(3, 3) = 3, so each moves 3 and the gap
			 * becomes 8.
			 */
			public void moveRight(int minDistance) {
				if (this.distancePrevious >= minDistance) {
					return;
				}
				int delta = minDistance - this.distancePrevious;
				int push = 0;
				if (previous != null) {
					push = Math.min(delta / 2,
							Math.max(previous.distancePrevious - minDistance, 0));
					previous.textPos -= push;
					previous.distancePrevious -= push;
					previous.distanceNext += delta;
				}
				int move = delta - push;
				textPos += move;
				distancePrevious += delta;
				distanceNext -= move;
			}

			/**
			 * Mirror of moveRight: widens the gap to the next label by pushing that label right
			 * within its spare far-side gap, at most half the shortfall, and moving this label
			 * left by the rest.
			 */
			public void moveLeft(int minDistance) {
				if (this.distanceNext >= minDistance) {
					return;
				}
				int delta = minDistance - this.distanceNext;
				int push = 0;
				if (next != null) {
					push = Math.min(delta / 2,
							Math.max(next.distanceNext - minDistance, 0));
					next.textPos += push;
					next.distanceNext -= push;
					next.distancePrevious += delta;
				}
				int move = delta - push;
				textPos -= move;
				distanceNext += delta;
				distancePrevious -= move;
			}
		}

		// Spreads label centers over 0..maxPos so neighbors keep minDistance where the space
		// allows; the list is sorted in place and markers are linked to their neighbors.
		private void positionMarkers(List<Marker> markerData, int maxPos,
				int minDistance) {
			if (markerData.size() == 0) {
				return;
			}
			Collections.sort(markerData);
			Marker last = null;
			// Starting at -minDistance, and ending at maxPos + minDistance, makes each end act as
			// a neighbor whose gap is just met when a label starts at 0 or ends at maxPos.
			int lastPos = -minDistance;
			for (Marker current : markerData) {
				current.distancePrevious = current.getTextStart() - lastPos;
				if (last != null) {
					last.distanceNext = current.distancePrevious;
					last.next = current;
				}
				current.previous = last;
				lastPos = current.getTextEnd();
				last = current;
			}
			last.distanceNext = maxPos + minDistance - lastPos;

			// now we have proper data, we can move from sides to the center
			for (int i = 0; i < markerData.size() / 2; i++) {
				// Pairs are handled from the outside in: the i-th label from the left moves right
				// and the i-th from the right moves left, so with five labels the order is 0 and
				// 4, then 1 and 3, then the middle one.
				Marker left = markerData.get(i);
				left.moveRight(minDistance);
				Marker right = markerData.get(markerData.size() - (i + 1));
				right.moveLeft(minDistance);
			}
			// but if we have odd number, we must place it also correctly
			if (markerData.size() % 2 == 1) {
				// The middle label of an odd count moves toward its larger gap.
				Marker center = markerData.get(markerData.size() / 2);
				if (center.distanceNext > center.distancePrevious) {
					center.moveRight(minDistance);
				} else {
					center.moveLeft(minDistance);
				}
			}
		}

		// Draws a small black arrowhead just past each long edge of the bar at the marker (beyond
		// the bar height and at negative y), a dotted line across the bar in the marker's color,
		// and the label from its shifted start at y -6.
		private void drawHorizontalMarker(Marker m, Renderer renderer) {
			renderer.setPaintArea(graphBarArea, graphArea);
			renderer.setForeground(Color.BLACK);
			int p = graphBarArea.height;
			int pos = m.pos1;
			renderer.drawPoint(pos, p + 1);
			renderer.drawLine(pos - 1, p + 2, pos + 1, p + 2);
			renderer.drawLine(pos - 2, p + 3, pos + 2, p + 3);
			renderer.drawLine(pos - 3, p + 4, pos + 3, p + 4);
			renderer.drawLine(pos, p + 5, pos, p + 6);
			renderer.drawPoint(pos, -1);
			renderer.drawLine(pos - 1, -2, pos + 1, -2);
			renderer.drawLine(pos - 2, -3, pos + 2, -3);
			renderer.drawLine(pos - 3, -4, pos + 3, -4);
			renderer.drawLine(pos, -5, pos, -6);
			renderer.setForeground(m.col);
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			renderer.drawLine(pos, 1, pos, p - 1);

			// draw text
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			renderer.setDefaultColors();
			renderer.drawString(m.text, m.getTextStart(), -6);
		}

		// Draws in the range-marker strip: a dotted line at y 10 from pos1 to pos2 and black end
		// ticks down to y 0. Spans wider than 16px also get 9px solid end pieces with arrowhead
		// strokes. The label is centered on the span's shifted text position, below the line.
		private void drawHorizontalRange(Marker rm, Renderer renderer) {
			renderer.setPaintArea(graphRangeMarkerArea, graphArea);
			renderer.setForeground(rm.col);
			int lineY = 10;
			renderer.setLineStyle(LineType.LINE_DOT);
			renderer.drawLine(rm.pos1, lineY, rm.pos2, lineY);
			renderer.setLineStyle(LineType.LINE_SOLID);
			if (rm.pos2 - rm.pos1 > 16) {
				renderer.drawLine(rm.pos1, lineY, rm.pos1 + 9, lineY);
				renderer.drawLine(rm.pos2, lineY, rm.pos2 - 9, lineY);
				renderer.drawLine(rm.pos1 + 3, lineY + 1, rm.pos1 + 7, lineY + 1);
				renderer.drawLine(rm.pos1 + 3, lineY - 1, rm.pos1 + 7, lineY - 1);
				renderer.drawLine(rm.pos1 + 6, lineY + 2, rm.pos1 + 8, lineY + 2);
				renderer.drawLine(rm.pos1 + 6, lineY - 2, rm.pos1 + 8, lineY - 2);
				renderer.drawLine(rm.pos2 - 3, lineY + 1, rm.pos2 - 7, lineY + 1);
				renderer.drawLine(rm.pos2 - 3, lineY - 1, rm.pos2 - 7, lineY - 1);
				renderer.drawLine(rm.pos2 - 6, lineY + 2, rm.pos2 - 8, lineY + 2);
				renderer.drawLine(rm.pos2 - 6, lineY - 2, rm.pos2 - 8, lineY - 2);
			}
			renderer.setForeground(Color.BLACK);
			renderer.drawLine(rm.pos1, 0, rm.pos1, lineY);
			renderer.drawLine(rm.pos2, 0, rm.pos2, lineY);
			renderer.setDefaultColors();
			renderer.drawString(rm.text, rm.getTextStart(), lineY + 2 + renderer.getFontHeight());
		}

		// Vertical counterpart of drawHorizontalMarker: arrowheads past the bar width and left of
		// x 0, a dotted line across the bar, and the label 7px right of the bar, centered on the
		// shifted textPos.
		private void drawVerticalMarker(Marker m, Renderer renderer) {
			renderer.setPaintArea(graphBarArea, graphArea);
			renderer.setForeground(Color.BLACK);
			int p = graphBarArea.width;
			int pos = m.pos1;
			renderer.drawPoint(p + 1, pos);
			renderer.drawLine(p + 2, pos + 1, p + 2, pos - 1);
			renderer.drawLine(p + 3, pos + 2, p + 3, pos - 2);
			renderer.drawLine(p + 4, pos + 3, p + 4, pos - 3);
			renderer.drawLine(p + 5, pos, p + 6, pos);
			renderer.drawPoint(-1, pos);
			renderer.drawLine(-2, pos + 1, -2, pos - 1);
			renderer.drawLine(-3, pos + 2, -3, pos - 2);
			renderer.drawLine(-4, pos + 3, -4, pos - 3);
			renderer.drawLine(-5, pos, -6, pos);
			renderer.setForeground(m.col);
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			renderer.drawLine(1, pos, p - 1, pos);
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			renderer.setDefaultColors();
			renderer.drawString(m.text, p + 7, m.textPos + renderer.getFontHeight() / 2);
		}


		private void drawVerticalRange(Marker rm, Renderer renderer) {
			renderer.setPaintArea(graphRangeMarkerArea, graphArea);
			renderer.setForeground(rm.col);
			// x2 is the strip's right edge, next to the bar; the range line runs 10px left of it.
			int x2 = graphRangeMarkerArea.width;
			int x1 = graphRangeMarkerArea.width-10;
			renderer.setLineStyle(LineType.LINE_DOT);
			renderer.drawLine(x1,rm.pos1,x1,rm.pos2);
			renderer.setLineStyle(LineType.LINE_SOLID);
			if (rm.pos2 - rm.pos1 > 16) {
				renderer.drawLine(x1, rm.pos1, x1, rm.pos1+9);
				renderer.drawLine(x1, rm.pos2, x1, rm.pos2-9);

				renderer.drawLine(x1+1, rm.pos1 + 3, x1+1, rm.pos1 + 7);
				renderer.drawLine(x1-1, rm.pos1 + 3, x1-1, rm.pos1 + 7);
				renderer.drawLine(x1+2, rm.pos1 + 6, x1+2, rm.pos1 + 8);
				renderer.drawLine(x1-2, rm.pos1 + 6, x1-2, rm.pos1 + 8);

				renderer.drawLine(x1+1, rm.pos2 - 3, x1+1, rm.pos2 - 7);
				renderer.drawLine(x1-1, rm.pos2 - 3, x1-1, rm.pos2 - 7);
				renderer.drawLine(x1+2, rm.pos2 - 6, x1+2, rm.pos2 - 8);
				renderer.drawLine(x1-2, rm.pos2 - 6, x1-2, rm.pos2 - 8);
			}
			
			renderer.setForeground(Color.BLACK);
			renderer.drawLine(x1,rm.pos1,x2,rm.pos1);
			renderer.drawLine(x1,rm.pos2,x2,rm.pos2);
			renderer.setDefaultColors();
			// The label is right-aligned 2px left of the range line, with its baseline half a font
			// height past textPos.
			renderer.drawString(rm.text,x1-2-renderer.getStringWidth(rm.text),rm.textPos+rm.textSize/2);
		}

		public void mouseUpRight(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseUpLeft(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseMovedByRightPressed(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseMovedByLeftPressed(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseMoved(Renderer source, int x, int y, DisplayCell cell) {
		}

		// For accumulated data the segments are walked in order; a segment's own tooltip is used
		// when present, else its share of maxValue rounded to two decimals, so value 1 of max 3
		// gives 33.33 %.
		public void mouseHovered(Renderer source, int x, int y, DisplayCell cell) {
			if (graphData == null) {
				return;
			}
			if (graphBarArea.isIn(x, y)) {
				if (type == Type.HORIZONTAL) {
					int pos = x - graphBarArea.x;
					if (graphData instanceof AccSingleBarDataSet) {
						AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
						int offset = 0;
						double f = (double)graphBarArea.width / data.getMaxValue();
						for (int i=0;i<data.getValuesCount();i++){
							int w = (int)(f*data.getValue(i));
							// Because of the short-circuit, offset advances only when pos lies
							// past it, so a position exactly on a segment boundary matches no
							// segment and no tooltip is given.
							if ((pos>offset)&&(pos<(offset+=w))){
								String toolTip = data.getToolTip(i);
								if (toolTip==null){		
									double p = (double)Math.round(100.0/data.getMaxValue()*data.getValue(i)*100)/100;
									source.provideToolTip(x, y, String.valueOf(p)+" %");	
								}else{
									source.provideToolTip(x, y, toolTip);
								}
								return;
							}
						}
					}else{
						String toolTip = graphData.getToolTip();
						if (toolTip==null){
							source.provideToolTip(x, y, graphData.getPercent()+"%");
						}else{
							source.provideToolTip(x, y, toolTip);
						}
					}
				}else{
					int pos = y - graphBarArea.y_end; // bar grows from bottom to top
					if (graphData instanceof AccSingleBarDataSet) {
						AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
						int offset = 0;
						double f = (double)graphBarArea.height / data.getMaxValue();
						for (int i=0;i<data.getValuesCount();i++){
							int h = (int)(f*data.getValue(i));
							if ((pos>offset)&&(pos<(offset+=h))){
								String toolTip = data.getToolTip(i);
								if (toolTip==null){		
									double p = (double)Math.round(100.0/data.getMaxValue()*data.getValue(i)*100)/100;
									source.provideToolTip(x, y, String.valueOf(p)+" %");	
								}else{
									source.provideToolTip(x, y, toolTip);
								}
								return;
							}
						}
					}else{
						String toolTip = graphData.getToolTip();
						if (toolTip==null){
							source.provideToolTip(x, y, graphData.getPercent()+"%");
						}else{
							source.provideToolTip(x, y, toolTip);
						}
					}
				}
			}
		}

		public void mouseDownRight(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseDownLeft(Renderer source, int x, int y, DisplayCell cell) {
		}

		public void mouseDoubleClicked(Renderer source, int x, int y, DisplayCell cell) {
		}

	};

	/**
	 * The chart provides no accessible name or state text.
	 */
	public String getAccessibleControlName() {
		return null;
	}

	public String getAccessibleStateText() {
		return null;
	}

}

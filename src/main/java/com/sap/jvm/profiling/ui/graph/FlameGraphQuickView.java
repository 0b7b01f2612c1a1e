/*
 * Draws a shrunken copy of the whole flame graph inside a gray, black-framed strip of the
 * renderer. It overlays a rectangle marking the part shown in the main view and turns mouse drags
 * on that rectangle into new FlameGraphResizeEvent values. paintQuickView lets an inner FlameGraph
 * paint into the strip and records its data-units-per-pixel resolution and row height.
 * paintQuickViewSelection converts the stored event into pixel fields, which the hit tests and
 * createFlameGraphResizeEvent then read. Calls therefore need the order paintQuickView,
 * paintQuickViewSelection, then the hit tests. Created events are only returned; the stored
 * visible part changes only through setVisibleGraphPartInDataUnit.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public final class FlameGraphQuickView {

	// 1 for the quickview frame around the whole flame graph + 3 for the top arrow 
	private static final int DISTANCE_OF_QUICKVIEW_FRAME_TO_FLAME_GRAPH_IN_PIXEL = 4;
	/**
	 * Frame thickness; doubled wherever both sides of the frame are subtracted.
	 */
	private static final int QUICKVIEW_FRAME_WIDTH_IN_PIXEL = 1;
	
	private static final int CROSS_LINE_LENGTH_IN_PIXEL = 5;
	private static final int CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL = 11; // square with 22 pixel around center of quick view selection
	
	/**
	 * Smallest selection width in pixels; converted to data units after each paint, and both
	 * resize cases keep the selection at least this wide.
	 */
	private static final int MINIMAL_SIZE_OF_RECTANGLE_REPRESENTING_VISIBLE_PART_OF_GRAPH_IN_PIXEL = 24;
	
	/**
	 * Half-width of the band around the left and right selection edges that counts as a resize
	 * grip rather than a move.
	 */
	private static final int ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL = 4;
	
	private final Renderer renderer;
	private final FlameGraphDataSet flameGraphDataSet;
	
	/**
	 * Inner graph sharing this renderer and data set; its resolution after painting drives every
	 * pixel to data-unit conversion here.
	 */
	private final FlameGraph flameGraph;
	
	/**
	 * Visible part of the main view, which starts as the whole data set; it is the base for the
	 * drawn selection and for every new event.
	 */
	private FlameGraphResizeEvent resizeEvent;
	/**
	 * Stays 1.0 until the first paintQuickView sets it from the inner graph.
	 */
	private float resolutionInDataUnitsPerPixel = 1.0f;
	/**
	 * Stays 0 until the first paintQuickView, so before that neither resize case enforces a
	 * minimum width.
	 */
	private long minimalSizeOfRectangleRepresentingVisiblePartOfGraphInDataUnit;

	/**
	 * Kept as a float so that row offsets convert to pixels without the truncation that the inner
	 * graph's int row height has.
	 */
	private float stackHeightInPixel = 1.0f;
	
	/**
	 * Center of the selection, used for the moving symbol and the square hit area.
	 */
	private int centerXInPixel = 0;
	private int centerYInPixel = 0;
	
	/**
	 * These pixel fields are written only by
	 * calculateRectangleRepresentingVisibleGraphPartCoordinatesInPixel, so they are stale until
	 * paintQuickViewSelection runs.
	 */
	private int offsetXInPixel;
	private int widthInPixel;

	/**
	 * offsetYInPixel is the top edge; the hit tests treat the rectangle as spanning down to
	 * offsetYInPixel - heightInPixel.
	 */
	private int offsetYInPixel;
	private int heightInPixel;

	
	/**
	 * Instantiates a quick view of the given {@link FlameGraphDataSet } object in the given <code>renderer</code>.
	 * @param renderer the context where to draw the quick view on
	 * @param flameGraphDataSet the {@link FlameGraphDataSet } object
	 * @param messageVerticalViewSizeTooSmall message shown when the vertical view size is too small
	 */
	public FlameGraphQuickView(Renderer renderer, FlameGraphDataSet flameGraphDataSet, String messageVerticalViewSizeTooSmall) {
		this.renderer = renderer;
		this.flameGraphDataSet = flameGraphDataSet;
		
		this.flameGraph = new FlameGraph(renderer, flameGraphDataSet);
		flameGraph.setMessageVerticalViewSizeTooSmall(messageVerticalViewSizeTooSmall);
		// Line drawing is disabled only for this inner graph.
		flameGraph.disableDrawLine();		

		// initially show whole flame graph always
		resizeEvent = new FlameGraphResizeEvent(0, 0, flameGraphDataSet.getLengthInDataUnit(), flameGraphDataSet.getRows().size(), flameGraphDataSet);	
	}
	
	/**
	 * Paint the whole flame graph.
	 * @param colorProvider provides the colors for the flame pieces
	 */
	public void paintQuickView(final FlameGraphColorProvider colorProvider) {
		int borderXInPixel = 0;
		// Example: for a 200x100 renderer the frame is drawn at x 0, y 99, width 199 and height
		// 96, and the inner area at x 1, y 98, width 197 and height 94.
		int borderWidthInPixel = renderer.getWidth() - QUICKVIEW_FRAME_WIDTH_IN_PIXEL;
		
		int borderYInPixel = renderer.getHeight() - QUICKVIEW_FRAME_WIDTH_IN_PIXEL;
		int borderHeightInPixel = renderer.getHeight() - DISTANCE_OF_QUICKVIEW_FRAME_TO_FLAME_GRAPH_IN_PIXEL;
		
		Rectangle drawingArea = new Rectangle(borderXInPixel + QUICKVIEW_FRAME_WIDTH_IN_PIXEL, borderYInPixel - QUICKVIEW_FRAME_WIDTH_IN_PIXEL, 
			borderWidthInPixel - (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2), borderHeightInPixel - (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2));
		
		// The fill is translucent, and alpha is restored to 255 before the frame is drawn so that
		// the frame stays opaque.
		renderer.setAlpha(100);
		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.fillRectangle(drawingArea.x, drawingArea.y, drawingArea.width, drawingArea.height);
		renderer.setAlpha(255);
		
		renderer.setForeground(Color.BLACK);
		renderer.drawRectangle(borderXInPixel, borderYInPixel, borderWidthInPixel, borderHeightInPixel);

		// fit to available flame graph quick view height
		stackHeightInPixel = (float) drawingArea.height / (float) flameGraphDataSet.getRows().size();					
		// Example: 94 pixels over 30 rows give 3.13f here, which the selection math uses, while
		// the inner graph gets the truncated 3.
		flameGraph.setStackHeightInPixel((int)stackHeightInPixel);
			
		// Rebases the area on the origin returned by getPainArea, keeping the same size, so that
		// the inner graph paints inside the frame.
		drawingArea = new Rectangle(renderer.getPainArea().x + drawingArea.x, renderer.getPainArea().y - (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2), 
			drawingArea.width, drawingArea.height);
		
		renderer.setPaintArea(drawingArea);
		flameGraph.paintGraph(colorProvider);
		// The resolution is known only after the graph has painted at this size, so the minimal
		// selection in data units is recomputed on every paint. Example: 24 pixels at 1000 units
		// per pixel give 24000.
		resolutionInDataUnitsPerPixel = flameGraph.getResolutionInDataUnitsPerPixel();
		minimalSizeOfRectangleRepresentingVisiblePartOfGraphInDataUnit = (long)(MINIMAL_SIZE_OF_RECTANGLE_REPRESENTING_VISIBLE_PART_OF_GRAPH_IN_PIXEL * resolutionInDataUnitsPerPixel);

		// Resets colors so later painting does not start from the black foreground set above.
		renderer.setDefaultColors();		
	}
		
	/**
	 * Maps data units to pixels using the resolution and row height from the last paintQuickView.
	 * The result is clamped so the rectangle starts at least two pixels in, stays inside the
	 * renderer width and never extends below zero.
	 */
	private void calculateRectangleRepresentingVisibleGraphPartCoordinatesInPixel() {
		offsetXInPixel = (int)(resizeEvent.getOffsetXInDataUnit() / resolutionInDataUnitsPerPixel);
		
		// respect minimal sizes in pixels and contain flame graph
		offsetXInPixel = Math.max(offsetXInPixel, 1 + QUICKVIEW_FRAME_WIDTH_IN_PIXEL);

		// Example: at 1000 units per pixel, 500000 units give 500 pixels; in a 400-pixel-wide
		// renderer with offset 2 this is capped at 400 - 2 - 2 = 396.
		widthInPixel = (int)(resizeEvent.getLengthXInDataUnit() / resolutionInDataUnitsPerPixel);
		
		// respect minimal sizes in pixels and contain flame graph
		widthInPixel = Math.max(1, Math.min(widthInPixel, renderer.getWidth() - (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2) - offsetXInPixel));
		
		// Rows are counted downward from the top. Example: with height 100, row height 3.2 and a
		// row offset of 5, the top edge is 100 - 2 - 16 = 82.
		offsetYInPixel = (int)(renderer.getHeight() - (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2) - resizeEvent.getOffsetYInDataUnit() * stackHeightInPixel);
		heightInPixel = (int)(resizeEvent.getLengthYInDataUnit() * stackHeightInPixel);		
		
		// keep the selection inside the flame graph
		heightInPixel = Math.min(heightInPixel, offsetYInPixel);
		
		centerXInPixel = offsetXInPixel + widthInPixel / 2;
		// Subtracts because the rectangle extends downward from offsetYInPixel.
		centerYInPixel = offsetYInPixel - heightInPixel / 2;
	}

	private void paintRectangleRepresentingVisibleGraphPart() {
		renderer.setForeground(Color.BLACK);
		// Line width 2 makes the selection frame thicker than the quick-view frame.
		renderer.setLineWidth(QUICKVIEW_FRAME_WIDTH_IN_PIXEL + 1);
		renderer.drawRectangle(offsetXInPixel, offsetYInPixel, widthInPixel, heightInPixel);
	}

	/**
	 * Draws a three-step triangle: 5 pixels wide at 6 pixels from the center, 3 wide at 7 and a
	 * single point at 8. An orientation of 1 or -1 chooses the side.
	 */
	private void drawVerticalArrow(int orientationY) {
		renderer.drawLine(centerXInPixel - 2, centerYInPixel + 3 * orientationY * 2, centerXInPixel + 2, centerYInPixel + 3 * orientationY * 2); 
		renderer.drawLine(centerXInPixel - 1, centerYInPixel + 3 * orientationY * 2 + orientationY, centerXInPixel + 1, centerYInPixel + 3 * orientationY * 2 + orientationY); 
		renderer.drawPoint(centerXInPixel, centerYInPixel + 3 * orientationY * 2 + orientationY * 2);
	}
	
	/**
	 * Same triangle as drawVerticalArrow, turned sideways.
	 */
	private void drawHorizontalArrow(int orientationX) {
		renderer.drawLine(centerXInPixel + 3 * orientationX * 2, centerYInPixel + 2, centerXInPixel + 3 * orientationX * 2, centerYInPixel - 2);
		renderer.drawLine(centerXInPixel + 3 * orientationX * 2 + orientationX, centerYInPixel + 1, centerXInPixel + 3 * orientationX * 2 + orientationX, centerYInPixel - 1);
		renderer.drawPoint(centerXInPixel + 3 * orientationX * 2 + orientationX * 2, centerYInPixel);
	}

	private void drawTopArrow() {
		drawVerticalArrow(1);
	}

	private void drawBottomArrow() {
		drawVerticalArrow(-1);
	}
	
	private void drawLeftArrow() {
		drawHorizontalArrow(-1);
	}
	
	private void drawRightArrow() {
		drawHorizontalArrow(1);
	}
	
	/**
	 * Draws a 22-pixel square around the center, a cross with 5-pixel arms, and four arrows at 6
	 * to 8 pixels out, so the arrows sit between the cross ends and the square.
	 */
	private void paintMovingSymbolInsideRectangleRepresentingVisibleGraphpart() {
		renderer.setForeground(Color.BLACK);
		renderer.setLineWidth(QUICKVIEW_FRAME_WIDTH_IN_PIXEL + 1);
		renderer.drawRectangle(centerXInPixel - CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL, centerYInPixel + CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL, CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL * 2, CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL * 2);
		renderer.setLineWidth(QUICKVIEW_FRAME_WIDTH_IN_PIXEL);
		renderer.drawLine(centerXInPixel - CROSS_LINE_LENGTH_IN_PIXEL, centerYInPixel, centerXInPixel + CROSS_LINE_LENGTH_IN_PIXEL, centerYInPixel);
		renderer.drawLine(centerXInPixel, centerYInPixel - CROSS_LINE_LENGTH_IN_PIXEL, centerXInPixel, centerYInPixel + CROSS_LINE_LENGTH_IN_PIXEL);
		drawTopArrow();
		drawBottomArrow();
		drawLeftArrow();
		drawRightArrow();
	}

	/**
	 * Must follow paintQuickView so that the resolution and row height match the painted graph; it
	 * also refreshes the fields the hit tests read.
	 */
	public void paintQuickViewSelection() {
		calculateRectangleRepresentingVisibleGraphPartCoordinatesInPixel();
		paintRectangleRepresentingVisibleGraphPart();
		paintMovingSymbolInsideRectangleRepresentingVisibleGraphpart();

		renderer.setDefaultColors();
	}
	
	/**
	 * Only stores the event; the new selection appears on the next paintQuickViewSelection.
	 */
	public void setVisibleGraphPartInDataUnit(FlameGraphResizeEvent resizeEvent) {
		this.resizeEvent = resizeEvent;
	}
	
	/**
	 * True inside the 22-pixel square around the center, or strictly inside the selection with the
	 * 4-pixel edge bands excluded.
	 */
	boolean isInMoveArea(int offsetX, int offsetY) {
		if ((centerXInPixel - CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL <= offsetX && offsetX <= centerXInPixel + CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL && 
			 centerYInPixel - CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL <= offsetY && offsetY <= centerYInPixel + CROSS_LINE_RECTANGLE_HALF_LENGTH_IN_PIXEL) ||
			(offsetX > offsetXInPixel + ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL && 
			 offsetX < offsetXInPixel + widthInPixel - ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL && 
			 offsetYInPixel >= offsetY && offsetY >= offsetYInPixel - heightInPixel)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Covers 4 pixels on either side of the left edge. On a narrow selection this band can overlap
	 * the move square. Example: with offset 100 and width 10 the center is 105, and x = 100
	 * satisfies both this test and isInMoveArea.
	 */
	boolean isInLeftResizeArea(int offsetX, int offsetY) {
		if (offsetXInPixel - ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL <= offsetX && offsetX <= offsetXInPixel + ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL && 
			offsetYInPixel >= offsetY && offsetY >= offsetYInPixel - heightInPixel) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Mirrors isInLeftResizeArea at the right edge, offsetXInPixel + widthInPixel.
	 */
	boolean isInRightResizeArea(int offsetX, int offsetY) {
		if (offsetXInPixel + widthInPixel - ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL <= offsetX && offsetX <= offsetXInPixel + widthInPixel + ACCEPT_INTOLERANCE_FOR_RESIZING_IN_PIXEL &&
			offsetYInPixel >= offsetY && offsetY >= offsetYInPixel - heightInPixel) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Converts a pixel drag into a clamped event for the given type, and returns null when the
	 * clamped result equals the current selection.
	 */
	FlameGraphResizeEvent createFlameGraphResizeEvent(int moveXInPixel, int moveYInPixel, FlameGraphResizeEventType resizeEventType) {
		long offsetXInDataUnit;
		long lengthXInDataUnit;

		long currentOffsetXInDataUnit = resizeEvent.getOffsetXInDataUnit();
		long currentLengthXInDataUnit = resizeEvent.getLengthXInDataUnit();
		
		switch (resizeEventType) {
			case MOVE:
				// Example: 3 pixels at 1000 units per pixel shift the offset by 3000; the result
				// is then clamped to the range 0 to total length minus selection length.
				offsetXInDataUnit = (long)(moveXInPixel * resolutionInDataUnitsPerPixel + currentOffsetXInDataUnit);
				lengthXInDataUnit = currentLengthXInDataUnit;
				
				if (offsetXInDataUnit < 0) {
					offsetXInDataUnit = 0;
				}
				else if (offsetXInDataUnit + lengthXInDataUnit > flameGraphDataSet.getLengthInDataUnit()) {
					offsetXInDataUnit = flameGraphDataSet.getLengthInDataUnit() - lengthXInDataUnit;
				}
				
				int moveOffsetYInDataUnit;
				int moveLengthYInDataUnit;
				
				int currentOffsetYInDataUnit = resizeEvent.getOffsetYInDataUnit();
				int currentLengthYInDataUnit = resizeEvent.getLengthYInDataUnit();		
				
				// Truncating to int means a drag smaller than one row height leaves the row offset
				// unchanged. Example: 2 / 3.2 + 5 = 5.625 gives 5.
				moveOffsetYInDataUnit = (int)(moveYInPixel / stackHeightInPixel + currentOffsetYInDataUnit);
				moveLengthYInDataUnit = currentLengthYInDataUnit;

				if (moveOffsetYInDataUnit < 0) {
					moveOffsetYInDataUnit = 0;
				}
				else if (moveOffsetYInDataUnit + moveLengthYInDataUnit > flameGraphDataSet.getRows().size()) {
					moveOffsetYInDataUnit = flameGraphDataSet.getRows().size() - moveLengthYInDataUnit;
				}

				// A move that is clamped in both directions back to the current position produces
				// no event.
				if (offsetXInDataUnit == currentOffsetXInDataUnit && moveOffsetYInDataUnit == currentOffsetYInDataUnit) {
					return null; // no change no event
				}
				else {
					return new FlameGraphResizeEvent(offsetXInDataUnit, moveOffsetYInDataUnit, lengthXInDataUnit, moveLengthYInDataUnit, flameGraphDataSet);
				}
				
			case RESIZE_LEFT:
				// apply resize left
				offsetXInDataUnit = currentOffsetXInDataUnit + (int)(moveXInPixel * resolutionInDataUnitsPerPixel);
				
				if (offsetXInDataUnit < 0) {
					offsetXInDataUnit = 0;
				}

				// Checked before the minimum-width rule, so a drag clamped at 0 while already at 0
				// returns immediately.
				if (offsetXInDataUnit == currentOffsetXInDataUnit) {
					return null; // no change no event
				}
				
				// ...while respecting the minimal size of the rectangle representing the visible part of the graph
				long currentOffsetPlusLengthXInDataUnit = currentLengthXInDataUnit + currentOffsetXInDataUnit;
				long resizeLeftNewWidthInDataUnit = currentOffsetPlusLengthXInDataUnit - offsetXInDataUnit;
			
				// Keeps the right edge fixed. Example: with a right edge at 100000, a minimum of
				// 24000 and a dragged offset of 90000, the width becomes 24000 and the offset
				// 76000.
				if (resizeLeftNewWidthInDataUnit < minimalSizeOfRectangleRepresentingVisiblePartOfGraphInDataUnit) {
					resizeLeftNewWidthInDataUnit = minimalSizeOfRectangleRepresentingVisiblePartOfGraphInDataUnit;
					offsetXInDataUnit = currentOffsetPlusLengthXInDataUnit - resizeLeftNewWidthInDataUnit;
				}
				
				// Needed again because the minimum-width correction can return the offset to its
				// current value.
				if (offsetXInDataUnit == currentOffsetXInDataUnit) {
					return null; // no change no event
				}

				return new FlameGraphResizeEvent(offsetXInDataUnit, resizeEvent.getOffsetYInDataUnit(), resizeLeftNewWidthInDataUnit, resizeEvent.getLengthYInDataUnit(), flameGraphDataSet);

			case RESIZE_RIGHT:
				// apply resize right ...
				long resizeRightNewWidthInDataUnit = currentLengthXInDataUnit + (int)(moveXInPixel * resolutionInDataUnitsPerPixel);
				
				// ... while respecting the minimal size of the rectangle representing the visible part of the graph ...
				resizeRightNewWidthInDataUnit = Math.max(resizeRightNewWidthInDataUnit, minimalSizeOfRectangleRepresentingVisiblePartOfGraphInDataUnit);
				
				// ... and while ensuring that the new visible selection does not exceed the flame graph boundaries
				if (resizeRightNewWidthInDataUnit + currentOffsetXInDataUnit > flameGraphDataSet.getLengthInDataUnit()) {
					// Runs after the minimum is applied, so the data-set end wins. Example: with a
					// total of 1000000 and an offset of 990000 the width is capped at 10000 even
					// if the minimum is 24000.
					resizeRightNewWidthInDataUnit = flameGraphDataSet.getLengthInDataUnit() - currentOffsetXInDataUnit;
				}

				if (currentLengthXInDataUnit == resizeRightNewWidthInDataUnit) {
					return null; // no change no event
				}

				return new FlameGraphResizeEvent(currentOffsetXInDataUnit, resizeEvent.getOffsetYInDataUnit(), resizeRightNewWidthInDataUnit, resizeEvent.getLengthYInDataUnit(), flameGraphDataSet);

			default:
				return null;
		}
	}

	float getPercentageXLength() {
		if (flameGraphDataSet.getLengthInDataUnit() == 0) {
 			return 0;
		}
		else {
			// Long integer division truncates before conversion to float. Example: one third of
			// the length yields 33, not 33.33.
			return (100 *resizeEvent.getLengthXInDataUnit() /  flameGraphDataSet.getLengthInDataUnit());
		}
	}
	
	/**
	 * Returns 2 + 4 = 6 pixels, the same gap between the renderer height and the inner
	 * drawing-area height that paintQuickView uses.
	 */
	public static int getVerticalSpaceUsedByQuickViewFrameInPixels() {
		return (QUICKVIEW_FRAME_WIDTH_IN_PIXEL * 2) + DISTANCE_OF_QUICKVIEW_FRAME_TO_FLAME_GRAPH_IN_PIXEL;
	}

}

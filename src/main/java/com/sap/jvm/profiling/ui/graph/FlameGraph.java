package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

/**
 * Renders a data set through a Renderer, keeping a selected window in data units and mapping it to
 * pixels; row 0 sits at the bottom.
 */
public final class FlameGraph {

	private final Renderer renderer;

	/**
	 * Height of the line left free between two rows when drawing. When two
	 * consecutive rows at the same x-position have the same fill color, the
	 * line allows to see that they belong to different rows. Setting this to
	 * zero stops drawing the lines.
	 */
	private int drawLineHeightInPixel = 1;

	protected final FlameGraphDataSet data;
	private int stackHeightInPixel;

	/**
	 * Length of the whole data set in data unit.
	 */
	private final long dataLengthInDataUnit;

	/**
	 * The scaling factor to map from PixelSpace to DataUnitSpace. The subtlety
	 * with this number is that the number of data units per pixel usually does
	 * not invert to an integer.
	 */
	private float resolutionInDataUnitsPerPixel = 0.0f;

	private long selectedOffsetXInDataUnit;
	private long selectedWidthInDataUnit;
	private long selectedEndpointXInDataUnit;
	private int selectedOffsetYInDataUnit;
	private int selectedHeightInDataUnit;

	private int selectionXInPixel = 0;
	private int selectionWidthInPixel = 0;

	private String messageVerticalViewSizeTooSmall;

	public FlameGraph(final Renderer renderer, final FlameGraphDataSet data) {
		this.renderer = renderer;
		this.data = data;
		this.dataLengthInDataUnit = this.data.getLengthInDataUnit();
		// Starts with everything selected: all data units horizontally and every row vertically.
		setSelectionCoordinates(0, dataLengthInDataUnit, 0, this.data.getRows().size());
		setStackHeightInPixel(20);
	}

	private void setSelectionCoordinates(long selectedOffsetXInDataUnit, long selectedWidthInDataUnit,
			int selectedOffsetYInDataUnit, int selectedHeightInDataUnit) {
		this.selectedOffsetXInDataUnit = selectedOffsetXInDataUnit;
		this.selectedWidthInDataUnit = selectedWidthInDataUnit;
		// The cached endpoint is only correct while all selection changes go through this method.
		this.selectedEndpointXInDataUnit = this.selectedOffsetXInDataUnit + this.selectedWidthInDataUnit;
		this.selectedOffsetYInDataUnit = selectedOffsetYInDataUnit;
		this.selectedHeightInDataUnit = selectedHeightInDataUnit;
	}

	/**
	 * Sets the height of the stack in pixel. The default is 20.
	 */
	public void setStackHeightInPixel(final int stackHeightInPixel) {
		this.stackHeightInPixel = stackHeightInPixel;
	}

	public float getStackHeightInPixel() {
		return this.stackHeightInPixel;
	}

	void disableDrawLine() {
		this.drawLineHeightInPixel = 0;
	}

	public long getSelectedOffsetXInDataUnit() {
		return selectedOffsetXInDataUnit;
	}

	public long getSelectedWidthInDataUnit() {
		return selectedWidthInDataUnit;
	}

	int getSelectedOffsetYInDataUnit() {
		return selectedOffsetYInDataUnit;
	}

	int getSelectedHeightInDataUnit() {
		return this.selectedHeightInDataUnit;
	}

	/**
	 * Draws the graph. Note that a height of the drawing area of zero or less
	 * means that no rectangles are drawn at all.
	 */
	public void paintGraph(final FlameGraphColorProvider colorProvider) {
		if (!data.isEmpty()) {
			drawFireBurn(colorProvider);
		}

		renderer.setDefaultColors();
	}

	/**
	 * This is the position of the row in relation to the visible area. So
	 * 0 means that it is in the visible area, or in the case of the lowest row
	 * that it is lying below it. Of course a negative number means that its
	 * height in pixel lies completely above the drawing area.
	 */
	private boolean isRowCompletelyAboveDrawingArea(final int rowIndexRelativeToVisibleArea) {
		boolean isCompletelyAboveDrawingArea;
		if (rowIndexRelativeToVisibleArea < 0) {
			isCompletelyAboveDrawingArea = true;
		} else {
			isCompletelyAboveDrawingArea = false;
		}
		return isCompletelyAboveDrawingArea;
	}

	/**
	 * The y-position of a row only decreases with the row index, so if a row
	 * can not be drawn visibly then further rows can not either. So this check
	 * can be used to stop the drawing loop altogether.
	 */
	private boolean wouldRectanglesForFlameRowLieCompletelyBelowVisibleArea(final int yInPixel) {
		boolean boundaryCaseForDrawingLineWouldExceedZero;
		if (yInPixel <= this.drawLineHeightInPixel) {
			boundaryCaseForDrawingLineWouldExceedZero = true;
		} else {
			boundaryCaseForDrawingLineWouldExceedZero = false;
		}
		return boundaryCaseForDrawingLineWouldExceedZero;
	}

	private int adjustFlamePieceDrawingHeightIfRowCanNotBeDrawnCompletely(final int yInPixel,
			final int regularflamePieceDrawingHeightInPixel) {
		final int adjustedFlamePieceDrawingHeightInPixel;
		if (regularflamePieceDrawingHeightInPixel < yInPixel) {
			adjustedFlamePieceDrawingHeightInPixel = regularflamePieceDrawingHeightInPixel;
		} else {
			adjustedFlamePieceDrawingHeightInPixel = yInPixel;
		}
		return adjustedFlamePieceDrawingHeightInPixel;
	}

	private void drawFireBurn(final FlameGraphColorProvider colorProvider) {
		try {
			final int heightOfDrawingArea = renderer.getHeight();
			if (heightOfDrawingArea <= 0) {
				// With no height, no rows count as shown, so later resize events carry a height of
				// zero.
				selectedHeightInDataUnit = 0;
				// Nothing to do, we don't even have any screen real estate
				return;
			}

			final int widthOfDrawingArea = renderer.getWidth();

			if (widthOfDrawingArea <= 0) {
				// Nothing to do, we don't have any screen real estate
				return;
			}

			// Recomputed on every paint. Hit testing and resize events use the value from the last
			// paint, and it is zero before the first one. Example: 10000 data units over 800
			// pixels gives 12.5 units per pixel.
			resolutionInDataUnitsPerPixel = (float) selectedWidthInDataUnit / widthOfDrawingArea;

			renderer.setDefaultBackground(colorProvider.getDefaultBackground());

			// Below one pixel per row, the rows cannot be laid out. The optional message is then
			// centered instead.
			if (stackHeightInPixel < 1) {
				if (messageVerticalViewSizeTooSmall != null) {
					renderer.setForeground(Color.BLACK);
					renderer.setFont(new Font("", renderer.getFont().getSize(), Font.Style.ITALIC));
					final int messageWidth = renderer.getStringWidth(messageVerticalViewSizeTooSmall);
					renderer.drawString(messageVerticalViewSizeTooSmall, (widthOfDrawingArea - messageWidth) / 2,
							heightOfDrawingArea / 2);
				}

				return;
			}

			renderer.setForeground(Color.WHITE);

			// Each rectangle is shorter by the gap height, so 20 pixel rows with a 1 pixel gap are
			// filled 19 pixels high.
			final int regularflamePieceDrawingHeightInPixel = stackHeightInPixel - drawLineHeightInPixel;
			int rowIndexRelativeToVisibleArea = 0;
			for (FlameGraphDataSet.FlameRow flameRow : data.getRows()) {
				// Rows below the vertical offset are skipped, not drawn.
				rowIndexRelativeToVisibleArea = flameRow.getRowIndex() - selectedOffsetYInDataUnit;
				if (isRowCompletelyAboveDrawingArea(rowIndexRelativeToVisibleArea)) {
					continue;
				}

				// Y is measured from the bottom. Example: height 100 and stack height 20 put
				// relative row 2 at y = 60.
				int currentOffsetYInPixel = heightOfDrawingArea - stackHeightInPixel * rowIndexRelativeToVisibleArea;

				// The break assumes rows are ordered by increasing row index.
				if (wouldRectanglesForFlameRowLieCompletelyBelowVisibleArea(currentOffsetYInPixel)) {
					// There is no point in continuing with deeper flameRow
					break;
				}

				// The height is clamped to y, so a partly fitting row is cut at zero instead of
				// passing it.
				final int adjustedFlamePieceDrawingHeightInPixel = adjustFlamePieceDrawingHeightIfRowCanNotBeDrawnCompletely(
						currentOffsetYInPixel, regularflamePieceDrawingHeightInPixel);

				for (FlameGraphDataSet.FlamePiece pieceOfFlameRow : flameRow.getPieces()) {

					long currentOffsetXInDataUnit = pieceOfFlameRow.getOffsetInDataUnit();
					// The break assumes the pieces in a row are ordered by offset.
					if (currentOffsetXInDataUnit >= selectedEndpointXInDataUnit) {
						// There is no point in continuing with this row
						break;
					}

					// Clips the piece to the selection. Example: selection offset 100 and width
					// 50, piece offset 80 and length 40 become offset 0 and length 20.
					currentOffsetXInDataUnit -= selectedOffsetXInDataUnit;
					long currentLengthXInDataUnit = pieceOfFlameRow.getLengthInDataUnit();
					// The piece ends before the selection starts. One ending exactly at the start
					// keeps length 0 and is dropped below.
					if (currentOffsetXInDataUnit < -currentLengthXInDataUnit) {
						continue;
					}
					if (currentOffsetXInDataUnit < 0) {
						currentLengthXInDataUnit = currentOffsetXInDataUnit + currentLengthXInDataUnit;
						currentOffsetXInDataUnit = 0;
					}
					// Cuts off the part that reaches past the right edge of the selection.
					if (currentLengthXInDataUnit + currentOffsetXInDataUnit > selectedWidthInDataUnit) {
						currentLengthXInDataUnit = selectedWidthInDataUnit - currentOffsetXInDataUnit;
					}
					// Rounding can shrink narrow pieces to zero pixels, and those are skipped.
					final int currentLengthXInPixel = Math.round(currentLengthXInDataUnit / resolutionInDataUnitsPerPixel);
					if (currentLengthXInPixel == 0) {
						// Don't try to draw rectangles with zero width,
						// because those are not visible
						continue;
					}

					final int currentOffsetXInPixel = Math.round(currentOffsetXInDataUnit / resolutionInDataUnitsPerPixel);

					renderer.setFillColor(colorProvider.getFillColor(pieceOfFlameRow));

					renderer.fillRectangle(currentOffsetXInPixel, currentOffsetYInPixel, currentLengthXInPixel,
							adjustedFlamePieceDrawingHeightInPixel);
				}
			}

			// Example: a height of 110 with a stack height of 20 fits 6 rows, at least partly.
			final int maximalNumberOfStackEntriesThatCanBeDisplayedAtLeastPartially = (int) Math
					.ceil((double) heightOfDrawingArea / stackHeightInPixel);
			// Uses the last row examined, including the one that stopped the loop. If every row
			// lay above the view, this value can be zero or less.
			selectedHeightInDataUnit = Math.min(rowIndexRelativeToVisibleArea + 1,
					maximalNumberOfStackEntriesThatCanBeDisplayedAtLeastPartially);

		} finally {
			// Runs on the early returns too, so colors are reset on every path.
			renderer.setDefaultColors();
		}
	}

	public void paintSelection(final List<FlameGraphDataSet.FlamePiece> selectedFlamePieces) {

		renderer.setForeground(Color.BLACK);
		renderer.setLineWidth(2);

		for (FlameGraphDataSet.FlamePiece selectedFlamePiece : selectedFlamePieces) {
			final int rowIndexRelativeToVisibleArea = selectedFlamePiece.getRowIndex() - selectedOffsetYInDataUnit;
			if (rowIndexRelativeToVisibleArea >= 0) {
				// Only draw if the row is not above the visible row
				if (selectedFlamePiece.getOffsetInDataUnit() + selectedFlamePiece.getLengthInDataUnit() >= selectedOffsetXInDataUnit
						&& selectedFlamePiece.getOffsetInDataUnit() <= selectedEndpointXInDataUnit) {
					// and if it is not on the left or on the right outside of
					// the relevant x values

					final int y = renderer.getHeight() - stackHeightInPixel * rowIndexRelativeToVisibleArea;
					// Uses the resolution from the last paint. The outline is one pixel shorter
					// than the row.
					renderer.drawRectangle(
							Math.round((selectedFlamePiece.getOffsetInDataUnit() - selectedOffsetXInDataUnit) / resolutionInDataUnitsPerPixel), y,
							Math.round(selectedFlamePiece.getLengthInDataUnit() / resolutionInDataUnitsPerPixel), stackHeightInPixel - 1);
				}
			}
		}

		renderer.setDefaultColors();
		renderer.setLineWidth(1);

	}

	public void paintGraphSelection() {
		// A selection starting at x = 0 is drawn only if its width is non-zero.
		if (selectionXInPixel > 0 || selectionWidthInPixel != 0) {
			renderer.setAlpha(100);
			renderer.setFillColor(Color.DARK_GRAY);
			renderer.fillRectangle(selectionXInPixel, renderer.getHeight(), selectionWidthInPixel, renderer.getHeight());
			renderer.setDefaultColors();
			renderer.setAlpha(255);
		}
	}

	private int getYInDataUnit(int yInPixel) {
		int yInDataUnit;
		// Y-axis is upside down
		yInDataUnit = selectedOffsetYInDataUnit + (renderer.getHeight() - yInPixel) / stackHeightInPixel;
		return yInDataUnit;
	}

	private int getXInDataUnit(int xInPixel) {
		int xInDataUnit;
		// Rounds to the nearest data unit, using the resolution from the last paint.
		xInDataUnit = Math.round(selectedOffsetXInDataUnit + resolutionInDataUnitsPerPixel * xInPixel);
		return xInDataUnit;
	}

	public FlameGraphDataSet.FlamePiece getVisiblePieceAt(int xInPixel, int yInPixel) {
		final int yInDataUnit = getYInDataUnit(yInPixel);
		final int xInDataUnit = getXInDataUnit(xInPixel);

		return data.getVisiblePieceAt(yInDataUnit, xInDataUnit, resolutionInDataUnitsPerPixel);
	}

	/**
	 * x and y are the position in pixel, e.g. where the mouse was clicked.
	 */
	public boolean hasVisiblePieceAt(int x, int y) {
		boolean hasVisiblePieceAt = false;

		FlameGraphDataSet.FlamePiece visiblePiece = getVisiblePieceAt(x, y);

		if (visiblePiece != null) {
			hasVisiblePieceAt = true;

		}
		return hasVisiblePieceAt;
	}

	private boolean checkResizeEvent(FlameGraphResizeEvent resizeEvent) {
		boolean checkEvent = true;

		// Rejects empty or negative widths, an x offset past the end of the data, and a y offset
		// past the last row. An offset equal to the data length passes, and the height is not
		// checked.
		if (resizeEvent.getLengthXInDataUnit() <= 0 || resizeEvent.getOffsetXInDataUnit() > dataLengthInDataUnit
				|| resizeEvent.getOffsetYInDataUnit() >= data.getRows().size()) {
			checkEvent = false;
		}
		return checkEvent;
	}

	public void setMessageVerticalViewSizeTooSmall(final String messageVerticalViewSizeTooSmall) {
		this.messageVerticalViewSizeTooSmall = messageVerticalViewSizeTooSmall;
	}

	public boolean setSelectedGraphPartInPixel(int xInPixel, int widthInPixel) {
		// A leftward drag gives a negative width. Example: x 300 and width -100 become x 200 and
		// width 100.
		if (widthInPixel < 0) {
			widthInPixel = -widthInPixel;
			xInPixel -= widthInPixel;
		}
		// x must be strictly positive, and the selection must end inside the drawing width.
		if (xInPixel > 0 && xInPixel + widthInPixel <= renderer.getWidth()) {
			selectionXInPixel = xInPixel;
			selectionWidthInPixel = widthInPixel;
			return true;
		}

		return false;
	}

	public boolean setVisibleGraphPartInDataUnit(final FlameGraphResizeEvent resizeEvent) {
		if (checkResizeEvent(resizeEvent)) {
			setSelectionCoordinates(resizeEvent.getOffsetXInDataUnit(), resizeEvent.getLengthXInDataUnit(),
					resizeEvent.getOffsetYInDataUnit(), resizeEvent.getLengthYInDataUnit());
			return true;
		}
		return false;
	}

	/**
	 * @param offsetXInPixel The x-offset of the new selected area in the x-pixel
	 *        coordinate axis.
	 * @param widthInPixel The length of the new selected area in pixels.
	 * @return A new resize event with the new coordinates in DataUnit space.
	 */
	public FlameGraphResizeEvent createFlameGraphResizeEvent(int offsetXInPixel, int widthInPixel) {
		// The cast truncates. Example: resolution 12.5 and 40 pixels give 500 data units.
		final long dx = (long) (selectedOffsetXInDataUnit + resolutionInDataUnitsPerPixel * offsetXInPixel);
		final int dy = selectedOffsetYInDataUnit;
		final long dwidth = (long) (resolutionInDataUnitsPerPixel * widthInPixel);
		// The vertical extent carries over from the last paint.
		final int dheight = selectedHeightInDataUnit;

		return new FlameGraphResizeEvent(dx, dy, dwidth, dheight, data);
	}

	FlameGraphResizeEvent createFlameGraphResizeEvent() {
		return new FlameGraphResizeEvent(selectedOffsetXInDataUnit, selectedOffsetYInDataUnit, selectedWidthInDataUnit,
				selectedHeightInDataUnit, data);
	}

	public float getResolutionInDataUnitsPerPixel() {
		return this.resolutionInDataUnitsPerPixel;
	}

}

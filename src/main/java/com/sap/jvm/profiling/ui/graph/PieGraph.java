package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Arc;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Abstract class for 2D and 3D pie graphs.
 */
public abstract class PieGraph {
	/**
	 * Graph type. Currently supported 3D and 2D.
	 */
	public static enum GraphType {
		Graph2D, Graph3D
	}

	/**
	 * Data for the pie graph
	 */
	protected PieGraphDataSet data;

	protected Rectangle paintCell;
	protected PieSize pieSize;
	protected Renderer renderer;

	private boolean isFixedTooltipTransparent = true;
	private double fillRatio;

	PieGraph(Renderer renderer, PieGraphDataSet data) {
		this.renderer = renderer;
		this.data = data;
		paintCell = new Rectangle();
		// PieSize reads paintCell and calls the abstract calculateDrawingArea* methods, so
		// paintCell must already be set, and those methods run here before any subclass
		// constructor body.
		pieSize = new PieSize();

		// Default fill ratio, which setFillRatio can change.
		fillRatio = 0.65;
	}

	/**
	 * Draws the graph
	 * 
	 * @param paintCell
	 *            the cell were the graph is drawn
	 * @param provider
	 *            the tool tip content provider for the pie pieces
	 */
	protected abstract void paintGraph(Rectangle paintCell, PieGraphToolTipProvider provider);

	/**
	 * Draws only the graph tools
	 * 
	 * @param paint_cell
	 *            the cell were the graph is drawn
	 * @param provider
	 *            the tool tip content provider for the pie pieces
	 */
	protected abstract void paintGraphTools(Rectangle paint_cell, PieGraphToolTipProvider provider);

	protected abstract int getDistance(PieGraphDataSet.PiePiece p);

	/**
	 * Overwrite this method in order to recalculate the variables that are
	 * depending on the paint area
	 */
	protected void graphAreaResized() {
		// clear the pie size object so its variables will be recalculated
		pieSize = new PieSize();
	}

	/**
	 * Draws a caption for the given pie piece
	 * 
	 * @param x
	 *            the x center of the graph
	 * @param y
	 *            the y center of the graph
	 * @param angle
	 *            the pieces angle
	 * @param width
	 *            the width of the graph
	 * @param height
	 *            the height of the graph
	 * @param length
	 *            the distance of line which starts in the center to the angle
	 *            position
	 * @param caption
	 *            the caption text.
	 */
	protected void drawCaption(int x, int y, int angle, int width,
			int height, double length, String caption) {
		if (caption != null) {
			// A negative angle stays negative after %, so it fails the 90..270 test below and the
			// caption goes on the right side.
			angle = angle % 360;
			// Adds 8px of horizontal and 4px of vertical padding around the text.
			int cap_width = renderer.getStringWidth(caption) + 8;
			int cap_heigh = renderer.getFontHeight() + 4;
			// The leader line runs from 75% to 125% of the radius, so it starts inside the piece
			// and ends outside it.
			int[] p1 = getPoint(x, y, angle, width, height, (int) (length * 0.75));
			int[] p2 = getPoint(x, y, angle, width, height, (int) (length * 1.25));
			int[] p3 = new int[] { 0, p2[1] };
			int[] p = new int[] { 0, 0 };

			// Pieces in the left half get the 5px elbow and the caption to the left of p2. All
			// other pieces get them to the right.
			if (angle > 90 && angle < 270) {
				p3[0] = p2[0] - 5;
				p = new int[] { p3[0] - cap_width - 6,
						p3[1] + (cap_heigh / 2) };
			} else {
				p3[0] = p2[0] + 5;
				p = new int[] { p3[0] + 3, p3[1] + (cap_heigh / 2) };
			}
			// draw the lines
			renderer.setForeground(Color.GRAY);
			renderer.drawLine(p1[0], p1[1], p2[0], p2[1]);
			renderer.drawLine(p2[0], p2[1], p3[0], p3[1]);

			// draw the caption box
			if (isFixedTooltipTransparent) {
				// fill transparent
				renderer.setAlpha(100);
				renderer.setFillColor(Color.GRAY);
				// The two 3px gray strips are offset from the box to form its shadow.
				renderer.fillRectangle(p[0] + 3, p[1] - cap_heigh, cap_width, 3);
				renderer.fillRectangle(p[0] + cap_width, p[1] - 3, 3,
						cap_heigh - 3);

				renderer.setFillColor(Color.TOOLTIP_YELLOW);
				renderer.fillRectangle(p[0], p[1], cap_width, cap_heigh);
				// Alpha is reset so later drawing is opaque again.
				renderer.setAlpha(255);
			} else {
				renderer.setFillColor(Color.TOOLTIP_LIGHT_YELLOW);
				renderer.fillRectangle(p[0], p[1], cap_width, cap_heigh);
			}

			// draw the caption text
			renderer.setForeground(Color.BLACK);
			boolean oldAntialias = renderer.isAntialiased();
			renderer.setAntialiased(true);
			
			renderer.drawRectangle(p[0], p[1], cap_width, cap_heigh);
			renderer.drawString(caption, p[0] + 4, p[1] - 2);
			// Restores the caller's antialias setting, which was changed only for the box outline
			// and text.
			renderer.setAntialiased(oldAntialias);
		}
	}

	/**
	 * Enables/disables transparency for the fixed tool tip representation.
	 * 
	 * @param enable
	 *            if true the fixed tool tip will be drawn transparent
	 */
	protected void enableTransparentFixedToolTips(boolean enable) {
		isFixedTooltipTransparent = enable;
	}

	/**
	 * Returns the point on the ellipse.
	 * 
	 * @param x
	 *            the x center of the graph
	 * @param y
	 *            the y center of the graph
	 * @param angle
	 *            the pieces angle
	 * @param width
	 *            the width of the graph
	 * @param height
	 *            the height of the graph
	 * @param distance
	 *            the distance of line which starts in the center to the angle
	 *            position
	 * @return the point
	 */
	protected int[] getPoint(double x, double y, double angle, double width,
			double height, double distance) {
		// The y offset is scaled by height/width so that points land on the ellipse rather than a
		// circle. For angle 90, distance 100, width 200 and height 100, dy is 50. A width of 0
		// makes the ratio non-finite.
		double rad = Math.toRadians(angle);
		double dx = (Math.cos(rad) * distance);
		double dy = (Math.sin(rad) * distance)
				* (height / width);
		return new int[] { (int) Math.round(x + dx), (int) Math.round(y + dy) };
	}

	/**
	 * Draws a line from the center to the angle position
	 * 
	 * @param x
	 *            the x center of the graph
	 * @param y
	 *            the y center of the graph
	 * @param angle
	 *            the pieces angle
	 * @param width
	 *            the width of the graph
	 * @param height
	 *            the height of the graph
	 * @param length
	 *            the distance of line which starts in the center to the angle
	 *            position
	 */
	protected void drawAngleLine(double x, double y, double angle,
			double width, double height, double length) {
		int[] p = getPoint(x, y, angle, width, height, length);
		renderer.drawLine((int) Math.round(x), (int) Math.round(y), p[0], p[1]);
	}

	/**
	 * Calculates the drawing area width for the given paint_cell_width and
	 * paint_cell_height
	 * 
	 * @param paint_cell_width
	 *            the paint cell width of the pie chart
	 * @param paint_cell_height
	 *            the paint cell height of the pie chart
	 * @return the calculated drawing area width
	 */
	protected abstract int calculateDrawingAreaWidth(int paint_cell_width,
			int paint_cell_height);

	/**
	 * Calculates the drawing area height for the given paint_cell_width and
	 * paint_cell_height
	 * 
	 * @param paint_cell_width
	 *            the paint cell width of the pie chart
	 * @param paint_cell_height
	 *            the paint cell height of the pie chart
	 * @return the calculated drawing area height
	 */
	protected abstract int calculateDrawingAreaHeight(int paint_cell_width,
			int paint_cell_height);

	/**
	 * Returns the corresponding ellipse/circle rectangle
	 * 
	 * @return the rectangle
	 */
	protected Rectangle getEllipseRec() {
		return pieSize.viewRec;
	}

	/**
	 * Returns the full bounds of the pie graph
	 * 
	 * @return the rectangle where the graph is drawn
	 */
	public abstract Rectangle getBounds();

	/**
	 * Returns the arc for the given piece
	 * 
	 * @param piece_index
	 *            the piece index
	 * @return the corresponding arc
	 */
	public Arc getArc(int piece_index) {
		// piece_index must be a valid index into data.getPieces().
		PieGraphDataSet.PiePiece p = data.getPieces().get(piece_index);
		int start = p.getPiePositionAngle();
		int end = start + p.getAngle();
		Rectangle rect = getEllipseRec();

		// A selected piece is shifted from the center along its center angle by getDistance(p).
		// Its start and end angles stay the same.
		if (p.isSelected()) {
			// move the selected piece out of the center
			int distance = getDistance(p);
			int c_angle = p.getPieCenterAngle();
			int[] pos = getPoint(rect.center.x, rect.center.y,
					c_angle, rect.width, rect.height, distance);
			return new Arc(pos[0], pos[1], rect.width, rect.height, start, end);
		} else {
			return new Arc(rect.center.x, rect.center.y, rect.width,
					rect.height, start, end);
		}
	}

	/**
	 * Returns the pie chart data set for this pie chart.
	 * 
	 * @return the PieGraphDataSet
	 */
	public PieGraphDataSet getDataSet() {
		return data;
	}

	/**
	 * Returns the piece at the given x/y position or -1 if no piece is at the
	 * given position.
	 * 
	 * @param x
	 *            the x position
	 * @param y
	 *            the y position
	 * @return the piece index
	 */
	public int getPiePieceAt(int x, int y) {
		// Points outside paintCell never hit, even if a shifted arc reaches past it.
		if (paintCell.isIn(x, y)) {
			// The first piece in list order wins where arcs overlap.
			for (int i = 0; i < data.getPieces().size(); i++) {
				Arc arc = getArc(i);
				if (arc.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Contains the pie size, calculated from the current paint cell.
	 * 
	 */
	protected class PieSize {
		Rectangle viewRec;
		Point2D center;
		int x, y;
		int width, h_width, height, h_height;

		PieSize() {
			center = new Point2D(paintCell.width / 2, paintCell.height / 2);
			width = calculateDrawingAreaWidth(paintCell.width, paintCell.height);
			h_width = width / 2;
			height = calculateDrawingAreaHeight(paintCell.width, paintCell.height);
			h_height = height / 2;
			x = center.x - h_width;
			y = center.y + h_height;
			// Both offsets use integer halves, which truncate: with paintCell 400x300 and a
			// 201x100 area, center is (200,150), h_width 100, x 100 and y 200.
			viewRec = new Rectangle(paintCell.x + x, paintCell.y_end + y, width,
					height);
		}
	}

	public double getFillRatio() {
		return fillRatio;
	}

	public void setFillRatio(double fillRatio) {
		this.fillRatio = fillRatio;
	}
}

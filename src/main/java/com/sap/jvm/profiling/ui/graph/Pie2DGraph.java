/*
 * Paints a flat, circular pie chart with a blurred drop shadow, pulling selected pieces outward
 * and painting the others translucently. paintGraph clears the shared caption list, then drawPie
 * branches on whether any piece is selected. The drawing helpers queue CaptionRequest objects
 * instead of drawing captions at once, and paintGraphTools later replays that list, so the
 * captions shown are those of the most recent paintGraph. Shadows are painted and blurred before
 * the pie body is drawn over them.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class Pie2DGraph extends PieGraph {

	/**
	 * Outward offset of a selected piece, returned by getDistance; getBounds also widens by it on
	 * every side.
	 */
	private static final int SELECTION_DISTANCE = 20;
	/**
	 * Drop shadow offset: added to x and subtracted from y.
	 */
	private static final int SHADOW_SHIFT = 4;
	/**
	 * Fill for the shadows of selected pieces.
	 */
	private Color SHADOW_COLOR = Color.brighter(Color.DARK_GRAY);
	/**
	 * Light fill painted under the unselected pieces, as both shadow and backdrop, when a
	 * selection exists.
	 */
	private Color SHADOW_COLOR2 = new Color(235, 235, 235);

	Pie2DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);
	}

	/**
	 * One selected piece is enough to need the larger bounds, so the loop returns at the first.
	 * Example: a 200x200 ellipse becomes 248x248 (200 + 40 + 8) with a selection, otherwise
	 * 208x208.
	 */
	@Override
	public Rectangle getBounds() {
		Rectangle rec = getEllipseRec();

		// if there are selected pieces, we must make room for the moved
		// piece(s)
		for (PiePiece piece : data.getPieces()) {
			if (piece.isSelected()) {
				return new Rectangle(rec.x - SELECTION_DISTANCE, rec.y + SELECTION_DISTANCE, rec.width + 2 * SELECTION_DISTANCE + 2 * SHADOW_SHIFT,
						rec.height + 2 * SELECTION_DISTANCE + 2 * SHADOW_SHIFT);
			}
		}

		return new Rectangle(rec.x, rec.y, rec.width + 2 * SHADOW_SHIFT, rec.height + 2 * SHADOW_SHIFT);
	}

	/**
	 * Returns the width so the drawing area is square, matching the circles drawn with
	 * pieSize.width on both axes.
	 */
	@Override
	protected int calculateDrawingAreaHeight(int graphWidth, int graphHeight) {
		return calculateDrawingAreaWidth(graphWidth, graphHeight);
	}

	/**
	 * The smaller graph side scaled by the fill ratio and rounded; e.g. 500x300 with ratio 0.8
	 * gives round(240.0) = 240.
	 */
	@Override
	protected int calculateDrawingAreaWidth(int graphWidth, int graphHeight) {
		int result = (int) Math.round((graphWidth > graphHeight ? graphHeight : graphWidth) * getFillRatio());
		return result;
	}

	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		captions.clear(); // delete old tool tips!

		renderer.setPaintArea(graphArea, null);

		// Antialiasing is forced on for the curved edges, and the caller's setting is restored
		// afterwards.
		boolean oldAntialias = renderer.isAntialiased();
		renderer.setAntialiased(true);

		// Empty data paints nothing, so the caption list also stays empty.
		if (!data.isEmpty()) {
			drawPie(tipProvider);
		}
		renderer.setAntialiased(oldAntialias);

		// set default values
		renderer.setDefaultColors();
	}

	/**
	 * Captions queued while painting pieces and drawn by paintGraphTools; the list is cleared at
	 * the start of every paintGraph.
	 */
	private List<CaptionRequest> captions = new ArrayList<Pie2DGraph.CaptionRequest>();

	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		renderer.setPaintArea(graphArea, null);
		for (CaptionRequest req : captions.toArray(new CaptionRequest[captions.size()])) {
			req.paint();
		}
	}

	/**
	 * Splits pieces into selected and unselected. With a selection, all drawing goes to
	 * drawPieWithSelecton; otherwise this method draws the whole pie in place, over a gray shadow
	 * disk.
	 */
	private void drawPie(PieGraphToolTipProvider provider) {

		// shift selection
		List<PiePiece> selectedPeaces = new ArrayList<PiePiece>();
		List<PiePiece> restPeaces = new ArrayList<PiePiece>();

		for (PiePiece p : data.getPieces())
			if (p.isSelected())
				selectedPeaces.add(p);
			else
				restPeaces.add(p);

		if (!selectedPeaces.isEmpty()) {
			drawPieWithSelecton(selectedPeaces, restPeaces, provider);
		}

		else {
			// no piece is selected
			renderer.setFillColor(Color.GRAY_70);
			// The shadow disk is shifted by SHADOW_SHIFT and blurred by the next call before any
			// piece is painted.
			renderer.fillOval(pieSize.x + SHADOW_SHIFT, pieSize.y - SHADOW_SHIFT, pieSize.width, pieSize.width);

			// apply blur to edges of the pie
			renderer.blur(8);

			ArrayList<PiePiece> pieces = data.getPieces();
			List<PiePiece> filteredPieces = new ArrayList<PiePiece>();

			// filter zero angles
			for (PiePiece p : pieces)
				if (p.getAngle() != 0)
					filteredPieces.add(p);

			// Every piece has angle 0: a light gray disk with a yellow label box is drawn instead.
			if (filteredPieces.isEmpty()) {
				renderer.setFillColor(Color.LIGHT_GRAY);
				renderer.fillOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);

				String msg = "Empty Pie Content!";
				int w = renderer.getStringWidth(msg) + 6;
				int h = renderer.getFontHeight() + 4;
				// The box is centered horizontally. Its top edge y is the pie center (y -
				// h_height) plus h/2, and the box extends h downward, which centers it vertically
				// too.
				int x = pieSize.x + pieSize.h_width - w / 2;

				int y = pieSize.y - pieSize.h_height + h / 2;
				renderer.setFillColor(Color.GRAY);
				// A gray copy of the box, offset by SHADOW_SHIFT, serves as its shadow.
				renderer.fillRectangle(x + SHADOW_SHIFT, y - SHADOW_SHIFT, w, h);
				renderer.setFillColor(Color.TOOLTIP_YELLOW);
				renderer.fillRectangle(x, y, w, h);
				renderer.drawRectangle(x, y, w, h);
				// The text starts 3 px in, inside the 6 px of width padding added above.
				renderer.drawString(msg, x + 3, y - 1);

			} else if (filteredPieces.size() == 1) {
				// we have a full pie

				renderer.setFillColor(filteredPieces.get(0).getColor());
				// A single visible piece fills the whole disk, so no angle lines are drawn.
				renderer.fillOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);

				// add tooltip
				if (data.hasFixedTooltips())
					captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, filteredPieces.get(0).getPieCenterAngle(), 1, 1,
							pieSize.h_width, provider.provideToolTip(data, filteredPieces.get(0))));
			} else {
				// paint body of the simple pie

				for (PiePiece p : filteredPieces) {
					// All arcs are filled first, so the lines drawn in the next loop lie on top of
					// every piece.
					renderer.setFillColor(p.getColor());
					renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
				}

				// draw angle lines of the pie
				for (PiePiece p : filteredPieces) {
					renderer.setForeground(Color.DARK_GRAY);
					renderer.setAlpha(150);
					// Only each piece's start edge gets a line, at alpha 150; alpha is made opaque
					// again right after.
					drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle(), 1, 1, pieSize.h_width);
					renderer.setAlpha(255);

					if (data.hasFixedTooltips())
						captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, p.getPieCenterAngle(), 1, 1, pieSize.h_width,
								provider.provideToolTip(data, p)));
				}
			}
			// paint edges
			renderer.setForeground(Color.DARK_GRAY);
			// Outline at line width 2 and alpha 90, then both are reset to 1 and 255 so later
			// drawing is unaffected.
			renderer.setLineWidth(2);
			renderer.setAlpha(90);
			renderer.drawOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
			renderer.setLineWidth(1);
			renderer.setAlpha(255);
		}
	}

	/**
	 * Paints in passes: a light backdrop and shadow for unselected pieces, gray shadows at the
	 * moved positions of selected pieces, a blur, the unselected pieces at alpha 100, and last the
	 * opaque selected pieces, so moved pieces overlap the rest.
	 */
	private void drawPieWithSelecton(List<PiePiece> selected, List<PiePiece> rest, PieGraphToolTipProvider provider) {
		// draw background of not selected pieces
		for (PiePiece p : rest) {
			if (p.isSelected() || p.getAngle() == 0) {
				continue;
			}

			renderer.setFillColor(SHADOW_COLOR2);
			renderer.setForeground(SHADOW_COLOR2);
			// A shadow copy shifted by SHADOW_SHIFT, then the same arc in place, so the pieces
			// later painted at alpha 100 show this light color beneath them.
			renderer.fillArc(pieSize.x + SHADOW_SHIFT, pieSize.y - SHADOW_SHIFT, pieSize.width, pieSize.width, p.getPiePositionAngle(),
					p.getAngle());
			renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
		}

		for (PiePiece p : selected) {
			if (p.getAngle() == 0) {
				continue;
			}
			// getPoint derives the moved top-left corner from the center angle and getDistance
			// (SELECTION_DISTANCE). The loop below computes the same position, so shadow and piece
			// line up.
			int[] p1 = getPoint(pieSize.x, pieSize.y, p.getPieCenterAngle(), 1, 1, getDistance(p));
			drawPiePieceShadow(p1[0], p1[1], pieSize.width, p);
		}
		// Blurs the shadows before any piece is painted over them.
		renderer.blur(8);

		for (PiePiece p : rest) {
			// Alpha is set before the skip test, so a skipped piece leaves it at 100; the reset
			// after the loop covers that case.
			renderer.setAlpha(100);
			if (p.isSelected() || p.getAngle() == 0) {
				continue;
			}

			renderer.setFillColor(p.getColor());

			renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
			renderer.setForeground(Color.GRAY);
			renderer.drawArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
			// Both the start and end edges get a line here, at alpha 100.
			drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle(), 1, 1, pieSize.h_width);
			drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle() + p.getAngle(), 1, 1, pieSize.h_width);
			renderer.setAlpha(255);
			if (data.hasFixedTooltips())
				captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, p.getPieCenterAngle(), 1, 1, pieSize.h_width,
						provider.provideToolTip(data, p)));
		}
		// Selected pieces are painted opaque even if the last unselected piece was skipped while
		// alpha was 100.
		renderer.setAlpha(255);
		// paint selected pieces
		for (PiePiece p : selected) {
			if (p.getAngle() == 0) {
				continue;
			}
			int[] p1 = getPoint(pieSize.x, pieSize.y, p.getPieCenterAngle(), 1, 1, getDistance(p));
			drawPiePiece(p1[0], p1[1], pieSize.width, p, provider.provideToolTip(data, p));
		}

	}

	/**
	 * Draws one selected piece with its top-left at (x, y) and center (x + length/2, y -
	 * length/2). Both edge lines and the caption start from that center; e.g. x 100, y 300, length
	 * 200 gives center (200, 200). Line width is 3 for the darker outline and is reset to 1
	 * afterwards.
	 */
	private void drawPiePiece(int x, int y, int length, PiePiece piece, String caption) {
		double hw = length / 2d;
		double c_x = x + hw;
		double c_y = y - hw;

		renderer.setForeground(Color.darker(piece.getColor()));
		renderer.setLineWidth(3);
		renderer.setFillColor(piece.getColor());
		int start_angle = piece.getPiePositionAngle();

		renderer.fillArc(x, y, length, length, start_angle, piece.getAngle());
		// The outline arc is one pixel larger than the filled arc.
		renderer.drawArc(x, y, length + 1, length + 1, start_angle, piece.getAngle());
		drawAngleLine(c_x, c_y, start_angle, length, length, hw);
		drawAngleLine(c_x, c_y, piece.getAngle() + start_angle, length, length, hw);

		renderer.setLineWidth(1);

		if (data.hasFixedTooltips())
			captions.add(new CaptionRequest((int) c_x, (int) c_y, piece.getPieCenterAngle(), 1, 1, hw, caption));

	}

	/**
	 * Callers pass the corner already moved by getDistance; only SHADOW_SHIFT is added here.
	 */
	private void drawPiePieceShadow(int x, int y, int length, PiePiece val) {
		renderer.setFillColor(SHADOW_COLOR);
		renderer.fillArc(x + SHADOW_SHIFT, y - SHADOW_SHIFT, length, length, val.getPiePositionAngle(), val.getAngle());

	}

	/**
	 * Selected pieces move out by SELECTION_DISTANCE; others stay in place.
	 */
	@Override
	protected int getDistance(PiePiece piece) {
		if (piece.isSelected())
			return SELECTION_DISTANCE;
		else
			return 0;
	}

	/**
	 * Holds the arguments of one drawCaption call, so captions gathered while painting pieces can
	 * be drawn later from paintGraphTools; paint replays them unchanged.
	 */
	protected class CaptionRequest {
		int x;
		int y;
		int angle;
		int width;
		int height;
		double length;
		String caption;

		public CaptionRequest(int x, int y, int angle, int width, int height, double length, String caption) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.width = width;
			this.height = height;
			this.length = length;
			this.caption = caption;
		}

		public void paint() {
			drawCaption(x, y, angle, width, height, length, caption);
		}
	}

}

/*
 * Paints a pie as an extruded ellipse. The top face is the drawing height minus a 15% body, and
 * the body is built by repainting the flat pie once per pixel of thickness, from the bottom up in
 * dimmed colors, before the top is painted in full colors. paintPie does this through
 * paintPieShadow and paintFlatPie, which both move selected pieces by getDistance through
 * getPoint. When the data set has fixed tooltips, paintGraphTools draws captions from the same
 * geometry.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

public class Pie3DGraph extends PieGraph {

	/**
	 * Fraction of the pie height used as body thickness; the rest is the top ellipse.
	 */
	private static final double BODY = 0.15d;

	Pie3DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);
	}

	/**
	 * Example: an 800x300 graph at ratio 0.8 gives 192 px, below the cap of 270; in an 800x200
	 * graph the cap gives 170.
	 */
	@Override
	protected int calculateDrawingAreaHeight(int graphWidth, int graphHeight) {
		int result = (int) (graphWidth * getFillRatio() * 0.3);
		if (result >= graphHeight - 30) {
			result = graphHeight - 30;
		}
		return result;
	}

	/**
	 * Half the graph width whatever the height; 800 gives 400.
	 */
	@Override
	protected int calculateDrawingAreaWidth(int graphWidth, int graphHeight) {
		return (int) (graphWidth * 0.5);
	}

	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		renderer.setPaintArea(graphArea, graphArea);

		// paint the pie itself

		paintPie(data, pieSize, tipProvider);

		renderer.setDefaultColors();
	}

	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {

		if (!data.hasFixedTooltips())
			// nothing to do
			return;

		// The same body/top split as in paintPie, so captions anchor on the top face center, with
		// c_y = y - height/2.
		int body = (int) (pieSize.height * BODY);
		int height = pieSize.height - body;

		int c_x = pieSize.x + pieSize.h_width;
		int c_y = pieSize.y - height / 2;

		renderer.setForeground(Color.GRAY);
		renderer.setPaintArea(graphArea, null);
		for (PiePiece piece : data.getPieces()) {
			// Selected pieces are handled before the zero-angle test, so a selected piece gets a
			// caption even at angle 0. Its anchor is moved by getDistance, like the piece.
			if (piece.isSelected()) {
				int[] p = getPoint(c_x, c_y, piece.getPieCenterAngle(), pieSize.width, height, getDistance(piece));
				drawCaption(p[0], p[1], piece.getPieCenterAngle(), pieSize.width, height, pieSize.h_width, tipProvider.provideToolTip(data, piece));

				continue;
			}

			// dont write tooltips for unused peaces
			if (piece.getAngle() == 0) {
				continue;
			}
			drawCaption(c_x, c_y, piece.getPieCenterAngle(), pieSize.width, height, pieSize.h_width, tipProvider.provideToolTip(data, piece));
		}
	}

	/**
	 * The view rectangle minus the body: a view height of 200 gives a body of 30 and an ellipse
	 * height of 170.
	 */
	@Override
	protected Rectangle getEllipseRec() {
		int body = (int) (pieSize.viewRec.height * BODY);
		return new Rectangle(pieSize.viewRec.x, pieSize.viewRec.y, pieSize.viewRec.width, pieSize.viewRec.height - body);
	}

	/**
	 * Adds the body back: y and height each grow by 15% of pieSize.height (200 gives 30), which is
	 * taken from pieSize, not viewRec.
	 */
	@Override
	public Rectangle getBounds() {
		Rectangle rec = getEllipseRec();
		int extend = (int) (pieSize.height * BODY);
		rec.update(rec.x, rec.y + extend, rec.width, rec.height + extend);
		return rec;
	}

	private void paintPie(PieGraphDataSet graph, PieSize area, PieGraphToolTipProvider tipProvider) {

		// group pieces
		ArrayList<PiePiece> selectedPieces = new ArrayList<PiePiece>();
		ArrayList<PiePiece> restPieces = new ArrayList<PiePiece>();

		for (PiePiece p : graph.getPieces())
			if (p.isSelected())
				selectedPieces.add(p);
			else
				restPieces.add(p);

		// calculate pie size
		int body = (int) (area.height * BODY);
		int height = area.height - body;

		boolean oldAntialias = renderer.isAntialiased();

		// draw gray shadow
		int shadowX = area.x + 1;
		int shadowY = -3 + area.y;
		paintPieShadow(selectedPieces, restPieces, shadowX, shadowY - body, area.width, height, selectedPieces.isEmpty());
		// Each decrement moves the next layer one pixel toward the top. In the example, the bottom
		// layer is drawn at area.y - 29, antialiased, and its result tells whether any piece has a
		// non-zero angle.
		body--;

		// blur the shadow
		renderer.blur(8);
		renderer.setAntialiased(true);
		// draw gray border
		boolean valid = paintFlatPie(selectedPieces, restPieces, area.x, area.y - body, area.width, height, true, selectedPieces.isEmpty());
		body--;
		renderer.setAntialiased(false);
		// paint middle layers
		for (int layer = body; layer > 0; --layer) {
			// we dont need antialiasing here because only the bottom
			// piece is seen
			paintFlatPie(selectedPieces, restPieces, area.x, area.y - layer, area.width, height, true, selectedPieces.isEmpty());
		}

		// draw top
		renderer.setAntialiased(true);

		// The top face at area.y, in full colors.
		paintFlatPie(selectedPieces, restPieces, area.x, area.y, area.width, height, false, selectedPieces.isEmpty());

		renderer.setAntialiased(false);

		// Every piece has angle 0: a yellow label is drawn over the gray ellipses, with a gray
		// copy offset by 4 px as its shadow.
		if (!valid) {
			// paint some info for user
			String msg = "Empty Pie Content!";

			int w = renderer.getStringWidth(msg) + 6;
			int h = renderer.getFontHeight() + 4;
			int x = area.x + area.h_width - w / 2;
			int y = area.y - area.h_height + h;

			renderer.setFillColor(Color.GRAY);
			renderer.fillRectangle(x + 4, y - 4, w, h);

			renderer.setFillColor(Color.TOOLTIP_YELLOW);
			renderer.fillRectangle(x, y, w, h);

			renderer.drawRectangle(x, y, w, h);

			renderer.drawString(msg, x + 3, y - 1);

		}
		renderer.setAntialiased(oldAntialias);
		// set default values
		renderer.setDefaultColors();

	}

	/**
	 * Paints one layer at (x, y); dim selects the dimmed color. Unselected pieces are drawn in
	 * place and, when any piece is selected, mixed with white through Color.alpha at 0.35.
	 * Selected pieces are shifted by getDistance along their center angle and get a short outward
	 * line. Returns false after filling a plain gray oval when every piece has angle 0.
	 */
	private boolean paintFlatPie(ArrayList<PiePiece> selectedPieces, ArrayList<PiePiece> restPieces, int x, int y, int width, int height, boolean dim,
			boolean noSelection) {
		boolean empty = true;

		for (PiePiece piece : restPieces) {
			if (piece.getAngle() == 0) {
				continue;
			}
			empty = false;
			Color background = dim ? piece.getDimColor() : piece.getColor();
			if (!noSelection)
				background = Color.alpha(background, Color.WHITE, 0.35);
			renderer.setFillColor(background);
			// A 360-degree piece covers the whole ellipse, so it is filled as an oval and the
			// method returns at once, skipping the selected pieces.
			if (piece.getAngle() == 360) {
				renderer.fillOval(x, y, width, height);
				return true;
			} else
				renderer.fillArc(x, y, width, height, piece.getPiePositionAngle(), piece.getAngle());

		}

		// paint selected pieces
		for (PiePiece p : selectedPieces) {

			if (p.getAngle() == 0)
				continue;
			empty = false;
			int cAngle = p.getPieCenterAngle();
			int[] pos = getPoint(x, y, cAngle, width, height, getDistance(p));
			Color background = dim ? p.getDimColor() : p.getColor();

			// draw top pies
			renderer.setFillColor(background);
			renderer.fillArc(pos[0], pos[1], width, height, p.getPiePositionAngle(), p.getAngle());

			renderer.setForeground(background);
			// draw a line pointing outwards from the moved piece
			pos = getPoint(x + width / 2d, y - height / 2d, cAngle, width, height, getDistance(p) + 3d);
			int[] pos2 = getPoint(pos[0], pos[1], cAngle, width, height, width / 3);
			renderer.drawLine(pos[0], pos[1], pos2[0], pos2[1]);
		}
		if (empty) {
			renderer.setFillColor(dim ? Color.GRAY : Color.LIGHT_GRAY);
			renderer.fillOval(x, y, width, height);
			return false;
		}
		return true;
	}

	/**
	 * Walks the pieces like paintFlatPie, but all in gray and without lines; returns false after a
	 * full gray oval when every piece has angle 0.
	 */
	private boolean paintPieShadow(ArrayList<PiePiece> selectedPieces, ArrayList<PiePiece> restPieces, int x, int y, int width, int height,
			boolean emptySelection) {
		boolean empty = true;
		renderer.setFillColor(Color.GRAY);
		// paint not selected pieces
		for (PiePiece piece : restPieces) {
			if (piece.getAngle() == 0)
				continue;
			empty = false;
			// a piece of 360 degrees is the full pie
			if (piece.getAngle() == 360) {
				renderer.fillOval(x, y, width, height);
				return true;
			} else
				renderer.fillArc(x, y, width, height, piece.getPiePositionAngle(), piece.getAngle());
		}

		// paint selected pieces
		for (PiePiece p : selectedPieces) {
			if (p.getAngle() == 0)
				continue;
			empty = false;
			int cAngle = p.getPieCenterAngle();
			int[] pos = getPoint(x, y, cAngle, width, height, getDistance(p));
			renderer.fillArc(pos[0], pos[1], width, height, p.getPiePositionAngle(), p.getAngle());
		}

		if (empty) {
			renderer.fillOval(x, y, width, height);
			return false;
		} else
			return true;
	}

	/**
	 * Selected pieces move 25 px outward; others stay in place.
	 */
	@Override
	protected int getDistance(PiePiece piece) {
		if (piece.isSelected()) {
			return 25;
		}
		return 0;
	}

}

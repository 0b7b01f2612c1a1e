/*
 * Draws a flat, round pie chart with a drop shadow, where selected pieces are pulled out from the
 * centre and the other pieces are faded. paintGraph clears and refills the captions list while it
 * draws the pie, and paintGraphTools later paints those queued captions, so paintGraph must run
 * first on each repaint. drawPie picks one of four layouts: no positive-angle pieces, one piece,
 * several pieces, or any selection, which it hands to drawPieWithSelecton. getBounds and
 * getDistance use the same SELECTION_DISTANCE, so hit testing in the base class matches the drawn
 * offset.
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
	 * Pixels a selected piece is moved outward along its middle angle; getBounds also widens by
	 * this on every side.
	 */
	private final static int	SELECTION_DISTANCE					= 20;
	/**
	 * Pixel offset of each shadow from the shape that casts it.
	 */
	private final static int	SHADOW_SHIFT						= 4;
	private Color				SHADOW_COLOR	= Color.brighter(Color.DARK_GRAY);
	private Color				SHADOW_COLOR2	= new Color(235, 235, 235);

	Pie2DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);

	}

	/**
	 * Grows the ellipse rectangle to cover the shadow and, when any piece is selected, the
	 * pulled-out pieces as well; one selected piece is enough for the larger box. Example: a
	 * 129-wide ellipse with a selection gives 129 + 40 + 4 = 173.
	 */
	@Override
	public Rectangle getBounds() {
		Rectangle rec = super.getEllipseRec();

		for (PiePiece piece : data.getPieces()) {
			if (piece.isSelected()) {
				return new Rectangle(rec.x - SELECTION_DISTANCE, rec.y + SELECTION_DISTANCE, rec.width + 2 * SELECTION_DISTANCE + SHADOW_SHIFT, rec.height + 2
						* SELECTION_DISTANCE + SHADOW_SHIFT);
			}
		}

		return new Rectangle(rec.x, rec.y + SHADOW_SHIFT, rec.width + SHADOW_SHIFT, rec.height + 2 * SHADOW_SHIFT);
	}

	/**
	 * Same value as the width, so the pie stays round.
	 */
	@Override
	protected int calculateDrawingAreaHeight(int width, int height) {
		return calculateDrawingAreaWidth(width, height);
	}

	/**
	 * Returns the smaller side times the fill ratio, forced odd. Example: 200 by 200 at 0.65 gives
	 * 130, cut to 129; 400 by 300 gives 195, which is kept. A zero result becomes -1.
	 */
	@Override
	protected int calculateDrawingAreaWidth(int width, int height) {
		int result = (int) ((width > height ? height : width) * getFillRatio());

		if (result % 2 == 0) {
			result--;
		}
		return result;
	}

	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider provider) {
		// Captions from the previous paint are dropped here; drawPie queues the new ones for
		// paintGraphTools.
		this.captions.clear();
		this.renderer.setPaintArea(this.paintCell, graphArea);
		this.renderer.setAntialiased();

		// An empty data set leaves the area blank, with no shadow or outline.
		if (!this.data.isEmpty()) {
			drawPie(provider);
		}

		this.renderer.resetAntialiased();
		this.renderer.setDefaultColors();
	}
	
	/**
	 * Caption draws queued during paintGraph and replayed in paintGraphTools, so they land on top
	 * of the pie.
	 */
	private List<CaptionRequest> captions = new ArrayList<>();
	
	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		// Resets the paint area with no graph rectangle, then replays each queued caption; the
		// list is not cleared here, so the same captions repaint until the next paintGraph.
		renderer.setPaintArea(renderer.getPainArea(), null);
		for (CaptionRequest req : captions.toArray(new CaptionRequest[captions.size()])) {
			req.paint();
		}
	}
	
	private void drawPie(PieGraphToolTipProvider provider) {
		List<PiePiece> selectedPeaces = new ArrayList<PiePiece>();
		List<PiePiece> restPeaces = new ArrayList<PiePiece>();
		for (PiePiece p : data.getPieces()) {
			if (p.isSelected()) {
				selectedPeaces.add(p);
			} else {
				restPeaces.add(p);
			}
		}

		// Any selection switches to the faded layout, which skips the gray disc shadow and the
		// final outline below.
		if (!selectedPeaces.isEmpty()) {
			drawPieWithSelecton(selectedPeaces, restPeaces, provider);
			return;
		}

		renderer.setFillColor(Color.GRAY);
		// Shadow disc shifted by SHADOW_SHIFT in x and against y; drawn first so the pie covers
		// all of it but the edge.
		renderer.fillOval(pieSize.x + SHADOW_SHIFT, pieSize.y - SHADOW_SHIFT, pieSize.width, pieSize.width);
		ArrayList<PiePiece> pieces = data.getPieces();
		List<PiePiece> filteredPieces = new ArrayList<>();
		// Zero- and negative-angle pieces are left out of every layout below.
		for (PiePiece p : pieces) {
			if (p.getAngle() > 0) {
				filteredPieces.add(p);
			}
		}
		
		if (filteredPieces.isEmpty()) {
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
			
            String msg = "Empty Pie Content!";
            int w = (int)renderer.getStringWidth(msg) + 6;
            int h = (int)renderer.getFontHeight() + 4;

            // pieSize.y - h_height is the pie's centre row, so adding h/2 to the box anchor
            // centres the box vertically as well as horizontally.
            int x = pieSize.x + pieSize.h_width - w/2;
            int y = pieSize.y - pieSize.h_height + h/2;
            
            renderer.setFillColor(Color.GRAY);
            renderer.fillRectangle(x + SHADOW_SHIFT, y - SHADOW_SHIFT , w, h);

            renderer.setFillColor(Color.TOOLTIP_YELLOW);
            renderer.fillRectangle(x, y , w, h);
            renderer.drawRectangle(x, y , w, h);
            renderer.drawString(msg, x + 3, y - 1);
		} else if (filteredPieces.size() == 1) {
			renderer.setFillColor(filteredPieces.get(0).getColor());
			renderer.fillOval(pieSize.x ,pieSize.y, pieSize.width, pieSize.width);
			if (data.hasFixedTooltips()) {
				captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, 
						filteredPieces.get(0).getPiePositionAngle() + filteredPieces.get(0).getAngle() / 2, 
						1, 1, pieSize.h_width, provider.provideToolTip(data, filteredPieces.get(0))
				));
			}
		} else {
			// Each arc runs from this piece's position angle to the next piece's, the last
			// wrapping to the first, so neighbouring arcs share their edges. Example: positions
			// 300 then 90 give 90 - 300 + 360 = 150 degrees for the first arc.
			for (int i = 0; i < filteredPieces.size(); i++) {
				PiePiece p = filteredPieces.get(i);
				
				PiePiece pNext =  ( (i + 1) == filteredPieces.size() ?  filteredPieces.get(0) : filteredPieces.get(i + 1));
				renderer.setFillColor(p.getColor());
				int angle = pNext.getPiePositionAngle() - p.getPiePositionAngle();
				if (pNext.getPiePositionAngle() < p.getPiePositionAngle()) {
					angle += 360;
				}
				renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), angle);
			}
			// Divider lines are drawn after all arcs so no fill covers them.
			for (PiePiece p : filteredPieces) {
				renderer.setForeground(Color.DARK_GRAY);
				drawAngleLine(pieSize.center.x, pieSize.center.y, 
						p.getPiePositionAngle(), 1, 1, pieSize.h_width);	
				if (data.hasFixedTooltips()) {
					captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, 
							p.getPiePositionAngle() + p.getAngle() / 2, 
							1, 1, pieSize.h_width, provider.provideToolTip(data, p)
					));
				}
			}
		}

		// Outline closes the empty, single and multi-piece layouts.
		renderer.setForeground(Color.DARK_GRAY);
		renderer.drawOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
	}

	private void drawPieWithSelecton(List<PiePiece> selected, List<PiePiece> rest, PieGraphToolTipProvider provider) {
		// First pass lays a light shadow and a light base arc under each unselected piece, so the
		// translucent colours of the next pass blend with that base.
		for (PiePiece p : rest) {
			if (!p.isSelected()) {
				if (p.getAngle() > 0) {
					renderer.setFillColor(SHADOW_COLOR2);
					renderer.setForeground(SHADOW_COLOR2);
					renderer.fillArc(pieSize.x + SHADOW_SHIFT, pieSize.y - SHADOW_SHIFT, pieSize.width, pieSize.width,
							p.getPiePositionAngle(), p.getAngle());
					renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width,
							p.getPiePositionAngle(), p.getAngle());
				}
			}
		}

		// Second pass paints each unselected piece at alpha 100 with its outline, both edge lines
		// and caption. Alpha goes back to 255 only inside the positive-angle branch, so the reset
		// after the loop is needed.
		for (PiePiece p : rest) {
			renderer.setAlpha(100);
			if (!p.isSelected()) {
				if (p.getAngle() > 0) {
					renderer.setFillColor(p.getColor());
					renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, 
							p.getPiePositionAngle(), p.getAngle());
	                renderer.setForeground(Color.GRAY);
	                renderer.setForeground(Color.DARK_GRAY);
					renderer.drawArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width,
							p.getPiePositionAngle(), p.getAngle());
					drawAngleLine(pieSize.center.x, pieSize.center.y, 
							p.getPiePositionAngle(), 1, 1, pieSize.h_width);
					drawAngleLine(pieSize.center.x, pieSize.center.y, 
							p.getPiePositionAngle() + p.getAngle(), 1, 1, pieSize.h_width);
					renderer.setAlpha(255);
					if (data.hasFixedTooltips()) {
						captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, 
								p.getPiePositionAngle() + p.getAngle() / 2, 
								1, 1, pieSize.h_width, provider.provideToolTip(data, p)
						));
					}
				}
			}
		}

		// now paint all selected pies over other peaces
		renderer.setAlpha(255);
		// Selected pieces go last, fully opaque, with the pie rectangle's anchor moved along their
		// middle angle by getDistance.
		for (PiePiece p : selected) {
			if (p.getAngle() > 0) {
				int[] p1 = getPoint(pieSize.x, pieSize.y, p.getPiePositionAngle() + p.getAngle() / 2, 1, 1,
						getDistance(p));
				drawPiePiece(p1[0], p1[1], pieSize.width, p.getPiePositionAngle(), p, provider.provideToolTip(data, p), true);
			}
		}
	}

	/**
	 * Draws one piece whose bounding square is anchored at (x, y) and reaches length to the right
	 * and length toward smaller y, so c_x and c_y are its centre; x 100, y 300, length 129 give
	 * centre (164.5, 235.5). Shadow first at alpha 100, then fill, a 3-pixel darker outline and
	 * both edge lines; line width returns to 1 before the caption is queued.
	 */
	private void drawPiePiece(int x, int y, int length, int start_angle, PiePiece val, String caption, boolean shadow) {
		double hw = length / 2.0;
		double c_x = x + hw;
		double c_y = y - hw;

		if (shadow) {
			renderer.setAlpha(100);
			renderer.setFillColor(SHADOW_COLOR);
			renderer.fillArc(x + SHADOW_SHIFT, y - SHADOW_SHIFT, length, length, start_angle, val.getAngle());
			renderer.setAlpha(255);
		}

		renderer.setForeground(Color.darker(val.getColor()));
		
		renderer.setLineWidth(3);
		renderer.setFillColor(val.getColor());
		renderer.fillArc(x, y, length, length, start_angle, val.getAngle());
		renderer.drawArc(x, y, length + 1, length + 1, start_angle, val.getAngle());
		
		drawAngleLine(c_x, c_y, start_angle, length, length, hw);
		drawAngleLine(c_x, c_y, val.getAngle() + start_angle, length, length, hw);

		renderer.setLineWidth(1);
		if (data.hasFixedTooltips()) {
			captions.add(new CaptionRequest((int)c_x, (int)c_y,
					start_angle + val.getAngle()/2, 1, 1,
					hw, caption));
		}
	}

	/**
	 * 20 for selected pieces, 0 otherwise; the base class uses it to place hit-test arcs where the
	 * pieces are drawn.
	 */
	@Override
	protected int getDistance(PiePiece piece) {
		if (piece.isSelected()) {
			return SELECTION_DISTANCE;
		}
		return 0;
	}

	/**
	 * Holds the arguments of one drawCaption call so paintGraphTools can replay it later.
	 */
	protected class CaptionRequest {
		int x, y, angle, width, height;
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
			Pie2DGraph.this.drawCaption(x, y, angle, width, height, length, caption);
		}
	}
}

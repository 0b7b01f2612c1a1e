/*
 * Draws a flat circular pie chart from a PieGraphDataSet through the Renderer. It uses a plain
 * layout when nothing is selected and an exploded layout when some pieces are selected. paintGraph
 * clears the shared captions list and draws the pie. The drawing methods only queue CaptionRequest
 * objects, which paintGraphTools paints later so captions sit on top of every piece. Selected
 * pieces are moved out by getDistance (20), and getBounds widens the reported area by the same
 * amount. Antialiasing is put back to its previous value, and alpha and line width are set back to
 * 255 and 1 after use.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A 2D pie graph with shadow effects.
 *
 */
public class Pie2DGraph extends PieGraph {

	/** The defined distance of selected pie pieces to the center of the pie */
	private static final int SELECTION_DISTANCE = 20;
	
	/**
	 * Offset of every shadow from its shape, also added to the size in getBounds; at 0 the shadows
	 * lie exactly under the pie and the bounds gain nothing.
	 */
	private static final int SHADOW_SHIFT = 0;
	
	/** The shadow color */
	private Color SHADOW_COLOR = Color.brighter(Color.DARK_GRAY);
	
	/** The shadow color */
	private Color SHADOW_COLOR2 = new Color(235,235,235);
	
	Pie2DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Rectangle getBounds() {
		// One selected piece is enough to enlarge the ellipse rectangle by SELECTION_DISTANCE on
		// every side; e.g. a 200x200 ellipse becomes 240x240, with x reduced by 20 and y increased
		// by 20.
		Rectangle rec = super.getEllipseRec();
		
		for(PieGraphDataSet.PiePiece piece:data.getPieces()) {
			if(piece.isSelected()) {
				return new Rectangle(	rec.x - SELECTION_DISTANCE, 
										rec.y + SELECTION_DISTANCE, 
										rec.width + SELECTION_DISTANCE*2 + SHADOW_SHIFT, 
										rec.height + SELECTION_DISTANCE*2 + SHADOW_SHIFT);
			}
		}		
		return new Rectangle(rec.x, rec.y, rec.width + SHADOW_SHIFT, rec.height + SHADOW_SHIFT);
	}
	
	
	
	/**
	 *{@inheritDoc}
	 */
	@Override
	protected int calculateDrawingAreaHeight(int width, int height) {
		// Height is taken equal to the width, so this graph's drawing area is always a square.
		return calculateDrawingAreaWidth(width, height);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int calculateDrawingAreaWidth(int width, int height) {
		// Smaller side times the fill ratio, rounded; e.g. 400 by 300 with a ratio of 0.8 gives
		// round(300 * 0.8) = 240.
		int result = (int)Math.round((width > height ? height : width) * getFillRatio());
		return result;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider provider) {
		// Captions are rebuilt on every paint, so paintGraphTools shows only those queued by the
		// latest drawing pass.
		captions.clear();
			
		renderer.setPaintArea(graphArea, null);
		
		// The caller's antialias setting is saved and restored after drawing, so this graph does
		// not change it for later painting.
		boolean oldAntialias = renderer.isAntialiased();
		renderer.setAntialiased(true);
		
		if (!data.isEmpty()) {			
			drawPie(provider);
		}
		
		renderer.setAntialiased(oldAntialias);
		renderer.setDefaultColors();
	}



	/**
	 * Filled by the drawing methods and emptied at the start of paintGraph; paintGraphTools reads
	 * it, so there are captions to show only after paintGraph has run.
	 */
	private List<CaptionRequest> captions = new ArrayList<CaptionRequest>();
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider)  {
		renderer.setPaintArea(graphArea, null);
		
		// Iterates over an array copy, so changes to the list made while a caption paints cannot
		// disturb the loop.
		for(CaptionRequest req:captions.toArray(new CaptionRequest[captions.size()])) {
			req.paint();
		}
	}
	
	
	
	/**
	 * Draw the 2D pie graph
	 */
	private void drawPie(PieGraphToolTipProvider provider) {
		
		//Splitup pie pieces
		List<PieGraphDataSet.PiePiece> selectedPeaces = new ArrayList<PieGraphDataSet.PiePiece>();
		// Splitting keeps the data order inside each list.
		List<PieGraphDataSet.PiePiece> restPeaces = new ArrayList<PieGraphDataSet.PiePiece>();
		
		for(PieGraphDataSet.PiePiece p:data.getPieces()) {
			if(p.isSelected()) {
				selectedPeaces.add(p);
			} else {
				restPeaces.add(p);
			}
		}
		
		// Any selected piece hands the whole drawing to drawPieWithSelecton, so the shadow,
		// filtering and border below apply only to a pie without selection.
		if(!selectedPeaces.isEmpty()) {
			//Draw pie with selected (moved out) pieces
			drawPieWithSelecton(selectedPeaces, restPeaces, provider);
			return;
		}
	
			
		//Draw shadow for pie 
		renderer.setFillColor(Color.GRAY_70);
		renderer.fillOval(pieSize.x + SHADOW_SHIFT, 
		                  pieSize.y - SHADOW_SHIFT, 
		                  pieSize.width, pieSize.width);
		
		//Filter pie pieces with 0 angle
		ArrayList<PieGraphDataSet.PiePiece> pieces = data.getPieces();
		// Zero-angle pieces are dropped so they get no separator line or caption; the number left
		// picks one of the three drawings below.
		List<PieGraphDataSet.PiePiece> filteredPieces = new ArrayList<PieGraphDataSet.PiePiece>();
		for(PieGraphDataSet.PiePiece p:pieces) {
			if(p.getAngle() != 0) {
				filteredPieces.add(p);
			}
		}
		
		
		if(filteredPieces.isEmpty()) {
		    //Draw pie with light gray color and "Empty Pie Content!" message
		    
		    renderer.setFillColor(Color.LIGHT_GRAY);
		    renderer.fillOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
		    
		    String msg = "Empty Pie Content!";
		    int w = renderer.getStringWidth(msg) + 6;
	        int h = renderer.getFontHeight() + 4;

	        // As in drawPiePiece, the pie center lies half the size right of x and below y (y
	        // minus h_height), so the box is centered on it horizontally and adding h/2 centers it
	        // vertically.
	        int x = pieSize.x + pieSize.h_width - w/2;
	        int y = pieSize.y - pieSize.h_height + h/2;
            
	        renderer.setFillColor(Color.GRAY);
            // The gray box, offset by +4 in x and -4 in y, is drawn first so the yellow box covers
            // it except for a shadow edge.
            renderer.fillRectangle(x + 4, y - 4, w, h);
            renderer.setFillColor(Color.TOOLTIP_YELLOW);
            renderer.fillRectangle(x, y, w, h);
            renderer.drawRectangle(x, y, w, h);
            renderer.drawString(msg, x + 3, y - 1);
            
		} else if(filteredPieces.size() == 1) {
			//Single pie piece. Draw a flat oval
			
			renderer.setFillColor(filteredPieces.get(0).getColor());
			renderer.fillOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
			
            // A single piece fills the whole circle, so it needs no separator line; its caption
            // sits at the piece's center angle, half the pie width from the center.
            if(data.hasFixedTooltips()) {
                captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, filteredPieces.get(0).getPieCenterAngle(), 1, 1, pieSize.h_width, provider.provideToolTip(data, filteredPieces.get(0))));
            }

		} else { //Normal case
			//Draw pie pieces
			for(PieGraphDataSet.PiePiece p:filteredPieces) {
				renderer.setFillColor(p.getColor());
				// Every arc is filled before any line is drawn, so later fills cannot cover the
				// separators.
				renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
			}
				
			//Draw separator lines
			for(PieGraphDataSet.PiePiece p:filteredPieces) {
				renderer.setForeground(Color.DARK_GRAY);
				renderer.setAlpha(150);
				// A half-transparent line from the center along each piece's start angle, with the
				// pie radius as length; alpha is reset right after, so the following drawing is
				// opaque.
				drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle(), 1.0, 1.0, pieSize.h_width);
				renderer.setAlpha(255);
				
				if(data.hasFixedTooltips()) {
					captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, p.getPieCenterAngle(), 1, 1, pieSize.h_width, provider.provideToolTip(data, p)));
				}
			}
		}
			
		
		//Draw pie border lines
		renderer.setForeground(Color.DARK_GRAY);
		// The border is drawn last over all fills, at width 2 and alpha 90, then line width and
		// alpha go back to 1 and 255.
		renderer.setLineWidth(2);
		renderer.setAlpha(90);
		renderer.drawOval(pieSize.x, pieSize.y, pieSize.width, pieSize.width);
		renderer.setLineWidth(1);
		renderer.setAlpha(255);
	}
	
	
	/** 
	 * Draws 2D pie graph with selected items
	 */
	private void drawPieWithSelecton(List<PieGraphDataSet.PiePiece> selected, List<PieGraphDataSet.PiePiece> rest, PieGraphToolTipProvider provider) {
		
		//First draw shadows
		for(PieGraphDataSet.PiePiece p:rest) {
			// Pale SHADOW_COLOR2 base under every unselected nonzero piece; while SHADOW_SHIFT is
			// 0, both fills land on the same place.
			if(!p.isSelected() && p.getAngle() != 0) {
				//Draw pie shadow 
				renderer.setFillColor(SHADOW_COLOR2);
				renderer.setForeground(SHADOW_COLOR2);
				renderer.fillArc(pieSize.x + SHADOW_SHIFT, pieSize.y - SHADOW_SHIFT, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
				renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
			}
		}
			
		//Draw shadows for selected pie pieces
		for(PieGraphDataSet.PiePiece p:selected) {
			if(p.getAngle() != 0) {
				// The piece's corner is moved from the pie's corner along its center angle by
				// getDistance, 20; the same point is computed again below, so shadow and piece
				// line up.
				int[] p1 = getPoint(pieSize.x,  pieSize.y, p.getPieCenterAngle(), 1.0, 1.0, getDistance(p));
				drawPiePieceShadow(p1[0], p1[1], pieSize.width, p);
			}
		}

		//Draw rest of pie
		for(PieGraphDataSet.PiePiece p:rest) {
			// Unselected pieces are drawn at alpha 100 over the pale base so the opaque selected
			// pieces stand out; alpha is reset in the branch, and again before the selected loop
			// in case the last piece was skipped.
			renderer.setAlpha(100);
			if(!p.isSelected() && p.getAngle() != 0) {
				
				renderer.setFillColor(p.getColor());
				
				renderer.fillArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
	
				renderer.setForeground(Color.GRAY);
				
				renderer.drawArc(pieSize.x, pieSize.y, pieSize.width, pieSize.width, p.getPiePositionAngle(), p.getAngle());
				
				// Lines along both the start and the end angle outline each dimmed piece.
				drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle(), 1.0, 1.0, pieSize.h_width);
				
				drawAngleLine(pieSize.center.x, pieSize.center.y, p.getPiePositionAngle() + p.getAngle(), 1.0, 1.0, pieSize.h_width);
				
				renderer.setAlpha(255);
				
				if(data.hasFixedTooltips()) { 
					captions.add(new CaptionRequest(pieSize.center.x, pieSize.center.y, p.getPieCenterAngle(), 1, 1, pieSize.h_width, provider.provideToolTip(data, p)));
				}
			}
		}

		
		//Draw selected pie pieces
		renderer.setAlpha(255);
		// Selected pieces are drawn last and fully opaque, so they cover their shadows and the
		// dimmed rest.
		for(PieGraphDataSet.PiePiece p:selected) {
			if(p.getAngle() != 0) {
				int[] p1 = getPoint(pieSize.x,  pieSize.y, p.getPieCenterAngle(), 1.0, 1.0, getDistance(p));
				drawPiePiece(p1[0], p1[1], pieSize.width, p, provider.provideToolTip(data, p));
			}
		}
			
	}
	
	private void drawPiePiece(int x, int y, int length, PieGraphDataSet.PiePiece piece, String caption) {
		// hw is half the piece size; the center of the moved piece is hw right of x and at y - hw.
		double hw = ((double)length)/2;
		double c_x = (x + hw);
		double c_y = (y - hw);
		
		renderer.setForeground(Color.darker(piece.getColor()));
		renderer.setLineWidth(3);
		
		renderer.setFillColor(piece.getColor());
		
		int start_angle = piece.getPiePositionAngle();

		renderer.fillArc(x, y, length, length, start_angle, piece.getAngle());

		// Outline in a darker shade of the piece color at width 3, one unit larger than the fill.
		renderer.drawArc(x, y, length + 1, length + 1, start_angle, piece.getAngle());

		// Edge lines from the moved center along the piece's start and end angles, hw long.
		drawAngleLine(c_x, c_y, start_angle, length, length, hw);
		drawAngleLine(c_x, c_y, piece.getAngle() + start_angle, length, length, hw);

		renderer.setLineWidth(1);
		
		if(data.hasFixedTooltips()) {
			// The caption is anchored at the moved center, so it follows the piece out of the pie.
			captions.add(new CaptionRequest((int)c_x, (int)c_y, piece.getPieCenterAngle(), 1, 1, hw, caption));
		}
	}

	
	
	private void drawPiePieceShadow(int x, int y, int length, PieGraphDataSet.PiePiece piece) {
		renderer.setFillColor(SHADOW_COLOR);
		// Shadow arc in SHADOW_COLOR at the moved position; it is drawn before any piece, so the
		// pieces cover it.
		renderer.fillArc(x + SHADOW_SHIFT, y - SHADOW_SHIFT, length, length, piece.getPiePositionAngle(), piece.getAngle());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getDistance(PieGraphDataSet.PiePiece piece) {
		// 20 for a selected piece and 0 otherwise; drawPieWithSelecton passes it to getPoint to
		// move selected pieces out.
		return piece.isSelected() ? SELECTION_DISTANCE : 0;
	}
	
	
	/**
	 * Class for drawing captions (tool tips) in the graph.
	 * Drawing captions is done separately above all pie pieces.
	 * Otherwise, captions could be overdrawn by other pie pieces. 
	 */
	protected class CaptionRequest {
		/**
		 * Arguments for a later drawCaption call, stored when the caption is queued so it is
		 * painted with the geometry of the drawing pass that made it.
		 */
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
		
		/**
		 * Draw caption.
		 */
		public void paint() {
			// Calls drawCaption on the enclosing graph, so the renderer state at that moment, set
			// by paintGraphTools, applies.
			Pie2DGraph.this.drawCaption(x, y, angle, width, height, length, caption);
		}
	}

}

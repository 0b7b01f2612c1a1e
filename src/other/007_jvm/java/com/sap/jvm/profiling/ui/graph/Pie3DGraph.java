/*
 * Draws a tilted pie with visible thickness by stacking many flat ellipses of the same pie, one
 * pixel apart, in dim colours, then the top face in full colour. The ellipse is half the available
 * width wide and 0.3 of the fill-ratio width high, and BODY gives the share of that height used
 * for the thickness. Unlike the 2D graph, captions are not queued: paintGraphTools computes and
 * draws them straight from the data set.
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
	 * Fraction of the pie height taken by the side wall; the rest is the ellipse itself.
	 */
	private static final double	BODY	= 0.15;

	Pie3DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);
	}

	/**
	 * Example: width 600, height 200, fill ratio 0.65 gives 117, under the cap of 170; a height of
	 * 140 would cap it at 110.
	 */
	@Override
	protected int calculateDrawingAreaHeight(int width, int height) {
		int result = (int) ((width * getFillRatio()) * 0.3);
		if (result >= height - 30) {
			result = height - 30;
		}	
		return result;	
	}

	/**
	 * Half the available width, whatever the fill ratio.
	 */
	@Override
	protected int calculateDrawingAreaWidth(int width, int height) {
		return (int) (width * 0.5);
	}

	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		this.renderer.setPaintArea(this.paintCell, graphArea);
		paintPie(this.data, this.pieSize, tipProvider);
		this.renderer.setDefaultColors();
	}

	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		// c_y is the ellipse centre, half the ellipse height from the anchor. Unselected
		// zero-angle pieces get no caption, while selected pieces always do, from a centre moved
		// 25 pixels along the middle angle to match their drawn offset.
		if (this.data.hasFixedTooltips()) {
			int body = (int) (this.pieSize.height * BODY);
			int height = this.pieSize.height - body;

	        int c_x = this.pieSize.x + this.pieSize.h_width;
	        int c_y = this.pieSize.y - height/2;

	        this.renderer.setForeground(Color.GRAY);

	        renderer.setPaintArea(this.renderer.getPainArea(), null);
	        for (PiePiece piece: data.getPieces()) {

	            if (!piece.isSelected()) {
	                if (piece.getAngle() > 0) {
	                    drawCaption(c_x, c_y, piece.getPiePositionAngle()+piece.getAngle()/2,
	                    		this.pieSize.width, height, this.pieSize.h_width, tipProvider.provideToolTip(data, piece));
	                }
	            } else {
	                int[] p = getPoint(c_x, c_y, piece.getPiePositionAngle()+piece.getAngle()/2,
	                		this.pieSize.width, height, getDistance(piece));
	                drawCaption(p[0], p[1], piece.getPiePositionAngle()+piece.getAngle()/2,
	                		this.pieSize.width, height, this.pieSize.h_width, tipProvider.provideToolTip(data, piece));
	            }
	        }

		}
	}
	
	@Override
	protected Rectangle getEllipseRec() {
		// Top-face ellipse: the view rectangle minus the side-wall height; getArc hit tests
		// against this.
		int body = (int) (this.pieSize.viewRec.height * BODY);
		return new Rectangle(this.pieSize.viewRec.x, this.pieSize.viewRec.y, this.pieSize.viewRec.width, this.pieSize.viewRec.height - body);
	}

	@Override
	public Rectangle getBounds() {
		// Adds the side-wall height back to the top face to cover the full drawn extent.
		Rectangle rec = getEllipseRec();
		int extend = (int) (this.pieSize.height * BODY);
		rec.update(rec.x, rec.y + extend, rec.width, rec.height + extend);
		return rec;
	}

	private void paintPie(PieGraphDataSet graph, PieGraph.PieSize area, PieGraphToolTipProvider tipProvider) {
		ArrayList<PiePiece> selectedPieces = new ArrayList<PiePiece>();
		ArrayList<PiePiece> restPieces = new ArrayList<PiePiece>();
		for (PiePiece p : graph.getPieces()) {
			if (p.isSelected()) {
				selectedPieces.add(p);
			} else {
				restPieces.add(p);
			}
		}
		
		// Example: area height 117 gives body 17 and an ellipse 100 high.
		int body = (int) (area.height * BODY);
		int height = area.height - body;
		
		this.renderer.setAntialiased();
		// Layer farthest from the anchor, drawn first with dim colours and antialiasing; its
		// result tells whether any piece had a positive angle.
		boolean valid = paintFlatPie(selectedPieces, restPieces, area.x , area.y - body , area.width, height, true, selectedPieces.isEmpty());
		this.renderer.resetAntialiased();
		
        // Intermediate wall layers, one pixel apart and without antialiasing, working toward the
        // anchor; a body of 17 gives 16 layers.
        for (int i = body - 1; i > 0; i--){
        	paintFlatPie(selectedPieces, restPieces, area.x , area.y - i , area.width, height, true, selectedPieces.isEmpty());
        }

        this.renderer.setAntialiased();
        // Top face in full colour is drawn last so it covers the wall layers.
        paintFlatPie(selectedPieces, restPieces, area.x, area.y, area.width, height, false, selectedPieces.isEmpty());
        
        this.renderer.resetAntialiased();
        
        if (!valid) {        
            String msg = "Empty Pie Content!";
            int w = (int)renderer.getStringWidth(msg) + 6;
            int h = (int)renderer.getFontHeight() + 4;

            int x = area.x + area.h_width - w/2;
            int y = area.y - area.h_height + h;
            
            renderer.setFillColor(Color.GRAY);
            renderer.fillRectangle(x + 4, y - 4 , w, h);

            renderer.setFillColor(Color.TOOLTIP_YELLOW);
            renderer.fillRectangle(x, y , w, h);
            renderer.drawRectangle(x, y , w, h);
            renderer.drawString(msg, x + 3, y - 1);        	
        }
        
        this.renderer.resetAntialiased();
		this.renderer.setDefaultColors();
	}

    /**
     * Paints one layer: unselected pieces first, blended with white at 0.35 when any piece is
     * selected, then selected pieces offset 25 pixels along their middle angle without the blend;
     * dim picks each piece's dim colour. A 360-degree piece fills the whole ellipse and returns at
     * once, skipping later and selected pieces. With no positive-angle piece it draws a gray
     * placeholder and returns false.
     */
    private boolean paintFlatPie(ArrayList<PiePiece> selectedPieces, ArrayList<PiePiece> restPieces, int x, int y, int width, int height, boolean dim, boolean noSelection){
    	boolean empty = true;
        for (PiePiece piece: restPieces) {
            if (piece.getAngle() > 0) {
            	empty = false;
                Color background = (dim ? piece.getDimColor() : piece.getColor());
            	if (!noSelection) {
                    background = Color.alpha(background, Color.WHITE, 0.35);
            	}
                this.renderer.setFillColor(background);

                if (piece.getAngle() == 360) {
                	this.renderer.fillOval(x, y, width, height);
                	return true;
                } else {
                	this.renderer.fillArc(x, y, width, height, (int)piece.getPiePositionAngle(), (int)piece.getAngle());
                }
            }
        }
        
        // now some selected pieces over the rest
        for (PiePiece p : selectedPieces) {
        	if (p.getAngle() > 0) {
        		empty = false;

        		int angle = p.getPiePositionAngle()+p.getAngle() / 2;
        	
        		int[] pos = getPoint(x , y, angle, width, height, getDistance(p));
        		Color background = (dim ? p.getDimColor() : p.getColor());
        		this.renderer.setFillColor(background);
        		this.renderer.fillArc(pos[0], pos[1], width, height, p.getPiePositionAngle(), p.getAngle());
        	}
        }
    	if (empty) {
            this.renderer.setFillColor(dim ? Color.GRAY : Color.LIGHT_GRAY);
            this.renderer.fillOval(x, y, width, height);
            return false;
    	}
    	return true;

    }

	/**
	 * 25 for selected pieces, 0 otherwise; used for drawing, captions and hit testing.
	 */
	@Override
	protected int getDistance(PiePiece piece) {
		if (piece.isSelected()) {
			return 25;
		}
		return 0;
	}

}

/*
 * Holds the state shared by the 2D and 3D pie graphs and the geometry both use: sizing, points on
 * an ellipse, leader-line captions and hit testing. A subclass supplies the ellipse size and the
 * selection offset, and PieSize turns them, with the current paintCell, into the ellipse's anchor
 * and view rectangle. getPiePieceAt maps a point to a piece by rebuilding each piece's arc through
 * getArc, so selected pieces are found at their moved position.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Arc;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public abstract class PieGraph {

	static public enum GraphType {
		Graph2D, Graph3D
	};

	protected PieGraphDataSet data;
	protected Renderer renderer;
	/**
	 * Area the graph is drawn in; PieSize reads it only when built.
	 */
	protected Rectangle paintCell;
	/**
	 * Snapshot of the ellipse geometry, rebuilt only by graphAreaResized, so changes to paintCell
	 * or the fill ratio take effect after that call.
	 */
	protected PieSize pieSize;

	private double fillRatio;

	PieGraph(Renderer renderer, PieGraphDataSet data) {
		this.renderer = renderer;
		this.data = data;
		this.paintCell = new Rectangle();
		this.pieSize = new PieSize();
		fillRatio = 0.65;
	}

	protected abstract int calculateDrawingAreaWidth(int width, int height);
	protected abstract int calculateDrawingAreaHeight(int width, int height);
	
	protected abstract void paintGraph(Rectangle graphArea, PieGraphToolTipProvider tipProvider);
	protected abstract void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider);
	protected abstract int getDistance(PiePiece piece);
	protected void graphAreaResized() {
		pieSize = new PieSize();
	}

	/**
	 * Draws a leader line from 0.75 to 1.25 of length along the angle, a 5-pixel horizontal tail
	 * and a yellow box with a translucent gray shadow on two sides. Angles strictly between 90 and
	 * 270 put the box left of the tail, all others right. A null caption draws nothing.
	 * Antialiasing is off for the border and text and is switched on afterward whatever its
	 * earlier state.
	 */
	protected void drawCaption(int x, int y, int angle, int width, int height, double length, String caption) {
		if (caption != null) {
	        int ang = angle % 360;
	        int cap_width = (int)renderer.getStringWidth(caption) + 8;
	        int cap_heigh = (int)renderer.getFontHeight() + 4;
	        
	        int[] p1 = getPoint(x, y, ang, width, height, (int) (length * 0.75));
	        int[] p2 = getPoint(x, y, ang, width, height, (int) (length * 1.25));
	        int[] p3 = new int[]{0 , p2[1]};
	        int p[] = new int[]{0, 0};
	        if (ang > 90 && ang < 270) {
	            p3[0] = p2[0] - 5;
	            p = new int[]{p3[0] - cap_width - 6, p3[1] + cap_heigh / 2 };
	        } else {
	            p3[0] = p2[0] + 5;
	            p = new int[]{p3[0] + 3, p3[1] + cap_heigh / 2};
	        }

	        renderer.setForeground(Color.GRAY);
	        renderer.drawLine(p1[0], p1[1], p2[0], p2[1]);
	        renderer.drawLine(p2[0], p2[1], p3[0], p3[1]);
	        renderer.setAlpha(100);
	        renderer.setFillColor(Color.GRAY);
	        renderer.fillRectangle(p[0] + 3, p[1] - cap_heigh , cap_width, 3);
	        renderer.fillRectangle(p[0] + cap_width , p[1] - 3 , 3, cap_heigh - 3);
	        renderer.setFillColor(Color.TOOLTIP_YELLOW);
	        renderer.fillRectangle(p[0], p[1] , cap_width, cap_heigh);
	        renderer.setAlpha(255);
	        renderer.setForeground(Color.BLACK);
	        renderer.resetAntialiased();
	        renderer.drawRectangle(p[0], p[1] , cap_width, cap_heigh);
	        renderer.drawString(caption, p[0] + 4 , p[1] - 2);
	        renderer.setAntialiased();


	    }	
	}

    /**
     * Scales the y step by height/width so points follow the ellipse; a circle keeps the full
     * distance. Example: angle 90, distance 100, width 300, height 100 gives (x, y + 33). A width
     * of 0 makes the y step infinite or NaN.
     */
    protected int[] getPoint(double x, double y, double angle, double width, double height, double distance) {
        double rad = Math.toRadians(angle);
        double dx = Math.cos(rad) * distance;
        double dy = Math.sin(rad) * distance * (height / width);

        return new int[] { (int)Math.round(x + dx), (int)Math.round(y + dy) };
    }

    protected void drawAngleLine(double x, double y, double angle, double width, double height, double length) {
        int[] p = getPoint(x, y, angle, width, height, length);
        renderer.drawLine((int) Math.round(x), (int) Math.round(y), (int) p[0],	(int) p[1]);
    }

    protected Rectangle getEllipseRec() {
    	return this.pieSize.viewRec;
    }
    public abstract Rectangle getBounds();

    /**
     * Start is 360 plus the data set's start angle, lowered by every earlier piece's angle; the
     * piece spans from start minus its own angle up to start. Example: start angle 90 with pieces
     * of 120 and 240 gives piece 1 the span 90 to 330. A selected piece's arc centre moves by
     * getDistance along its middle angle.
     */
    public Arc getArc(int piece) {
    	int start = 360 + this.data.getStartAngle();
    	for (int i = 0; i < piece; i++) {
    		start -= this.data.getPieces().get(i).getAngle();
    	}
    	int end = start - this.data.getPieces().get(piece).getAngle();

    	Rectangle rect = getEllipseRec();

    	// check if selected
    	PiePiece p = this.data.getPieces().get(piece);
    	if (p.isSelected()) {
    		int distance = getDistance(p);
    		int angle = p.getPiePositionAngle() + p.getAngle() / 2;
    		int[] pos = getPoint(rect.center.x , rect.center.y, angle, rect.width, rect.height, distance); 
    		return new Arc(pos[0], pos[1], rect.width, rect.height, end, start);    		
    	} else {
    		return new Arc(rect.center.x, rect.center.y, rect.width, rect.height, end, start);
    	}
    }

	public PieGraphDataSet getDataSet() {
		return this.data;
	}
	
	/**
	 * Returns the first piece whose arc holds the point, or -1 when the point lies outside
	 * paintCell or in no arc.
	 */
	public int getPiePieceAt(int x, int y) {
		if (this.paintCell.isIn(x, y)) {
			for (int i = 0; i < this.data.getPieces().size(); i++) {
				if (getArc(i).contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	protected class PieSize {
		Rectangle viewRec;
		Point2D center;
		int x, y, width, h_width, height, h_height;

		/**
		 * center is the middle of paintCell in its own coordinates, x the ellipse's left edge and
		 * y center.y plus half the height; viewRec shifts this by paintCell.x and y_end. Example:
		 * a 400 by 300 cell with 2D sizing at 0.65 gives size 195, center (200, 150), x 103, y
		 * 247.
		 */
		PieSize() {
			this.center = new Point2D(paintCell.width/2 , paintCell.height/2);
			this.width = calculateDrawingAreaWidth(paintCell.width, paintCell.height);
			this.h_width = this.width / 2;
			this.height = calculateDrawingAreaHeight(paintCell.width, paintCell.height);
			this.h_height = this.height /2;
			this.x = this.center.x - h_width;
			this.y = this.center.y + h_height;
			this.viewRec = new Rectangle(paintCell.x + this.x, paintCell.y_end + this.y, this.width , this.height); 
		}
	}
	
	public double getFillRatio() {
		return fillRatio;
	}

	/**
	 * Does not resize the current pie until graphAreaResized runs.
	 */
	public void setFillRatio(double fillRatio) {
		this.fillRatio = fillRatio;
	}
}

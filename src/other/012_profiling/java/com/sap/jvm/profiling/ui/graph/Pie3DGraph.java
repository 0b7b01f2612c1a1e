/*
 * Draws a pie chart as a tilted 3D disc: a flat elliptical top over a body whose thickness is
 * BODY, 15% of the pie height. paintPie splits the pieces into selected and unselected, then
 * stacks repeated flat drawings from the lowest layer up and ends with the full-color top.
 * paintGraphTools later draws captions on the top ellipse. Selected pieces are moved out along
 * their center angle by getDistance (25) in every layer. getEllipseRec reports the top ellipse,
 * and getBounds reports that ellipse plus the body.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

/**
 * A 3D pie graph with shadow effects.
 *
 */
public class Pie3DGraph extends PieGraph {
	
	
	/** The body (thickness) of the pie */
	private static final double BODY = 0.15;
	
	@SuppressWarnings("javadoc")
	Pie3DGraph(Renderer renderer, PieGraphDataSet data) {
		super(renderer, data);
	}

	
	
	@Override
	protected int calculateDrawingAreaHeight(int width, int height) {
		// Height follows the width, not the given height: width times fill ratio times 0.3,
		// truncated, and at most height - 30; e.g. width 600 with a ratio of 0.8 gives 144, cut to
		// 130 when height is 160.
		int result = (int) (width * getFillRatio() * 0.3);
		// Reduce height if it is to big
		if (result >= height - 30) {
			result = height - 30;
		}
		
		return result;
	}

	
	@Override
	protected int calculateDrawingAreaWidth(int width, int height) {
		// Half the given width, regardless of height and fill ratio.
		return (int) (width * 0.5);
	}

	@Override
	protected void paintGraph(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {

		renderer.setPaintArea(graphArea, graphArea);

		paintPie(data, pieSize, tipProvider);

		renderer.setDefaultColors();
	}

	@Override
	protected void paintGraphTools(Rectangle graphArea, PieGraphToolTipProvider tipProvider) {
		if (data.hasFixedTooltips()) {
			// Recomputes the body and top height the same way as paintPie, so c_x and c_y are the
			// center of the top ellipse, half its height below pieSize.y.
			int body = (int) (pieSize.height * BODY);
			int height = pieSize.height - body;
			int c_x = pieSize.x + pieSize.h_width;
			int c_y = pieSize.y - height/2;

			renderer.setForeground(Color.GRAY);
			renderer.setPaintArea(graphArea, null);

			for (PieGraphDataSet.PiePiece piece : data.getPieces()) {
				// Unselected pieces with angle 0 get no caption; selected pieces are captioned at
				// their moved-out point from getPoint, using the distance of 25.
				if (!piece.isSelected()) {
					if (piece.getAngle() != 0) {
						drawCaption(c_x, c_y, piece.getPieCenterAngle(), pieSize.width, height, pieSize.h_width, tipProvider.provideToolTip(data, piece));
					}
				} else {
					int[] p = getPoint(c_x, c_y, piece.getPieCenterAngle(), pieSize.width, height, getDistance(piece));
					drawCaption(p[0], p[1], piece.getPieCenterAngle(), pieSize.width, height, pieSize.h_width, tipProvider.provideToolTip(data, piece));
				}
			}
		}
	}


	@Override
	protected Rectangle getEllipseRec() {
		// Top ellipse only: the view rectangle minus the body, e.g. 100 tall gives 85.
		int body = (int) (pieSize.viewRec.height * BODY);
		return new Rectangle(pieSize.viewRec.x, pieSize.viewRec.y, pieSize.viewRec.width, pieSize.viewRec.height - body);
	}

	
	@Override
	public Rectangle getBounds() {
		Rectangle rec = getEllipseRec();
		// Adds the body thickness back, computed from pieSize.height; getEllipseRec returns a new
		// rectangle here, so updating it in place touches nothing else.
		int extend = (int) (pieSize.height * BODY);
		rec.update(rec.x, rec.y + extend, rec.width, rec.height + extend);
		return rec;
	}




	private void paintPie(PieGraphDataSet graph, PieGraph.PieSize area, PieGraphToolTipProvider tipProvider) {
		ArrayList<PieGraphDataSet.PiePiece> selectedPieces = new ArrayList<PieGraphDataSet.PiePiece>();
		ArrayList<PieGraphDataSet.PiePiece> restPieces = new ArrayList<PieGraphDataSet.PiePiece>();

		
		//Split pie pieces into selected and not selected
		for (PieGraphDataSet.PiePiece p : graph.getPieces()) {
			if (p.isSelected()) {
				selectedPieces.add(p);
			} else {
				restPieces.add(p);
			}
		}

		// With area.height 100, body is 15 and the top ellipse is 85 high.
		int body = (int) (area.height * BODY);
		int height = area.height - body;
		
		boolean oldAntialias = renderer.isAntialiased();

		//Paint body (antialiased)
		paintPieShadow(selectedPieces, restPieces, 1 + area.x, -1-2 + area.y - body--, area.width, height, selectedPieces.isEmpty());
		renderer.setAntialiased(true); 
		// The body-- post-decrements use body and then lower it: with body 15 the shadow sat at
		// area.y - 18, one unit right, and this first dim layer goes at area.y - 14; its result is
		// false when no piece has a nonzero angle.
		boolean valid = paintFlatPie(selectedPieces, restPieces, area.x, area.y - body--, area.width, height, true, selectedPieces.isEmpty());
		renderer.setAntialiased(false);
		// Layers from area.y - 13 up to area.y - 1 are drawn without antialiasing; each covers the
		// one before except a one-unit rim, and the rims form the side wall.
		for (int i = body; i > 0; i--) {
			paintFlatPie(selectedPieces, restPieces, area.x, area.y - i, area.width, height, true, selectedPieces.isEmpty());
		}
		//Paint top cast (antialiased)
		renderer.setAntialiased(true);
		// Top surface in full colors at area.y, drawn last so it covers the whole stack.
		paintFlatPie(selectedPieces, restPieces, area.x, area.y, area.width, height, false, selectedPieces.isEmpty());
		
		renderer.setAntialiased(false);
		
		//Paint "Empty Pie Content!" hint if no pie content exists
		if(!valid) {
		    String msg = "Empty Pie Content!";
		    int w = renderer.getStringWidth(msg) + 6;
            int h = renderer.getFontHeight() + 4;

            int x = area.x + area.h_width - w/2;
            // Same hint box as the 2D graph, but here y adds a full h instead of h/2.
            int y = area.y - area.h_height + h;
            
            renderer.setFillColor(Color.GRAY);
            renderer.fillRectangle(x + 4, y - 4, w, h);
            renderer.setFillColor(Color.TOOLTIP_YELLOW);
            renderer.fillRectangle(x, y, w, h);
            renderer.drawRectangle(x, y, w, h);
            renderer.drawString(msg, x + 3, y - 1);
		}
		
		//Reset state for renderer
		renderer.setAntialiased(oldAntialias);
		renderer.setDefaultColors();
	}

	private boolean paintFlatPie(   ArrayList<PieGraphDataSet.PiePiece> selectedPieces, 
	                                ArrayList<PieGraphDataSet.PiePiece> restPieces, 
	                                int x, int y, int width, int height, boolean dim, boolean noSelection) 
	{
	    // empty stays true only when every piece has angle 0; then a gray oval (dim) or light gray
	    // oval is drawn and false returned.
	    boolean empty = true; 
	    
	    for (PieGraphDataSet.PiePiece piece : restPieces) {
            
            if (piece.getAngle() != 0) {
                empty = false;
                Color background = dim ? piece.getDimColor() : piece.getColor();
                // While anything is selected, unselected colors are mixed with white through
                // Color.alpha at 0.35, so the selected pieces stand out.
                if (!noSelection) {
                    background = Color.alpha(background, Color.WHITE, 0.35);
                }
                renderer.setFillColor(background);
                // A 360-degree piece is filled as a whole ellipse and the method returns at once,
                // skipping any remaining and selected pieces.
                if (piece.getAngle() == 360) { // a full circle is drawn as an oval
                    renderer.fillOval(x, y, width, height);
                    return true;
                } else {
                    renderer.fillArc(x, y, width, height, piece.getPiePositionAngle(), piece.getAngle());
                }
            }
        }
	    
	    for (PieGraphDataSet.PiePiece p : selectedPieces) {
	        if(p.getAngle() != 0) {
	            empty = false;
	            
	            int cAngle = p.getPieCenterAngle();
	            // The arc is drawn at getPoint's position for the piece's center angle and
	            // getDistance, so it sits moved out from the pie.
	            int[] pos = getPoint(x, y, cAngle, width, height, getDistance(p));

	            Color background = dim ? p.getDimColor() : p.getColor();
	            renderer.setFillColor(background);
	            renderer.fillArc(pos[0], pos[1], width, height, p.getPiePositionAngle(), p.getAngle());
	            renderer.setForeground(background);
	            
	            // A line in the piece color, starting at the point getPoint gives for distance + 3
	            // from the ellipse center and running a further width/3 along the same angle.
	            pos = getPoint(x + width/2.0, y - height/2.0, cAngle, width, height, getDistance(p) + 3.0);
	            int[] pos2 = getPoint(pos[0], pos[1], cAngle, width, height, width/3);
	            renderer.drawLine(pos[0], pos[1], pos2[0], pos2[1]);

	        }
	    }
	    
	    if (empty) {
	        renderer.setFillColor(dim ? Color.GRAY : Color.LIGHT_GRAY);
	        renderer.fillOval(x, y, width, height);
	        return false;
	    }
	    
	    return true;
	}
	
	
	
	/**
	 * 
	 * @return true, if any pie piece has a non-zero angle. false, else.
	 */
	private boolean paintPieShadow(ArrayList<PieGraphDataSet.PiePiece> selectedPieces, ArrayList<PieGraphDataSet.PiePiece> restPieces, int x, int y, int width, int height, boolean noSelection) {

	    // Same structure as paintFlatPie, but everything is filled in a single gray, giving a
	    // one-color silhouette that the caller places slightly shifted.
	    boolean empty = true; 
	    
	    renderer.setFillColor(Color.GRAY);
	    for (PieGraphDataSet.PiePiece piece : restPieces) {
	     
	        if (piece.getAngle() != 0) {
	            empty = false;
	            if (piece.getAngle() == 360) { // a full circle is drawn as an oval
	                renderer.fillOval(x, y, width, height);
	                return true;
	            } else {
	                renderer.fillArc(x, y, width, height, piece.getPiePositionAngle(), piece.getAngle());
	            }
	        }
	    }
	    
	    for (PieGraphDataSet.PiePiece p : selectedPieces) {
            if(p.getAngle() != 0) {
                empty = false;
                
                int cAngle = p.getPieCenterAngle();
                int[] pos = getPoint(x, y, cAngle, width, height, getDistance(p));
                renderer.fillArc(pos[0], pos[1], width, height, p.getPiePositionAngle(), p.getAngle());
            }
        }
	    
	    if (empty) {
	        // With no nonzero piece, a full gray oval still gives the placeholder disc a shadow.
	        renderer.fillOval(x, y, width, height);
	        return false;
	    }
	    
	    return true;
	}

	
	/**
	 * Returns distance for piece.
	 * 
	 */
	@Override
	protected int getDistance(PieGraphDataSet.PiePiece piece) {
		// 25 for a selected piece, 0 otherwise; both the layers and the captions use it to move
		// selected pieces out.
		return piece.isSelected() ? 25 : 0;
	}

}

/*
 * Defines a legend anchor as a screen point with a pin corner and an id, plus one anchor type that
 * takes its point from a graph area rectangle. GraphAreaAnchor reads the rectangle's fields on
 * every getX or getY call instead of storing a point.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public abstract class LegendPositionAnchor {
	
	/**
	 * The side (left or right) picks where LegendAnchorController draws the marker box relative to
	 * x, and the vertical part picks the downward offset.
	 */
	public static enum PinCorner {
		LEFT_TOP, 
		LEFT_CENTER, 
		LEFT_BOTTOM, 
		RIGHT_TOP, 
		RIGHT_CENTER, 
		RIGHT_BOTTOM
	}
	
	/**
	 * Used for drawing the anchors at the 6 border positions
	 * of the {@link #graphArea} bounding box.
	 */
	public static class GraphAreaAnchor extends LegendPositionAnchor {

		private PinCorner 	corner;
		
		private Rectangle 	graphArea;
		
		private int id;
		
		public GraphAreaAnchor(PinCorner corner, Rectangle graphArea, int id) {
			this.corner    = corner;
			this.graphArea = graphArea;
			this.id = id;
		}

		@Override
		public int getX() {
			// Left corners sit 5 pixels inside x and right corners 5 pixels inside x_end. For x 10
			// and x_end 200, the results are 15 and 195.
			switch (corner) {
			case LEFT_TOP:
			case LEFT_CENTER:
			case LEFT_BOTTOM:
				return graphArea.x+5;
			case RIGHT_TOP:
			case RIGHT_CENTER:
			case RIGHT_BOTTOM:
				return graphArea.x_end-5;
			}
			return 0;
		}

		@Override
		public int getY() {
			// Top corners sit 5 pixels above y and bottom corners 5 pixels below y_end. Center
			// corners use the rectangle's center y unchanged.
			switch (corner) {
			case LEFT_TOP:
			case RIGHT_TOP:
				return graphArea.y-5;
			case LEFT_CENTER:
			case RIGHT_CENTER:
				return graphArea.center.y;
			case LEFT_BOTTOM:
			case RIGHT_BOTTOM:
				return graphArea.y_end+5;
			}
			return 0;
		}

		@Override
		public PinCorner getPinCorner() {
			return corner;
		}
		
		@Override
		public int getId() {
			return id;
		}
	}
	
	public abstract int getX();
	
	public abstract int getY();
	
	public abstract PinCorner getPinCorner();

	public abstract int getId();
	
}

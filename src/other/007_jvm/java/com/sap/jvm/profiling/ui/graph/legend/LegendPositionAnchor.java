/*
 * Describes where a legend is pinned: an x/y point, which corner of the legend sits on it, and an
 * id. GraphAreaAnchor derives the point from a graph-area rectangle, 5 pixels off its edges.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public abstract class LegendPositionAnchor {
	
	public enum PinCorner {LEFT_TOP, LEFT_BUTTOM, RIGHT_TOP, RIGHT_BUTTOM}; 

	public abstract int getX();
	public abstract int getY();
	public abstract PinCorner getPinCorner();
	public abstract int getId();
	
	public static class GraphAreaAnchor extends LegendPositionAnchor{
		private PinCorner corner;
		private Rectangle graphArea;
		private int id;
		
		public GraphAreaAnchor(PinCorner corner, Rectangle graphArea, int id){
			this.corner = corner;
			this.graphArea = graphArea;
			this.id = id;
		}
			
		/**
		 * Left corners give x + 5 and right corners give x_end - 5, so for x = 100 and x_end = 400
		 * the result is 105 or 395.
		 */
		public int getX(){
			switch(corner){
				case LEFT_TOP:
				case LEFT_BUTTOM:
					return graphArea.x + 5;
				case RIGHT_TOP:
				case RIGHT_BUTTOM:
					return graphArea.x_end - 5;
			}
			return 0;
		}
		
		/**
		 * Top corners give y - 5 and bottom corners give y_end + 5, so for y = 50 and y_end = 300
		 * the result is 45 or 305.
		 */
		public int getY(){
			switch(corner){
				case LEFT_TOP:
				case RIGHT_TOP:
					return graphArea.y - 5;
				case LEFT_BUTTOM:
				case RIGHT_BUTTOM:
					return graphArea.y_end + 5;
			}
			return 0;
		}
		public PinCorner getPinCorner() {
			return corner;
		}

		@Override
		public int getId() {
			return id;
		}
	}
	
}

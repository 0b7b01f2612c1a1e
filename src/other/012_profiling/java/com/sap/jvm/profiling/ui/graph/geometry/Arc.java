package com.sap.jvm.profiling.ui.graph.geometry;

import java.util.ArrayList;

/**
 * This class provides a simple representation of arcs in a two dimensional euclid space
 *
 */
public class Arc{

	private final int centerX;
	private final int centerY;
	private final double width;
	private final double height;
	private final int startAngle;
	private final int angleDiff;
	
	/**
	 * Constructor
	 * @param centerX - center X position
	 * @param centerY - center Y position
	 * @param width - total width 
	 * @param height - total according the center
	 * @param startAngle - Angle of start 
	 * @param endAngle - angle of end, whereby the data is always drawn in clockwise direction
	 */
	public Arc(int centerX, int centerY, int width, int height, int startAngle, int endAngle){
		this.centerX =	centerX;
		this.centerY = centerY;
		// Width and height are stored as half extents (radii): a width of 100 becomes 50.0.
		this.width = width/2.0;
		this.height = height/2.0;
		// Java's % keeps the sign, so 400 becomes 40 but -30 stays -30.
		this.startAngle = startAngle % 360;
		// The sweep uses the unreduced startAngle: start 370 and end 460 give 90.
		this.angleDiff = (int) (endAngle - startAngle);
	}
	
	/**
	 * Checks whether the given point lies inside the arc segment.
	 */
	public boolean contains(int x, int y) {
		// The center always counts as inside, even for a zero sweep. This also keeps atan2 away
		// from (0,0).
		if (x == centerX && y == centerY) {
			return true;
		}
		
		// Scaling dx by height/width maps the ellipse onto a circle of radius height. With width
		// 200 and height 100 the scale is 0.5, so dx=100 lands exactly on the rim.
		double scale = (height / width);
		
		double dx = (double) (x - centerX) * scale;
		double dy = (double) (y - centerY);
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance > height) {
			return false;
		}
		/* determine angle of the point */
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		// IEEEremainder lies in [-180,180], so startDiff lies in [0,360] measured from the start.
		// For angle 10 and start 350: -520 gives -160, plus 180 is 20.
		double startDiff = (Math.IEEEremainder(angle - startAngle - 180.0, 360.0) + 180.0);
		
		if (startDiff <= angleDiff) {
			return true;
		}	
		return false;
	}

	/**
	 * this method intends to have a simple way to fill the area inside the arc, or to put it as a polygon shape into a map.
	 * it create the track of points which fits inside of the arcs chart.
	 * @return
	 */
	public Point2D[] asPath(){
		// A negative sweep skips the loop and yields just the center point.
		if (angleDiff ==0)
			return new Point2D[0];
		ArrayList<Point2D> path = new ArrayList<Point2D>();
		
		path.add(new Point2D(centerX, centerY));
		// There is one rim point per whole degree, both ends included, so a 90 degree sweep gives
		// 91 rim points plus the center.
		for (int z =0; z <= angleDiff ; z++){
			double phi = Math.toRadians(startAngle + z);
			path.add(new Point2D((int)(centerX + (Math.cos(phi) * width)), (int)(centerY + (Math.sin(phi) * height))));
		}
		return path.toArray(new Point2D[path.size()]);
	}
	
	public double asPercentage(){
		// A 90 degree sweep gives 0.25.
		return (double) angleDiff / 360;
	}
}

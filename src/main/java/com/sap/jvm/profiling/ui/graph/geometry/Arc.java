/*
 * Models an elliptical pie slice given by its centre, bounding size and start and end angles in
 * degrees. It can test whether a point lies inside the slice, return the slice as a polygon path,
 * and report its span as a fraction of a full turn.
 */
package com.sap.jvm.profiling.ui.graph.geometry;

import java.util.ArrayList;

public class Arc {

	private final int centerX;
	private final int centerY;
	private final double width;
	private final double height;
	private final int startAngle;
	private final int angleDiff;
	
	/**
	 * Width and height are stored as half-axis radii. The start angle is reduced mod 360, while
	 * the span stays endAngle - startAngle.
	 */
	public Arc(int centerX, int centerY, int width, int height, int startAngle, int endAngle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width / 2.0;
		this.height = height / 2.0;
		this.startAngle = startAngle % 360;
		this.angleDiff = endAngle - startAngle;
	}

	public boolean contains(int x, int y) {
		if (x == centerX && y == centerY) {
			return true;
		}
		// Scaling dx turns the ellipse into a circle of radius height, e.g. radii 100 by 50 map a
		// dx of 80 to 40.
		double scale = height / width;
		double dx = (x - centerX) * scale;
		double dy = y - centerY;
		double distance = Math.sqrt((dx * dx) + (dy * dy));
		if (distance > height) {
			return false;
		}
		
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		// IEEEremainder gives a value in [-180, 180], so startDiff is the point's angle measured
		// from the start, in [0, 360].
		double startDiff = Math.IEEEremainder(angle - startAngle - 180.0, 360.0) + 180.0;
		return startDiff <= angleDiff;
	}
	
	/**
	 * The path starts at the centre and adds one rim point per degree, so a 90-degree span yields
	 * 92 points.
	 */
	public Point2D[] asPath() {
		if (angleDiff == 0) {
			return new Point2D[0];
		}
		ArrayList<Point2D> path = new ArrayList<Point2D>();
		path.add(new Point2D(centerX, centerY));
		for (int i = 0; i <= angleDiff; i++) {
			double phi = Math.toRadians(startAngle + i);
			path.add(new Point2D((int)(centerX + Math.cos(phi) * width), (int)(centerY + Math.sin(phi) * height)));
		}
		return path.toArray(new Point2D[path.size()]);
	}

	
	public double asPercentage() {
		return angleDiff / 360.0;
	}
}

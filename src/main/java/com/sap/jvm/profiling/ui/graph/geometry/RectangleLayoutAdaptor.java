package com.sap.jvm.profiling.ui.graph.geometry;

/**
 * Feeds Rectangle.updateLayout. Any value of zero or below leaves the matching field unchanged, so
 * zero acts like a negative value.
 */
public interface RectangleLayoutAdaptor{

	/**
	 * gets the new height value for this rectangle. In case the height should not be adapted, it' should return a negative value.
	 * @return the new height of the rectangle.
	 */
	public int getHeight();


	/**
	 * gets the new width value for this rectangle. In case the width should not be adapted, it' should return a negative value.
	 * @return the new width of the rectangle.
	 */
	public int getWidth();
	
	/**
	 * get the new x position, if the x position not should be adapt, it' should return a negative value.
	 * @return
	 */
	public int getXPosition();

	/**
	 * get the new y position, if the y position not should be adapt, it' should return a negative value.
	 * @return
	 */
	public int getYPosition();
}

package com.sap.jvm.profiling.ui.graph.geometry;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * An instance of the class represents a rectangle.
 * 
 * <p>
 * Internally, an extra point for the bottom right corner is kept to test in/out values
 * for a rectangle very efficiently.
 * 
 * <p>
 * The rectangle is described by an upper left position x,y on the screen and a relative width
 * and a relative height relative to this x,y-point on the screen.
 */
public class Rectangle {

	// Left upper rectangle corner
	public int x;
	/**
	 * y is the top edge and y grows upward, so the bottom edge is y - height.
	 */
	public int y;
	
	// Right lower rectangle corner point
	public int x_end;
	/**
	 * x_end and y_end must match x + width and y - height. The fields are public, so assigning to
	 * them directly skips that.
	 */
	public int y_end;
	
	// Width of the rectangle (distance between x and x_end)
	public int width;
	// Height of the rectangle (distance between y and y_end)
	public int height;
	
	// The middle (center point) of the rectangle
	public Point2D center;
	
	// Reference to the data object, stored in this rectangle
	private Object data;

	/**
	 * Instantiates a new rectangle of 10x10 at
	 * position (10,10)
	 */
	public Rectangle() {
		this(10,10,10,10);
	}
		
	/**
	 * Creates a rectangle.
	 * 
	 * @param x the x-coordinate (upper-left corner)
	 * @param y the y-coordinate (upper-left corner)
	 * @param width the rectangle width
	 * @param height the rectangle height
	 */
	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.x_end = x + width;
		this.y_end = y - height;
		this.width = width;
		this.height = height;
		// Integer division: a width of 5 puts center.x at x + 2.
		this.center = new Point2D(x + width / 2, y - height / 2);
	}

	/**
	 * Constructor to use an rectangle with an attached data object.
	 * 
	 * @param x the x-coordinate (upper-left corner)
	 * @param y the y-coordinate (upper-left corner)
	 * @param width the rectangle width
	 * @param height the rectangle height
	 * @param data a reference to any data object
	 */
	public Rectangle(int x, int y, int width, int height, Object data) {
		this(x, y, width, height);
		this.data = data;
	}

	/**
	 * Overrides the current rectangle by the values from
	 * the passed rectangle.
	 * 
	 * @param rec the rectangle with the new values
	 */
	public void copy(Rectangle rec) {
		this.x = rec.x;
		this.y = rec.y;
		this.width = rec.width;
		this.height = rec.height;
		this.x_end = rec.x_end;
		this.y_end = rec.y_end;
		// Mutates the existing center in place. The data object is not copied.
		this.center.x = rec.center.x;
		this.center.y = rec.center.y;
	}
	
	/**
	 * Updates the position and the width/height of the rectangle.
	 * 
	 * @param x the new x-coordinate (upper-left corner)
	 * @param y the new y-coordinate (upper-left corner)
	 * @param width the new width
	 * @param height the new height
	 */
	public void update(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.x_end = x + width;
		this.y_end = y - height;
		// A new center object is created, so a Point2D taken from center earlier no longer follows
		// this rectangle.
		this.center = new Point2D(x + width / 2, y - height / 2);
	}
	
	/**
	 * Updates the size of the rectangle.
	 * 
	 * @param width the new width
	 * @param height the new height
	 */
	public void update(int width, int height) {
		this.width = width;
		this.height = height;
		this.x_end = x + width;
		this.y_end = y - height;
		this.center = new Point2D(x + width / 2, y - height / 2);
	}
	
	/**
	 * Updates the height of the rectangle.
	 * 
	 * @param height the new height
	 */
	public void updateHeight(int height) {
		this.height = height;
		this.y_end = y - height;
		this.center.y = y - height / 2;
	}
	
	/**
	 * Updates the width of the rectangle.
	 * 
	 * @param width the new width
	 */
	public void updateWidth(int width) {
		this.width = width;
		this.x_end = x + width;
		this.center.x = x + width / 2;
	}
	
	/**
	 * Updates the position of the rectangle.
	 * 
	 * @param x the new x-coordinate
	 * @param y the new y-coordinate
	 */
	public void updatePosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.x_end = x + width;
		this.y_end = y - height;
		this.center = new Point2D(x + width / 2, y - height / 2);
	}
	
	/**
	 * Updates the x-coordinate of the rectangle.
	 * @param x the new x-coordinate
	 */
	public void updateXPosition(int x) {
		this.x = x;
		this.x_end = x + width;
		this.center.x = x + width / 2;
	}
	
	/**
	 * Updates the y-coordinate of the rectangle.
	 * @param y the new y-coordinate
	 */
	public void updateYPosition(int y) {
		this.y = y;
		this.y_end = y - height;
		this.center.y = y - height / 2;
	}
	
	/**
	 * Updates the current rectangle with the passed
	 * layout adaptor.
	 * 
	 * @param adaptor the layout adaptor
	 */
	public void updateLayout(RectangleLayoutAdaptor adaptor) {
		// Only positive values are applied. Zero or a negative value leaves that field unchanged,
		// so position 0 cannot be set through this method.
		if (adaptor.getHeight() > 0) {
			updateHeight(adaptor.getHeight());
		}
		if (adaptor.getWidth() > 0) {
			updateWidth(adaptor.getWidth());
		}
		if (adaptor.getXPosition() > 0) {
			updateXPosition(adaptor.getXPosition());
		}
		if (adaptor.getYPosition() > 0) {
			updateYPosition(adaptor.getYPosition());
		}
	}
	
	/**
	 * Returns the data object, attached to this rectangle.
	 * 
	 * @return the reference to the data object
	 */
	public Object getData() {
		return this.data;
	}
	
	/**
	 * Returns a new rectangle with the size of the specified rectangle (rec),
	 * whose position is taken relative to the lower-left corner of the
	 * current rectangle.
	 * 
	 * @param rec the rectangle of reference
	 * @return the new created rectangle, placed relative to the current rectangle
	 */
	public Rectangle createIn(Rectangle rec) {
		// rec.y is measured upward from this rectangle's bottom edge. With y=100, height=50 and
		// rec.y=10, the new top is 60.
		return new Rectangle(x + rec.x, y - (height - rec.y), rec.width, rec.height);
	}
	
	/**
	 * Sets the x,y,width,height values for the rectangle rec
	 * relative to the current rectangle object.
	 * 
	 * @param rec the rectangle to set the values for
	 * @param x the relative x-coordinate to this rectangle
	 * @param y the relative y-coordinate to this rectangle
	 * @param width the width of the passed reference rectangle
	 * @param height the height of the passed reference rectangle
	 */
	public void updateIn(Rectangle rec, int x, int y, int width, int height) {
		// As in createIn, y is measured upward from this rectangle's bottom edge.
		rec.update(this.x + x, this.y - (this.height - y), width, height);
	}
		
	/**
	 * Returns a cloned instance of the current rectangle object.
	 * 
	 * @return the cloned rectangle
	 */
	@Override
	public Rectangle clone() {
		// The attached data object is not carried over.
		return new Rectangle(x,y,width,height);
	}
	
	/**
	 * Checks, if the rectangle includes the test-point (x_test, y_test).
	 * 
	 * @param x_test the x-coordinate of the test point
	 * @param y_test the y-coordinate of the test point
	 * @return true, if the given point lies inside of the current rectangle; else false
	 */
	public boolean isIn(int x_test, int y_test) {
		// Inclusive on all four edges.
		if (x_test < x || x_test > (x + width))
			return false;
		if (y_test > y || y_test < (y - height))
			return false;
		return true;
	}
	
	/**
	 * Returns true, if the passed rectangle is partial within the 
	 * current rectangle. The check is done by checking one of the
	 * four corners against the range checks in x and y direction.
	 * 
	 * @param test the reference to the test rectangle
	 * @return true, if the test rectangle lies at least partial in the current rectangle.
	 */
	public boolean isPartialIn(Rectangle test) {
		// Only the four corners of test are tested, with the strict checks below. A test rectangle
		// that encloses this one, or crosses it with no corner inside, returns false.
		return (isInXRange(test.x) && isInYRange(test.y)) || 
			   (isInXRange(test.x_end) && isInYRange(test.y)) ||
			   (isInXRange(test.x) && isInYRange(test.y_end)) ||
			   (isInXRange(test.x_end) && isInYRange(test.y_end));
	}
	
	/**
	 * Returns true, if the passed y-position lies in the y-range
	 * of the current rectangle-object.
	 * 
	 * @param y_test the position to be tested
	 * @return true, if the y-position lies in the y-range of this rectangle.
	 */
	public boolean isInYRange(int y_test) {
		// Strict: a point on the top or bottom edge is outside.
		return y_test < y && y_test > (y - height);
	}
	
	/**
	 * Returns true, if the passed x-position lies in the x-range
	 * of the current rectangle-object.
	 * 
	 * @param x_test the position to be tested
	 * @return true, if the x-position lies in the x-range of this rectangle.
	 */
	public boolean isInXRange(int x_test) {
		// Strict: a point on the left or right edge is outside.
		return x_test > x && x_test < (x + width);
	}
	
	/**
	 * Returns true, if the passed rectangle at least partly
	 * lies in the y-range of the current rectangle-object.
	 * 
	 * @param rec the test rectangle
	 * @return true, if parts of the the passed rectangle lies in the y-range of this rectangle.
	 */
	public boolean isInYRange(Rectangle rec) {
		// Overlap test. Touching edges count as overlapping.
		if (rec.y < y - height) {
			return false;
		}
		if ((rec.y - rec.height) > y) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true, if the passed rectangle at least partly
	 * lies in the x-range of the current rectangle-object.
	 * 
	 * @param rec the test rectangle
	 * @return true, if parts of the the passed rectangle lies in the x-range of this rectangle.
	 */
	public boolean isInXRange(Rectangle rec) {
		if (rec.x > x_end) {
			return false;
		}
		if (rec.x_end < x) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the x value, how much the rectangle rec lies outside of this rectangle (left or right).
	 * @param rec the rec parameter
	 * @return the value of how much the rectangle exceeds the current rectangle or 0, if it lies fully inside this rectangle.
	 */
	public int isFullyInXRange(Rectangle rec) {
		// Negative when rec sticks out on the right and positive when it sticks out on the left,
		// giving the shift that brings it back. The right side is checked first. For this 0..100
		// and rec 90..120 the result is -20.
		if (rec.x_end > x_end) {
			return -(rec.x_end - x_end);
		}
		if (rec.x < x) {
			return (x - rec.x);
		}
		return 0;
	}
	
	/**
	 * Returns the y value, how much the rectangle rec lies outside of this rectangle (up or down).
	 * @param rec the rec parameter
	 * @return the value of how much the rectangle exceeds the current rectangle or 0, if it lies fully inside this rectangle.
	 */
	public int isFullyInYRange(Rectangle rec) {
		// Positive when rec reaches below y_end and negative when it reaches above y. For this
		// y_end=0 and rec.y_end=-5 the result is 5.
		if (rec.y_end < y_end) {
			return (y_end - rec.y_end);
		}
		if 	(rec.y > y) {
			return -(rec.y - y);
		}
		return 0;
	}
	
	/**
	 * Transposes the global display x-coordinate
	 * relative to the current rectangle-object.
	 *   
	 * @param xDisplay the x-display coordinate
	 * @return the transposed x of the rectangle
	 */
	public int getXinRec(int xDisplay) {
		return xDisplay - x;
	}
	
	/**
	 * Transposes the global display y-coordinate
	 * relative to the current rectangle-object.
	 *   
	 * @param yDisplay the y-display coordinate
	 * @return the transposed y of the rectangle
	 */
	public int getYinRec(int yDisplay) {
		// Measured upward from the bottom edge. With y=100, height=50 and yDisplay=60 the result
		// is 10. getYonDisplay is the inverse.
		return yDisplay - (y - height);
	}
	
	/**
	 * Transposes the relative x-position (based
	 * on the current rectangle-object) into a
	 * global display x-position.
	 * 
	 * @param xRec the x-position in the rectangle
	 * @return the x-position in the display
	 */
	public int getXonDisplay(int xRec) {
		return xRec + x;
	}
	
	/**
	 * Transposes the relative y-position (based
	 * on the current rectangle-object) into a
	 * global display y-position.
	 * 
	 * @param yRec the y-position in the rectangle
	 * @return the y-position in the display
	 */
	public int getYonDisplay(int yRec) {
		return yRec + (y - height);
	}
	
	/**
	 * Draws the rectangle in the renderer.
	 * 
	 * @param r the renderer, the rectangle should be drawn in
	 */
	public void drawRectangle(Renderer r) {
		r.drawRectangle(x, y, width, height);
	}
	
	/**
	 * Fills the rectangle in the renderer .
	 * 
	 * @param r the renderer, the rectangle should be filled in
	 */
	public void fillRectangle(Renderer r) {
		r.fillRectangle(x, y, width, height);
	}
	
	/**
	 * Fills the overlaying shadow of the rectangle in the renderer .
	 * 
	 * @param r the renderer, the rectangle should be filled in
	 */
	public void fillShadowRectangle(Renderer r) {
		// Offset 3 right and 3 down, and one pixel larger than the rectangle.
		r.fillRectangle(x+3, y-3, width+1, height+1);
	}
	
	/**
	 * Draws the current rectangle in the specified
	 * renderer.
	 * 
	 * @param r the renderer
	 */
	public void draw(Renderer r) {
		draw(r, Color.GRAY);
	}
	
	/**
	 * Draws the current rectangle in the specified
	 * renderer and with the given color.
	 * 
	 * @param r the renderer
	 * @param color the line color of the rectangle border
	 */
	public void draw(Renderer r, Color color) {
		r.setForeground(color);
		r.drawRectangle(x, y, width, height);
		// Colors are reset so that later drawing on this renderer uses the defaults.
		r.setDefaultColors();
	}
	
	/**
	 * Fills the current rectangle in the specified
	 * renderer and with the given color.
	 * 
	 * @param r the renderer
	 * @param color the fill color
	 */
	public void fill(Renderer r, Color color) {
		r.setFillColor(color);
		r.fillRectangle(x, y, width, height);
		r.setDefaultColors();
	}
	
	/**
	 * Fills and draws the current rectangle in the specified
	 * renderer with the given colors.
	 * 
	 * @param r the renderer
	 * @param color the line color of the rectangle border
	 * @param fillColor the fill color
	 */
	public void drawAndFill(Renderer r, Color color, Color fillColor) {
		// The fill comes first so the border is painted on top of it.
		r.setFillColor(fillColor);
		r.fillRectangle(x, y, width, height);
		r.setForeground(color);
		r.drawRectangle(x, y, width, height);
		r.setDefaultColors();
	}
	
	/**
	 * Draws a rectangle with a cross in the center.
	 * 
	 * @param r the renderer
	 * @param color the line color
	 */
	public void drawWithCenter(Renderer r, Color color) {
		r.setForeground(color);
		// With no positive width, only a vertical line from the bottom edge to the top is drawn.
		if (width > 0) {
			r.drawRectangle(x, y, width, height);
			r.drawLine(center.x - 2, center.y, center.x + 2, center.y);
			r.drawLine(center.x, center.y - 2, center.x, center.y + 2);
		} else {
			r.drawLine(x, y_end, x, y);
		}
		r.setDefaultColors();
	}
	
	/**
	 * Draws a translucent shadow along the right and the bottom edge.
	 * 
	 * @param r the renderer
	 */
	public void drawShadow(Renderer r) {
		// The strips are 3 wide and offset by 3. Alpha is set back to opaque at the end.
		r.setAlpha(100);
		r.setFillColor(Color.LIGHT_GRAY);
		r.fillRectangle(x + width, y - 3, 3, height);
		r.fillRectangle(x + 3, y - height, width, 3);
		r.setDefaultColors();
		r.setAlpha(255);
	}
	
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		
		text.append("rec: x=");
		text.append(x);
		text.append("  y=");
		text.append(y);
		text.append("  width=");
		text.append(width);
		text.append("  height=");
		text.append(height);
		
	    return text.toString();
	}
}

package com.sap.jvm.profiling.ui.graph.geometry;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * The Rectangle defines a basic graphical shape for drawing objects.
 *
 */
public class Rectangle {

	/**
	 * The left corner x position of the box
	 */
	public int x;

	/**
	 * The upper left y position of the box
	 */
	public int y;

	/**
	 * The lower right x position of the box.
	 */
	public int x_end;
	
	/**
	 * The lower left y corner position of the box.
	 */
	public int y_end;
	
	/**
	 * The total width of the box
	 */
	public int width;
	
	/**
	 * total height of the box
	 */
	public int height;
	
	/**
	 * the center point of the box
	 */
	public Point2D center;

	private Object data;


	/**
	 * Default constructor.
	 */
	public Rectangle() {
		// Gives a 10x10 box at (10,10), whose bottom edge y_end is 0.
		this(10, 10, 10, 10);
	}

	/**
	 * @param x - X position
	 * @param y - Y position
	 * @param width - rectangle width
	 * @param height - rectangle height
	 */
	public Rectangle(int x, int y, int width, int height) {
		// y is the top edge and the box extends downward to y - height. For (0,100,40,20): x_end
		// is 40, y_end is 80 and the center is (20,90).
		this.x = x;
		this.y = y;
		this.x_end = x + width;
		this.y_end = y - height;
		this.width = width;
		this.height = height;
		// Integer division truncates the half sizes, so a width of 5 puts the center 2 from x.
		center = new Point2D((x+(width/2)), y - (height/2));
	}

	/**
	 * {@link Rectangle}
	 * @param x - X position
	 * @param y - Y position
	 * @param width - rectangle width
	 * @param height - rectangle height
	 * @param data - any arbitrary object to store additionally to position information.
	 */
	public Rectangle(int x, int y, int width, int height, Object data) {
		this(x, y, width, height);
		this.data = data;
	}

	/**
	 * copies the shape values of the input object into this rectangle.
	 * @param rec
	 */
	public void copy(Rectangle rec) {
		// Neither data nor the center object is taken over; only the coordinates of the existing
		// center are overwritten.
		this.x = rec.x;
		this.y = rec.y;
		this.width = rec.width;
		this.height = rec.height;
		this.x_end = rec.x_end;
		this.y_end = rec.y_end;
		// Anyone holding this center sees the change here and in the single-axis updates. update,
		// update(w,h) and updatePosition replace the center object instead, so earlier references
		// stop tracking.
		center.x = rec.center.x;
		center.y = rec.center.y;
	}

	/**
	 * update all points for the new shape data
	 * @param newX - new X position
	 * @param newY - new Y position
	 * @param newWidth - new width of the rectangle
	 * @param newHeight - new height of the rectangle
	 */
	public void update(int newX, int newY, int newWidth, int newHeight) {
		this.x = newX;
		this.y = newY;
		this.width = newWidth;
		this.height = newHeight;
		// The derived ends are computed from the fields assigned just above, so those assignments
		// must come first.
		this.x_end = x + width;
		this.y_end = y - height;
		center = new Point2D(x+(width/2), y - (height/2));
	}

	/**
	 * updates the width and height of the rectangle and the interfering points
	 * @param newWidth
	 * @param newHeight
	 */
	public void update(final int newWidth, final int newHeight) {
		this.width = newWidth;
		this.height = newHeight;
		this.x_end = x + width;
		this.y_end = y - height;
		center = new Point2D(x+(width/2), y - (height/2));
	}

	/**
	 * sets a new height, and updates all interfering points 
	 * @param newHeight - new height of the rectangle, must be not below zero.
	 * @note Up to now, there is not check about it.
	 */
	public void updateHeight(final int newHeight) {
		// Only the vertical values change; x, x_end and center.x stay as they were.
		this.height = newHeight;
		this.y_end = y - height;
		center.y = y - (height/2);
	}

	/**
	 * sets the new width of the box and updates all interfering points 
	 * @param newWidth
	 * @note Up to now, there is no check about it
	 */
	public void updateWidth(final int newWidth) {
		this.width = newWidth;
		this.x_end = x + width;
		center.x = x + (width/2);
	}

	/**
	 * sets new position of the rectangle, updating interfering points
	 * @param xPos - new X position
	 * @param yPos - new Y position
	 */
	public void updatePosition(final int xPos, final int yPos) {
		this.x = xPos;
		this.y = yPos;
		this.x_end = x + width;
		this.y_end = y - height;
		center = new Point2D(x+(width/2), y - (height/2));
	}

	/**
	 * sets a new X position and updates all points according
	 * @param xPos - new X position
	 */
	public void updateXPosition(final int xPos) {
		this.x = xPos;
		this.x_end = x + width;
		center.x = x + (width/2);
	}

	/**
	 * sets a new y position and updates all points according
	 * @param yPos - new Y position
	 */
	public void updateYPosition(final int yPos) {
		this.y = yPos;
		this.y_end = y - height;
		center.y = y - (height/2);
	}



	/**
	 * Update the rectangle information font the input adaptor if one of them is valid, ie. a value greater than zero
	 * @param adaptor - the adaptor to receive shape information
	 * @note In case the values are not in a valid range (0..n) the data are not updated from the adaptor.
	 */
	public void updateLayout(RectangleLayoutAdaptor adaptor){
		// Only values strictly above zero are applied, so zero also means "keep", and a position
		// can never be set to 0. Each step recomputes from the current fields, so the order of the
		// four steps does not change the result.
		if (adaptor.getHeight() > 0)
			updateHeight(adaptor.getHeight());
		if (adaptor.getWidth() > 0)
			updateWidth(adaptor.getWidth());
		if (adaptor.getXPosition() > 0)
			updateXPosition(adaptor.getXPosition());
		if (adaptor.getYPosition() > 0)
			updateYPosition(adaptor.getYPosition());
	}


	/**
	 * Get the object stored with the rectangle method
	 * @return
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Creates a sub rectangle inside this rectangle.
	 * @param rec
	 * @return
	 */
	public Rectangle createIn(Rectangle rec) {
		// rec.x is measured from the left edge and rec.y upward from the bottom edge. For this
		// (0,100,40,20) and rec (5,10,10,5) the result is (5,90,10,5), 10 above the bottom at 80.
		return new Rectangle(x + rec.x, y - (height - rec.y), rec.width,
				rec.height);
	}

	/**
	 * Update an existing rectangle with position inside of this rectangle.
	 * @param rec
	 * @param xIn
	 * @param yIn
	 * @param widthIn
	 * @param heightIn
	 */
	public void updateIn(Rectangle rec, int xIn, int yIn, int widthIn,
			int heightIn) {
		// yIn is measured upward from the bottom edge, as in createIn.
		rec.update(x + xIn, y - (height - yIn), widthIn, heightIn);
	}



	@Override
	@SuppressWarnings("all")
	public Rectangle clone() {
		// The copy is built by the constructor, so data is not carried over.
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Check if a given point is inside of this shape.
	 * @param x_test
	 * @param y_test
	 * @return
	 */
	public boolean isIn(final int x_test, final int y_test) {
		// Edges count as inside here, unlike isInXRange(int) and isInYRange(int).
		if (!(x_test >= x && x_test <= x + width))
			return false;
		if (!(y_test <= y && y_test >= y - height))
			return false;
		return true;
	}

	/**
	 * Check if a given rectangle has any intersection with this shape.
	 * @param test
	 * @return
	 */
	public boolean isPartialIn(Rectangle test) {
		// This is true only when one of test's four corners lies strictly inside. A test box that
		// encloses this one, or crosses it without a corner inside, returns false.
		if (isInXRange(test.x) && isInYRange(test.y))
			return true;
		else if (isInXRange(test.x_end) && isInYRange(test.y))
			return true;
		else if (isInXRange(test.x) && isInYRange(test.y_end))
			return true;
		else if (isInXRange(test.x_end) && isInYRange(test.y_end))
			return true;
		else
			return false;
	}

	/**
	 * Returns <code>True</code> in case the X-Range of the given test X position lays between the X and X_end position.
	 * @param x_test
	 * @return
	 */
	public boolean isInXRange(int x_test) {
		// Strict bounds: a point on the left or right edge is outside.
		if (x_test > x && x_test < x + width)
			return true;
		else
			return false;
	}

	/**
	 * Returns <code>True</code> in case the given test Y position lays between the Y and Y_end position.
	 * @param y_test
	 * @return
	 */
	public boolean isInYRange(int y_test) {
		if (y_test < y && y_test > y - height)
			return true;
		else
			return false;
	}

	public boolean isInYRange(Rectangle rec) {
		// This is an interval overlap test; edges that merely touch count as overlapping.
		if (rec.y < (y - height))
			return false;
		else if ((rec.y - rec.height) > y)
			return false;
		else
			return true;
	}

	public boolean isInXRange(Rectangle rec) {
		if (rec.x > x_end)
			return false;
		else if (rec.x_end < x)
			return false;
		else
			return true;
	}

	/**
	 * checks if the given rectangle is full inside of the x range 
	 * @param rec
	 * @return - the offset by which the rectangle exceeds the x range, <code>0</code> in case it is inside.
	 */
	public int isFullyInXRange(Rectangle rec){
		// A right overshoot is negative and a left overshoot positive, and the right side is
		// checked first. For this 0..100 and rec 90..120 the result is -20.
		if (rec.x_end > x_end)
			return -(rec.x_end - x_end);
		else if (rec.x < x)
			return x - rec.x;
		
		return 0;
	}

	/**
	 * checks if the given input is fully in the y-range of this rectangle
	 * @param rec - the test rectangle
	 * @return - the offset by which the rectangle exceeds the y range, <code>0</code> in case it is inside.
	 */
	public int isFullyInYRange(Rectangle rec){
		// A rec below the bottom gives a positive offset and one above the top a negative offset.
		if (rec.y_end < y_end)
			return y_end - rec.y_end;
		else if (rec.y > y)
			return -(rec.y - y);
		return 0;
	}
	
	/**
	 * Local x runs from the left edge.
	 */
	public int getXinRec(final int xDisplay) {
		return (xDisplay - x);
	}

	/**
	 * Local y runs upward from the bottom edge: with y=100 and height=20, display 85 maps to 5.
	 */
	public int getYinRec(final int yDisplay) {
		return (yDisplay - (y - height));
	}

	public int getXonDisplay(final int xRec) {
		return (xRec + x);
	}

	public int getYonDisplay(final int yRec) {
		return (yRec + (y - height));
	}

	public void drawRectangle(Renderer r) {
		r.drawRectangle(x, y, width, height);
	}

	public void fillRectangle(Renderer r) {
		r.fillRectangle(x, y, width, height);
	}

	public void fillShadowRectangle(Renderer r) {
		// The box is shifted 3 right and 3 down and drawn 1 pixel larger in each direction.
		r.fillRectangle(x + 3, y - 3, width + 1, height + 1);
	}

	public void draw(Renderer r) {
		draw(r, Color.GRAY);
	}

	public void draw(Renderer r, Color color) {
		r.setForeground(color);
		r.drawRectangle(x, y, width, height);
		// Colors are reset after each draw so later drawing does not inherit them.
		r.setDefaultColors();
	}

	public void fill(Renderer r, Color color) {
		r.setFillColor(color);
		r.fillRectangle(x, y, width, height);
		r.setDefaultColors();
	}

	/**
	 * 
	 * @param r - renderer to relay drawing on
	 * @param color - the reactangle border color
	 * @param fillColor - the fill color  of the rectangle
	 * @note the fill is drawn before the border so the border stays visible
	 */
	public void drawAndFill(Renderer r, Color color, Color fillColor) {
		r.setFillColor(fillColor);
		r.fillRectangle(x, y, width, height);
		r.setForeground(color);
		r.drawRectangle(x, y, width, height);
		r.setDefaultColors();
	}

	public void drawWithCenter(Renderer r, Color color) {
		r.setForeground(color);
		// Only the width is checked; a zero width draws just the left edge line from y_end to y.
		if (width > 0) {
			r.drawRectangle(x, y, width, height);
			r.drawLine(center.x - 2, center.y, center.x + 2, center.y);
			r.drawLine(center.x, center.y - 2, center.x, center.y + 2);
			
		} else {
			// zero width: draw a vertical line only
			r.drawLine(x, y_end, x, y);
			
		}
		r.setDefaultColors();
	}

	public void drawShadow(Renderer r) {
		// box shadow right
		r.setAlpha(100);
		r.setFillColor(Color.LIGHT_GRAY);
		r.fillRectangle(x + width, y - 3, 3, height);
		// shadow lower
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

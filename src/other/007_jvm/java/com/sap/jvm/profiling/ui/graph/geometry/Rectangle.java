/*
 * Models an integer rectangle by its corner x and y, its size, and the derived fields x_end, y_end
 * and center. y_end is y minus height, so the rectangle reaches from y toward smaller y values.
 * Each update method recomputes the derived fields it affects. The relative-coordinate helpers
 * measure local y upward from the edge at y - height. Containment tests come in inclusive and
 * strict forms. The drawing methods set colors on a Renderer, draw, and then restore its defaults.
 */
package com.sap.jvm.profiling.ui.graph.geometry;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 *Generic Geometric Rectangle Object.
 */
public class Rectangle {

    public int x;
    public int y;
    /**
     * Derived as x + width and y - height; the update methods keep them in step, but direct writes
     * to the public fields do not.
     */
    public int x_end;
    public int y_end;
    public int width;
    public int height;
    /**
     * Built with integer division, so a width of 5 at x 0 puts center.x at 2.
     */
    public Point2D center;

    //generic data that can be used with this rectangle
    private Object data;

    /**
     * Defaults to the origin with size 10, which gives x_end 10, y_end -10 and center (5, -5).
     */
    public Rectangle() {
        this(0, 0, 10, 10);
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.x_end = x + width;
        this.y_end = y - height;
        this.width = width;
        this.height = height;
        this.center = new Point2D(x + width / 2, y - height / 2);
    }

    public Rectangle(int x, int y, int width, int height, Object data) {
        this(x, y, width, height);
        this.data = data;
    }

    /**
     * Copies the geometry only and leaves data as it is; the center values are written into this
     * rectangle's own Point2D rather than sharing rec's.
     */
    public void copy(Rectangle rec) {
        x = rec.x;
        y = rec.y;
        width = rec.width;
        height = rec.height;
        x_end = rec.x_end;
        y_end = rec.y_end;
        center.x = rec.center.x;
        center.y = rec.center.y;
    }

    /**
     * Replaces center with a new Point2D, whereas updateWidth, updateHeight and the single-axis
     * position updates change the existing one in place.
     */
    public void update(int newX, int newY, int newWidth, int newHeight) {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
        x_end = x + width;
        y_end = y - height;
        center = new Point2D(x + width / 2, y - height / 2);
    }

    public void update(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        x_end = x + width;
        y_end = y - height;
        center = new Point2D(x + width / 2, y - height / 2);
    }

    public void updateHeight(int newHeight) {
        height = newHeight;
        y_end = y - height;
        center.y = y - height / 2;
    }

    public void updateWidth(int newWidth) {
        width = newWidth;
        x_end = x + width;
        center.x = x + width / 2;
    }

    public void updatePosition(int xPos, int yPos) {
        x = xPos;
        y = yPos;
        x_end = x + width;
        y_end = y - height;
        center = new Point2D(x + width / 2, y - height / 2);
    }

    public void updateXPosition(int xPos) {
        x = xPos;
        x_end = x + width;
        center.x = x + width / 2;
    }

    public void updateYPosition(int yPos) {
        y = yPos;
        y_end = y - height;
        center.y = y - height / 2;
    }

    /**
     * Applies only positive adaptor values, so zero or a negative value leaves that dimension
     * unchanged; size is set before position, and each step recomputes the derived fields.
     */
    public void updateLayout(RectangleLayoutAdaptor adaptor) {
        if (adaptor.getHeight() > 0) updateHeight(adaptor.getHeight());
        if (adaptor.getWidth() > 0) updateWidth(adaptor.getWidth());
        if (adaptor.getXPosition() > 0) updateXPosition(adaptor.getXPosition());
        if (adaptor.getYPosition() > 0) updateYPosition(adaptor.getYPosition());
    }


    public Object getData() {
        return data;
    }


    //create a new Rectangle that stays relative in this Rectangle
    public Rectangle createIn(Rectangle rec) {
        // rec.y is read upward from this rectangle's lower edge: with this at y 200 and height 50,
        // a rec at x 10, y 20 lands at x + 10 and y 170.
        return new Rectangle(x + rec.x, y - (height - rec.y), rec.width, rec.height);
    }

    //update relative rectangle with coords for altered parent rec
    public void updateIn(Rectangle rec, int xIn, int yIn, int widthIn, int heightIn) {
        // As in createIn, yIn is measured upward from this rectangle's lower edge, y - height.
        rec.update(x + xIn, y - (height - yIn), widthIn, heightIn);
    }

    @Override
    public Rectangle clone() {
        // The copy does not carry the data object.
        return new Rectangle(this.x, this.y, this.width, this.height);
    }


    /**
     * Edges count as inside here, unlike the single-coordinate isInXRange and isInYRange, which
     * are strict.
     */
    public boolean isIn(int x_test, int y_test) {
        if (x_test >= x && x_test <= x + width) {
            if (y_test <= y && y_test >= y - height) return true;
            else return false;
        } else return false;
    }

    public boolean isPartialIn(Rectangle test ) {
        // Checks only the four corners of test with the strict range checks, so a corner lying
        // exactly on an edge of this rectangle does not count.
        return(isInXRange(test.x) && isInYRange(test.y)) ||
                (isInXRange(test.x_end) && isInYRange(test.y))||
                (isInXRange(test.x) && isInYRange(test.y_end))||
                (isInXRange(test.x_end) && isInYRange(test.y_end));
    }

    public boolean isInYRange( int y_test) {
        return(y_test  < y && y_test  > y - height);
    }
    public boolean isInXRange( int x_test) {
        return(x_test  > x && x_test  < x + width);
    }
    public boolean isInYRange(Rectangle rec) {
        // An overlap test with edges included: it is false only when rec lies wholly below this
        // rectangle's lower edge or wholly above y.
        if (rec.y < y - height) return false;
        else if (rec.y - rec.height > y) return false;
        else return true;
    }

    public boolean isInXRange(Rectangle rec) {
        if (rec.x > x_end) return false;
        else if (rec.x_end < x) return false;
        else return true;
    }

    public int isFullyInXRange(Rectangle rec) {
        // Returns the x shift that would bring rec inside, checking right overflow first: with
        // this spanning 0 to 100, rec at 90 to 110 gives -10 and rec at -5 to 20 gives 5.
        if(rec.x_end > x_end)  return -(rec.x_end - x_end);
        else if(rec.x  < x ) return x - rec.x;
        else return 0;
    }
    public int isFullyInYRange(Rectangle rec) {
        // Works the same way for y: it is positive when rec reaches below y_end and negative when
        // rec's top passes y, so this from 100 to 0 and rec from 50 to -5 gives 5.
        if(rec.y_end < y_end)  return y_end - rec.y_end;
        else if(rec.y   > y ) return -(rec.y - y);
        else return 0;
    }

    public int getXinRec(int xDisplay) {
        return xDisplay - x;
    }

    /**
     * Local y is measured from the lower edge: with y 200 and height 50, display 170 maps to 20,
     * and getYonDisplay maps 20 back to 170.
     */
    public int getYinRec(int yDisplay) {
        return yDisplay - (y - height);
    }

    public int getXonDisplay(int xRec) {
        return xRec + x;
    }

    public int getYonDisplay(int yRec) {
        return yRec + (y - height);
    }

    public void draw(Renderer r) {
        draw(r, Color.GRAY);
    }

    public void draw(Renderer r, Color color) {
        r.setForeground(color);
        r.drawRectangle(x, y, width, height);
        r.setDefaultColors();
    }

    public void fill(Renderer r, Color color) {
        r.setFillColor(color);
        r.fillRectangle(x, y, width, height);
        r.setDefaultColors();
    }

    public void drawAndFill(Renderer r, Color color, Color fillColor) {
        r.setFillColor(fillColor);
        r.fillRectangle(x, y, width, height);
        r.setForeground(color);
        r.drawRectangle(x, y, width, height);
        r.setDefaultColors();
    }

    public void drawWithCenter(Renderer r, Color color) {
        r.setForeground(color);
        // A rectangle without a positive width is drawn as a vertical line from y_end to y;
        // otherwise a cross reaching 2 pixels each way marks the center.
        if(width > 0 ) {
            r.drawRectangle(x, y, width, height);
            r.drawLine(center.x -2, center.y, center.x + 2, center.y);
            r.drawLine(center.x, center.y -2, center.x, center.y + 2);
        }else {
            r.drawLine(x,y_end,x,y);
        }
        r.setDefaultColors();
    }

    public void drawShadow(Renderer r) {
        // Draws 3-pixel strips along the right and lower sides at partial alpha, then restores
        // full opacity along with the default colors.
        r.setAlpha(100);
        r.setFillColor(Color.LIGHT_GRAY);
        r.fillRectangle(x + width, y - 3, 3, height);
        r.fillRectangle(x + 3, y - height, width, 3);
        r.setDefaultColors();
        r.setAlpha(255);
    }

    @Override
    public String toString() {
        // Lists only the four basic values; the derived fields and data are left out.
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

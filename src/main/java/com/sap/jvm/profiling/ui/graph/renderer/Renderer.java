package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

import java.util.List;

/**
 * Runtime independent renderer interface
 */
public interface Renderer {
  /**************
   * CONTROL *
   **************/

  /**
   * Sets cursor type
   * 
   * @param type
   *          new cursor type
   */
  void setCursor(CursorType type);

  /**
   * Saves current paint background.
   */
  void saveScreen();

  /**
   * Restore screen, this method have to an return expected value ( if first save
   * is successfull, it has to return true).
   * 
   * @return true, if a save screen has been restored
   */
  boolean restoreScreen();

  /**
   * Saves current painting area under a given key.
   * 
   * @param area
   * @param key
   */
  void saveScreen(Rectangle area, Object key);

  /**
   * Restores background saved under key
   * 
   * @param key
   * @return True, if screen was restored
   */
  boolean restoreScreen(Object key);

  /**
   * Restores background saved under key
   * 
   * @param key
   * @param area
   * @return True, if screen was restored
   */
  boolean restoreScreen(Object key, Rectangle area);

  /**
   * Checks whether paint area of given key is restorable
   * 
   * @param key
   * @return True, if restorable
   */
  boolean isRestorable(Object key);

  /**
   * Restores all saved screens
   */
  void restoreAllSavedScreens();

  /**
   * Invalidates saved screen of given key
   * 
   * @param key
   */
  void invalidateSavedScreen(Object key);

  /**
   * Invalidates all saved screens
   */
  void invalidateAllSavedScreens();

  /**
   * Draw buffer and make it visible
   */
  void showScreenBuffer();

  /**
   * Set paint area (clipping and translation)
   */
  void setPaintArea(Rectangle paintArea);

  /**
   * Get current paint area
   **/
  Rectangle getPainArea();

  /**
   * Get current clipping area
   **/
  Rectangle getClippingArea();

  /**
   * Configure renderer, paintArea is to be drawn, clipping is the part, that is currently displayed by an enclosing
   * container, if current component is out of field of view as an inner item of a table, clipping field is smaller than
   * the full painting area.
   * 
   * @param paintArea
   * @param clipping
   */
  void setPaintArea(Rectangle paintArea, Rectangle clipping);

  /**
   * Get screen width
   * 
   * @return screen width
   */
  int getScreenWidth();

  /**
   * Get screen height
   * 
   * @return screen height
   */
  int getScreenHeight();

  /**
   * Get painting area width
   * 
   * @return painting area width
   */
  int getWidth();

  /**
   * Get painting area height
   * 
   * @return painting area height
   */
  int getHeight();

  /**************
   * CONFIGURE *
   **************/

  /**
   * Set antialiasing
   * 
   * @param enable
   *          True, if enabled
   */
  void setAntialiased(boolean enable);

  /**
   * @return True, if antialised
   */
  boolean isAntialiased();

  /**
   * Set alpha value.
   * 
   * @param alpha
   *          0..255
   */
  void setAlpha(int alpha);

  /**
   * @return font height of current font
   */
  int getFontHeight();

  /**
   * @param str
   *          Text
   * @return The string width of the string presented in pixels if current font
   *         would beeing used
   */
  int getStringWidth(String str);

  /**
   * sets the standard font
   */
  void setFont(Font font);

  /**
   * @return the current font.
   */
  Font getFont();

  /**
   * Set default colours
   */
  void setDefaultColors();

  /**
   * Sets default background
   * 
   * @param clBG
   */
  void setDefaultBackground(Color clBG);

  /**
   * Sets default foreground
   * 
   * @param clFG
   */
  void setDefaultForeground(Color clFG);

  /**
   * Clear drawing area
   */
  void clearDrawingArea();

  /**
   * Sets line and text color
   * 
   * @param color
   */
  void setForeground(Color color);

  /**
   * @return current set foreground colour.
   */
  Color getForeground();

  /**
   * @return default foreground colour.
   */
  Color getDefaultForeground();

  /**
   * @return default background colour.
   */
  Color getDefaultBackground();

  /**
   * @return default color of a header background
   */
  Color getDefaultHeaderBackground();

  /**
   * @return default color of a inactive header background
   */
  Color getDefaultInactiveHeaderBackground();

  /**
   * @return default color of a header foreground (text)
   */
  Color getDefaultHeaderForeground();

  /**
   * @return default color of a inactive header foreground (text)
   */
  Color getDefaultInactiveHeaderForeground();

  /**
   * @return default color to indicate a selection in front of a selectable component
   */
  Color getDefaultSelectionColor();

  /**
   * @return default color of a selected text
   */
  Color getDefaultSelectionTextColor();

  /**
   * Sets fill colour for graphic elements.
   * 
   * @param color
   */
  void setFillColor(Color color);

  /**
   * @return current set fill colour
   */
  Color getFillColor();

  /**
   * Sets thickness of drawing lines
   * 
   * @param width
   */
  void setLineWidth(int width);

  /**
   * Sets line style
   * 
   * @param lineType
   */
  void setLineStyle(LineType lineType);

  /**
   * Draws a simple point with current line settings
   * 
   * @param x
   * @param y
   */
  void drawPoint(int x, int y);

  /**
   * Draws a simple line with current line settings
   * 
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   */
  void drawLine(int x1, int y1, int x2, int y2);

  /**
   * Draws oval
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   */
  void drawOval(int x, int y, int width, int height);

  /**
   * Fills oval
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   */
  void fillOval(int x, int y, int width, int height);

  /**
   * Fills an arc
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   * @param startAngle
   * @param arcAngle
   */
  void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

  /**
   * Draws an arc.
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   * @param startAngle
   * @param arcAngle
   */
  void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

  /**
   * Draws rectangle with given height and width
   * 
   * @param x
   *          x-Koordinate
   * @param y
   *          y-Koordinate
   * @param width
   *          width of rectangle
   * @param height
   *          height of rectangle
   */
  void drawRectangle(int x, int y, int width, int height);

  /**
   * Fills a rectangle with the fill color
   * 
   * @param x
   *          x-Koordinate
   * @param y
   *          y-Koordinate
   * @param width
   *          width of rectangle
   * @param height
   *          height of rectangle
   */
  void fillRectangle(int x, int y, int width, int height);

  /**
   * Fills a rectangle with a gradient
   * 
   * @param x
   *          x-Koordinate
   * @param y
   *          y-Koordinate
   * @param width
   *          width of rectangle
   * @param height
   *          height of rectangle
   * @param vertical
   *          direction
   */
  void fillGradientRectangle(int x, int y, int width, int height, boolean vertical);

  /**
   * Draws a given length of points in order of array and closes them with the first point.
   * 
   * @param points
   *          array with x and y, paired points.
   */
  void drawPolygon(int[] points);

  /**
   * Draws a polyline with list of points by current line settings
   * 
   * @param points
   */
  void drawPolyline(List<Point2D> points);

  /**
   * Fills a given polygon.
   * 
   * @param points
   *          array that containes points paired with x and y
   */
  void fillPolygon(int[] points);

  /**
   * Set drawable text at position x,y.
   * 
   * @param text
   * @param x
   * @param y
   */
  void drawString(String text, int x, int y);

  /**
   * Draw string with angle.
   * 
   * @param text
   * @param x
   * @param y
   * @param angle
   */
  void drawString(String text, int x, int y, float angle);

  /**
   * Applies blur
   * 
   * @param radius
   */
  void blur(int radius);

  /**
   * Draws image data at point x,y.
   * 
   * @param image
   * @param x
   * @param y
   */
  void drawImage(Image image, int x, int y);

  /**
   * Creates Image objekt from byte data
   * 
   * @param data
   * @return new created Image
   */
  Image getImage(byte[] data);

  /**
   * Draws focus border at current painting area
   * 
   * @param x
   *          focused x
   * @param y
   *          focused y
   * @param width
   *          focused width
   * @param height
   *          focused height
   */
  void drawFocus(int x, int y, int width, int height);

  /**
   * Lets you register an event listener
   * 
   * @param listener
   */
  void addRendererActionListener(RendererActionListener listener);

  /**
   * Indicates that an action should be run asynchron
   * 
   * @param r
   */
  void asyncExec(Runnable r);

  /**
   * Indicates that an action should be run synchron
   * 
   * @param r
   */
  void syncExec(Runnable r);

  /**
   * Provides a floating information box
   * 
   * @param x
   * @param y
   * @param message
   */
  void provideToolTip(int x, int y, String message);

  /**
   * @return True, if this renderer (or the underlying canvas) has the focus
   */
  boolean isFocused();

  /**
   * @return True, if this renderer (or the underlying canvas) is visible
   */
  boolean isVisibleInitialized();

  /*************************
   * ****** T Y P E S ******
   ************************/
  enum LineType {
    /**
     * Passed to setLineStyle.
     */
    LINE_SOLID, LINE_DOT
  };

  /**
   * Passed to setCursor.
   */
  enum CursorType {
    /**
     * Cursor that indicates a moving of an object, that has been grabbed
     */
    CURSOR_MOVE,
    /**
     * The cursor used right before and during resizing of an object
     */
    CURSOR_RESIZE,
    /**
     * The cursor used right before and during resizing of an object along one axis
     */
    CURSOR_RESIZE_AXIS,
    /**
     * Mouse cursor that indicates selectable objects
     */
    CURSOR_SELECT
  }

  void setDebug(String string);
}

package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

import java.util.List;

/**
 * Graph drawing renderer
 */
public interface Renderer {

	/**
	 * Line styles accepted by setLineStyle. The width is set separately with setLineWidth.
	 */
	public enum LineType {LINE_SOLID, LINE_DOT}
	/**
	 * Cursor shapes accepted by setCursor.
	 */
	public enum CursorType {CURSOR_MOVE, CURSOR_RESIZE, CURSOR_RESIZE_AXIS, CURSOR_SELECT}
	
	public void setCursor (CursorType type);
	
	/**
	 * Saves current screen (for future restore)
	 */
	public void saveScreen ();
	
	/**
	 * Restores previously saved screen
	 * @return whether screen was successfully restored
	 */
	public boolean restoreScreen ();

	/**
	 * Saves current screen in defined area (for future restore)
	 * before drawing defined items. Screen should be restored later
	 * @param area screen area which should be saved
	 * @param screenId - id of the screen to save (could be later used to restore single screen)
	 */
	public void saveScreen (Rectangle area, Object screenId);

	/**
	 * Restores previously saved screen
	 * @param screenId accessor of the saved screen
	 * @return whether the screen was restored (and then should be deleted)
	 */
	public boolean restoreScreen (Object screenId);
	
	/**
	 * Restores previously saved screen in defined area
	 * @param screenId accessor of the saved screen
	 * @param area screen area which should be restored
	 * @return whether the screen was restored (and then should be deleted)
	 */
	public boolean restoreScreen (Object screenId, Rectangle area);

	/**
	 * Checks whether saved screen with provided id exists
	 * @param screenId - id of the screen to seek for
	 * @return <code>true</code> if saved screen exists
	 */
	public boolean isRestorable (Object screenId);
	
	/**
	 * Restores all saved screens
	 */
	public void restoreAllSavedScreens ();

	/**
	 * Remove saved screen image without restoring it.
	 * @param screenId id of the compatible saved screen to invalidate
	 */
	public void invalidateSavedScreen (Object screenId);

	/**
	 * Remove all saved screen images without restoring them.
	 */
	public void invalidateAllSavedScreens ();

	/**
	 * Shows current double buffer (if used). 
	 */
	public void showScreenBuffer ();	
	
	/**
	 * Sets painting are (is set by bounds)
	 * @param bounds
	 */
	public void setPaintArea (Rectangle bounds);
	
	/**
	 * Gets current painting area (if was set)
	 * @return area or null, if not available
	 */
	public Rectangle getPainArea ();

	
	/**
	 * Gets current clipping area (if was set)
	 * @return area or null, if not available
	 */
	public Rectangle getClippingArea ();
	
	/**
	 * Sets painting are (is set by bounds) and sets clipping area
	 * @param bounds
	 * @param clipping
	 */
	public void setPaintArea (Rectangle bounds, Rectangle clipping);
	
	/**
	 * Gets screen (device) width
	 * @return
	 */
	public int getScreenWidth();
	
	/**
	 * Gets screen (device) height
	 * @return
	 */
	public int getScreenHeight();

	/**
	 * Gets painting area width
	 * @return width
	 */
	public int getWidth();
	
	/**
	 * Gets painting area height
	 * @return height
	 */
	public int getHeight();

	/**
	 * Enables antialiased mode
	 */
	public void setAntialiased (boolean on);
	
	/**
	 * Gets if antialiased mode is enabled
	 * @return
	 */
	public boolean isAntialiased ();
	
	/**
	 * Sets painting alpha level (in [0..255] range)
	 */
	public void setAlpha (int value);

	/**
	 * Gets font height
	 * @return font height
	 */
	public int getFontHeight ();

	/**
	 * Gets string painting width
	 * @param value string data to measure
	 * @return width
	 */
	public int getStringWidth (String value);
	
	/**
	 * Sets font
	 * @param font value
	 */
	public void setFont (Font font);

	/**
	 * Returns currently set font
	 * @return font value
	 */
	public Font getFont();

	/* DEFAULT COLGORS AND SELECTION */
	
	/**
	 * Sets default drawing colors
	 */
	public void setDefaultColors ();
	
	/**
	 * Sets default background
	 * @param color
	 */
	public void setDefaultBackground (Color color);
	
	/**
	 * Sets default foreground
	 * @param color
	 */
	public void setDefaultForeground (Color color);
	
	/**
	 * Fills (using clipping area) current drawing area and resets bounds and clipping
	 */
	public void clearDrawingArea ();
	
	/**
	 * Sets current foreground level. Does not resets clipping and bounds
	 * @param color
	 */
	public void setForeground (Color color);
	
	/**
	 * Returns current foreground level
	 * @return color
	 */
	public Color getForeground();
	
	/**
	 * Default: Returns current default foreground level
	 * @return color
	 */
	public Color getDefaultForeground ();

	/**
	 * Default: Returns current default background level
	 * @return color
	 */
	public Color getDefaultBackground ();
	
	/**
	 * Returns default active header background color. Used for headers
	 * @return
	 */
	public Color getDefaultHeaderBackground ();

	/**
	 * Returns default inactive header background color. Used for headers
	 * @return
	 */
	public Color getDefaultInactiveHeaderBackground ();

	/**
	 * Returns default active header foreground color. Used for headers
	 * @return
	 */
	public Color getDefaultHeaderForeground ();

	/**
	 * Returns default inactive header foreground color. Used for headers
	 * @return
	 */
	public Color getDefaultInactiveHeaderForeground ();

	/**
	 * Returns default selection color. Used for selections
	 * @return
	 */
	public Color getDefaultSelectionColor ();

	/**
	 * Returns default selection text color. Used for selections
	 * @return
	 */
	public Color getDefaultSelectionTextColor ();
	
	/**
	 * Default: sets current fill level. Does not resets clipping and bounds
	 * @param color
	 */
	public void setFillColor (Color color);
	
	/**
	 * Returns current fill level
	 * @return color
	 */
	public Color getFillColor();

	/**
	 * Default: sets line width (positive value)
	 * @param width
	 */
	public void setLineWidth (int width);
	
	/**
	 * Sets line drawing style
	 * @param type
	 */
	public void setLineStyle (LineType type);

	/**
	 * Default: checks if renderer has focus. Only in case having focus, keyboard input should work
	 * @return
	 */
	public boolean isFocused();

	/**
	 * Checks if renderer component is visible at some specific point in startup time and can be queried for its properties.
	 * Some Eclipse Part components like Views, are creating UI components lazily at first time
	 * their part component is focused (shown activated) on UI for the first time.
	 * Method returns <code>true</code> after such lazy initialization is performed. 
	 * @return <code>true</code> if UI component of this part has been initialized.
	 */
	public boolean isVisibleInitialized ();
	
	/* DEFAULT DEVELOPER'S DEBUG */
	
	/**
	 * Sets developer's debug info
	 * @param info
	 */
	public void setDebug (String info);
	
	/* BASIC SHAPES */
	
	/**
	 * Default: draws clipped dot in defined position
	 * @param x
	 * @param y
	 */
	public void drawPoint (int x, int y);

	/**
	 * Default: draws clipped line in defined position
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void drawLine (int x1, int y1, int x2, int y2);


	/**
	 * Default: draws clipped oval in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawOval (int x, int y, int width, int height);

	/**
	 * Default: draws filled clipped oval in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void fillOval (int x, int y, int width, int height);

	/**
	 * Default: draws filled clipped arc in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param startAngle
	 * @param arcAngle
	 */
	public void fillArc (int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * Default: draws clipped arc in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param startAngle
	 * @param arcAngle
	 */
	public void drawArc (int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * Default: draws clipped rectangle (not filled with fill color) in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawRectangle (int x, int y, int width, int height);
	
	/**
	 * Default: fills with fill color clipped rectangle in defined position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void fillRectangle (int x, int y, int width, int height);

	/**
	 * Fills with default fill color and two (first - fill color and second - gradient based on one of default theme colors)
	 * defined width horizontal or vertical gradients inside defined x,y rectangle.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param horizontal
	 */
	public void fillGradientRectangle (int x, int y, int width, int height, boolean horizontal);

	/**
	 * Draws polygon (not filled with fill color). Points format is {x1, y1, x2, y2, .....}
	 * @param pointArray
	 */
	public void drawPolygon (int[] pointArray);

	/**
	 * Draws polygon filled with fill color. Points format is {x1, y1, x2, y2, .....}
	 * @param pointArray
	 */
	public void fillPolygon (int[] pointArray);

	/**
	 * List of points that define polyline
	 * @param points
	 */
	public void drawPolyline (List<Point2D> points);

	/**
	 * Default: draws string in defined position
	 * @param value
	 * @param x
	 * @param y
	 */
	public void drawString (String value, int x, int y);

	/**
	 * Default: draws string in defined position
	 * @param value
	 * @param x
	 * @param y
	 */
	public void drawString (String value, int x, int y, float angle);


	/* IMAGES */
	
	/**
	 * Draws provided image on defined position
	 * @param image
	 * @param x
	 * @param y
	 */
	public void drawImage (Image image, int x, int y);
		
	/**
	 * Gets image from provided image data
	 * @return
	 */
	public Image getImage (byte[] imageFileData);

	/* FOCUS */

	/**
	 * Draws a dotted line showing the focus area
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawFocus (int x, int y, int width, int height);

	/* LISTENER SUPPORT */
	
	/**
	 * Adds new renderer action listener
	 * @param listener
	 */
	public void addRendererActionListener (RendererActionListener listener);
	
	/* FRAMEWORK INDEPENDENT SUPPORT */
	
	/**
	 * Executes in UI thread without waiting for runnable to finish
	 * @param runn
	 */
	public void asyncExec (Runnable runn);
	
	/**
	 * Executes in UI thread and waits for runnable to finish
	 * @param runn
	 */
	public void syncExec (Runnable runn);
	
	/**
	 * Provides tooltip in defined position
	 * @param x
	 * @param y
	 * @param value
	 */
	public void provideToolTip (int x, int y, String value);
}

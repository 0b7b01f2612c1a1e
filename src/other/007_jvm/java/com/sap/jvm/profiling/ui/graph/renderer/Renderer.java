/*
 * Drawing surface the graph code paints through: cursor and line enums, saving and restoring
 * screen regions, paint and clip areas, fonts, default and current colors, shape, text and image
 * drawing, tooltips, and handing Runnables over through asyncExec and syncExec.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

import java.util.List;

public interface Renderer {
	/**
	 * Cursor shapes that setCursor accepts.
	 */
	public enum CursorType { CURSOR_MOVE, CURSOR_RESIZE, CURSOR_RESIZE_AXIS, CURSOR_SELECT };
	
	public static enum LineType { LINE_SOLID, LINE_DOT };

	public void setCursor(CursorType cursor);

	/**
	 * Saves come in two forms: the whole screen without arguments, and regions tagged with an
	 * owner object, which the owner-taking restoreScreen overloads receive again.
	 */
	public void saveScreen();
	public void restoreScreen();
	public void saveScreen(Rectangle area, Object owner);
	public void restoreScreen(Object owner);
	public void restoreScreen(Object owner, Rectangle area);
	public void restoreAllSavedScreens();
	public void showScreenBuffer();

	public void setPaintArea(Rectangle imageRegion);
	public Rectangle getPainArea();
	public Rectangle getClippingArea();
	public void setPaintArea(Rectangle area, Rectangle imageRegion);
	public int getScreenWidth();
	public int getScreenHeight();
	public int getWidth();
	public int getHeight();
	public void setAntialiased();
	public void setAlpha(int alpha);
	public void resetAntialiased();
	public int getFontHeight();
	public int getStringWidth(String str);
	public void setFont(Font newFont);
	public Font getFont();
	public void setDefaultColors();
	public void setDefaultBackground(Color color);
	public void setDefaultForeground(Color color);
	public void clearDrawingArea();
	public void setForeground(Color newColor);
	public Color getForeground();
	public Color getDefaultForeground();
	public Color getDefaultBackground();
	public Color getDefaultHeaderBackground();
	public Color getDefaultInactiveHeaderBackground();
	public Color getDefaultHeaderForeground();
	public Color getDefaultInactiveHeaderForeground();
	public Color getDefaultSelectionColor();
	public Color getDefaultSelectionTextColor();
	public void setFillColor(Color newColor);
	public Color getFillColor();
	public void setLineWidth(int width);
	public void setLineStyle(LineType type);
	public void drawPoint(int x, int y);
	public void drawLine(int x1, int y1, int x2, int y2);
	public void drawOval(int x, int y, int width, int height);
	public void fillOval(int x, int y, int width, int height);
	public void fillArc(int x, int y, int width, int height, int startAngle, int angle);
	public void drawArc(int x, int y, int width, int height, int startAngle, int angle);
	public void drawRectangle(int x, int y, int width, int height);
	public void fillRectangle(int x, int y, int width, int height);
	/**
	 * Takes two corner coordinates rather than the width and height fillRectangle takes; vertical
	 * chooses the gradient direction.
	 */
	public void fillGradientRectangle(int x1, int y1, int x2, int y2, boolean vertical);
	/**
	 * Points travel as a flat int array, unlike drawPolyline which takes a List of Point2D.
	 */
	public void drawPolygon(int[] pointArray);
	public void fillPolygon(int[] pointArray);
	public void drawPolyline(List<Point2D> points);
	public void drawString(String string, int x, int y);
	public void drawString(String string, int x, int y, float angle);
	public void drawImage(Image icon, int x, int y);
	/**
	 * Builds an Image from raw bytes for later use with drawImage.
	 */
	public Image getImage(byte[] bytes);
	public void drawFocus(int x, int y, int width, int height);
	public void addRendererActionListener(RendererActionListener listener);
	
	/**
	 * Paired with drawBufferedScreenImage, which takes the same x, y, width and height arguments.
	 */
	public void bufferScreenAsImage(int x, int y, int width, int height);
	public void drawBufferedScreenImage(int x, int y, int width, int height);

	/**
	 * SingleBarAnimationHandler calls this from its Timer thread to have chart.refresh() run.
	 */
	public void asyncExec(Runnable runnable);
	public void syncExec(Runnable runnable);
	public void provideToolTip(int x, int y, String tip);

	public boolean isFocused();

	boolean isVisibleInitialized();
}

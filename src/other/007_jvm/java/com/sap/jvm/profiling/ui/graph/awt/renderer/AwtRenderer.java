/*
 * Implements the graph Renderer contract on top of AWT by drawing into an off-screen BufferedImage
 * through its Graphics2D, and forwards mouse input from a Canvas to a single
 * RendererActionListener. Callers use a bottom-up y axis: every drawing call and mouse event flips
 * y against screen_height, and when a paint area is set, coordinates are also shifted into that
 * sub-rectangle through getPaintY. In canvas mode the image is rebuilt after a 200 ms resize
 * debounce and the listener is asked to redraw, while showScreenBuffer copies the finished image
 * onto the canvas. The fixed-size constructor and getImage() serve off-screen rendering with no
 * visible component. Saved copies of the whole image or of keyed regions let callers put content
 * back without redrawing it.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.tracing.Trace;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Implements both mouse listener interfaces itself so the canvas constructor can register this
 * object directly; every handler does nothing until initialized is true, and from then on needs a
 * listener registered.
 */
public class AwtRenderer implements Renderer, MouseListener, MouseMotionListener {

	/**
	 * Mutable statics: setDefaultBackground and setDefaultForeground replace them for every
	 * instance, and images rebuilt on resize take DEF_BACKGROUND as their clear color.
	 */
	private static Color DEF_FORGROUND = SystemColor.textText;
	private static Color DEF_BACKGROUND = SystemColor.text;

	/**
	 * Header, inactive header and selection colors come from the platform's SystemColor values at
	 * class load and are only read afterwards.
	 */
	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_BACKGROUND = Util.getColor(SystemColor.activeCaptionBorder);
	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_FOREGROUND = Util.getColor(SystemColor.activeCaptionText);
	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_BACKGROUND = Util.getColor(SystemColor.inactiveCaption);
	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_FOREGROUND = Util.getColor(SystemColor.inactiveCaptionText);

	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION = Util.getColor(SystemColor.textHighlight);
	private static com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION_TEXT = Util.getColor(SystemColor.textHighlightText);

	/**
	 * Current fill color, used by every fill method, and stroke color, used by the draw methods,
	 * drawPoint and drawString; setDefaultColors resets both to the static defaults.
	 */
	private Color clBack = DEF_BACKGROUND;
	private Color clForeground = DEF_FORGROUND;
	/**
	 * The width is kept apart from lineStroke so setLineStyle can rebuild a stroke at the current
	 * width.
	 */
	private float lineWidth = 1;
	private BasicStroke lineStroke = new BasicStroke(0);

	/**
	 * Pixel size of workingImage, used to flip y; in canvas mode both stay 0 until the first
	 * resize task runs, so saveScreen() does nothing before then.
	 */
	private int screen_width, screen_height;
	/**
	 * Sub-rectangle in bottom-up coordinates, with y naming its top edge, that drawing calls are
	 * offset into when set; null means the whole image.
	 */
	private Rectangle clipping_area;
	private Rectangle paint_area;
	private Graphics2D graphics;
	private BufferedImage workingImage;
	/**
	 * True once drawing is allowed: set at once by the sized constructor, and on the first canvas
	 * paint otherwise.
	 */
	private boolean initialized;

	private Canvas canvas;

	/**
	 * Caches the AWT conversion of each renderer color so that repeated set calls with the same
	 * key reuse the converted object.
	 */
	private Map<com.sap.jvm.profiling.ui.graph.renderer.Color, Color> colorMapping = new HashMap<com.sap.jvm.profiling.ui.graph.renderer.Color, Color>();

	private RendererActionListener listener;

	/**
	 * Off-screen mode: no canvas is created, the image has a fixed size and the renderer counts as
	 * initialized at once, so getImage() can drive the listener directly.
	 */
	public AwtRenderer(int width, int height) {
		workingImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		screen_width = workingImage.getWidth();
		screen_height = workingImage.getHeight();
		graphics = workingImage.createGraphics();
		setDefaultColors();
		initialized = true;
		graphics.setBackground(DEF_BACKGROUND);
		graphics.fillRect(0, 0, screen_width, screen_height);
	}

	/**
	 * Daemon timer threads, so pending resize or hover tasks do not keep the JVM running.
	 */
	Timer resizingTimer = new Timer("Resizing Timer", true);
	TimerTask resizingTask;
	/**
	 * Button of the last press; the drag handler reads it from here to know which button started
	 * the drag.
	 */
	private int draggeButtonKey;

	/**
	 * Canvas mode: the 10x10 image is a placeholder until the canvas gets its real size.
	 */
	public AwtRenderer() {
		workingImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		graphics = workingImage.createGraphics();
		setDefaultColors();
		ComponentListener control = new ComponentAdapter() {
			public void componentResized(final ComponentEvent e) {
				// Each resize cancels the pending task, so during a continuous drag only the task
				// from the last event runs, 200 ms after it.
				if (resizingTask != null) {
					resizingTask.cancel();
				}
				resizingTask = new TimerTask() {
					public void run() {
						// Runs on the timer thread; comparing with the canvas size means a
						// repeated trigger at an unchanged size does not rebuild the image.
						if (screen_width != canvas.getWidth() || screen_height != canvas.getHeight()) {
							screen_width = canvas.getWidth();
							screen_height = canvas.getHeight();
							// A zero-sized canvas updates the stored size but keeps the previous
							// image, because a BufferedImage cannot have a zero dimension.
							if ((screen_height > 0) && (screen_width > 0)) {
								workingImage = new BufferedImage(screen_width, screen_height, BufferedImage.TYPE_INT_RGB);
								// The new Graphics2D starts with default state, so stroke, font,
								// alpha and antialiasing set earlier are not carried over and must
								// be set again while redrawing.
								graphics = workingImage.createGraphics();
								graphics.setBackground(DEF_BACKGROUND);
								if (initialized) {
									try {
										// Listener callbacks run on the event dispatch thread
										// while this timer thread waits, so the redraw into the
										// new image finishes before the task clears resizingTask.
										SwingUtilities.invokeAndWait(new Runnable() {
											public void run() {
												listener.resizedDrawingArea(AwtRenderer.this);
												listener.repaintDrawingArea(AwtRenderer.this);
											}
										});
									} catch (Exception e) {
										Trace.error(e.getMessage(), e);
									}
								}
							}
						}
						// Clearing the field lets the canvas paint method ask for repaints again.
						resizingTask = null;
					}
				};
				resizingTimer.schedule(resizingTask, 200);
			}

		};
		canvas = new Canvas() {
			// The Graphics passed in is unused; output reaches the screen only through
			// showScreenBuffer.
			public void paint(Graphics g2) {
				if (initialized) {
					// Repaints are skipped while a resize is pending, since the task itself asks
					// for a repaint once the new image exists.
					if (resizingTask == null) {
						listener.repaintDrawingArea(AwtRenderer.this);
					}
				} else {
					// On the first paint the flag is set even without a listener, and in that case
					// initializedDrawingArea is not sent by this path.
					initialized = true;
					if (listener != null) {
						listener.initializedDrawingArea(AwtRenderer.this);
						// Calling the adapter directly schedules a resize task, so the placeholder
						// image is replaced by one that matches the canvas size.
						control.componentResized(null);
						listener.repaintDrawingArea(AwtRenderer.this);
					}
				}
			}
		};
		canvas.setBackground(Color.WHITE);
		canvas.addComponentListener(control);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
	}

	public Component getComponent() {
		return canvas;
	}

	/**
	 * Off-screen use: runs the listener's initialize, resize and repaint callbacks on the caller's
	 * thread, so the returned image already holds the drawing.
	 */
	public BufferedImage getImage() {
		if (listener != null) {
			listener.initializedDrawingArea(this);
			listener.resizedDrawingArea(this);
			listener.repaintDrawingArea(this);
		}
		return workingImage;
	}

	/**
	 * y is flipped to bottom-up before forwarding; with a 400-pixel-high image, a drag at AWT y
	 * 100 is reported as 300.
	 */
	public void mouseDragged(MouseEvent e) {
		closeToolTip();
		if (initialized) {
			if (draggeButtonKey == MouseEvent.BUTTON3) {
				listener.mouseMovedByRightPressed(this, e.getX(), screen_height - e.getY());
			} else if (draggeButtonKey == MouseEvent.BUTTON1) {
				listener.mouseMovedByLeftPressed(this, e.getX(), screen_height - e.getY());
			}
		}
	}

	private Timer hoverTimer = new Timer("MouseHoverTimer", true);
	private TimerTask hoverTask;
	private ToolTip toolTip;
	private BufferedImage screen_buffer;
	private BufferedImage last_user_saved_screen;

	/**
	 * Each move closes the tooltip, forwards the position and restarts a 500 ms hover timer;
	 * mouseHovered fires only if no further move arrives, and it runs on the timer thread, not the
	 * event dispatch thread.
	 */
	public void mouseMoved(final MouseEvent e) {
		closeToolTip();
		if (initialized) {
			listener.mouseMoved(this, e.getX(), screen_height - e.getY());
			if (hoverTask != null) {
				hoverTask.cancel();
			}
			hoverTask = new TimerTask() {
				public void run() {
					listener.mouseHovered(AwtRenderer.this, e.getX(), screen_height - e.getY());
				}
			};
			hoverTimer.schedule(hoverTask, 500);
		}
	}

	/**
	 * Only buttons 1 and 3 are forwarded, but any button is stored for the drag handler.
	 */
	public void mousePressed(MouseEvent e) {
		if (initialized) {
			draggeButtonKey = e.getButton();
			if (draggeButtonKey == MouseEvent.BUTTON1) {
				listener.mouseDownLeft(this, e.getX(), screen_height - e.getY());
			} else if (draggeButtonKey == MouseEvent.BUTTON3) {
				listener.mouseDownRight(this, e.getX(), screen_height - e.getY());
			}
		}
	}

	/**
	 * The cursor is reset before the initialized check, so a release always restores the default
	 * cursor.
	 */
	public void mouseReleased(MouseEvent e) {
		setCursor(null);
		if (initialized) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				listener.mouseUpLeft(this, e.getX(), screen_height - e.getY());
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				listener.mouseUpRight(this, e.getX(), screen_height - e.getY());
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Fires for the second and later clicks of a series; the presses and releases of those
		// clicks are still forwarded separately.
		if (e.getClickCount() > 1 && initialized) {
			listener.mouseDoubleClicked(this, e.getX(), screen_height - e.getY());
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Dotted is a 4-pixel-on, 4-pixel-off dash at the current width, and solid drops the dash
	 * array; any other style leaves the stroke unchanged.
	 */
	public void setLineStyle(Renderer.LineType style) {
		switch (style) {
		case LINE_DOT: {
			lineStroke = new BasicStroke(lineWidth, lineStroke.getEndCap(), lineStroke.getLineJoin(), lineStroke.getMiterLimit(), new float[] {4, 4}, 0);
			graphics.setStroke(lineStroke);
			break;
		}
		case LINE_SOLID: {
			lineStroke = new BasicStroke(lineWidth);
			graphics.setStroke(lineStroke);
			break;
		}
		}
	}

	public void setLineWidth(int width) {
		// Rebuilds the stroke with its dash pattern kept, so a dotted line stays dotted at the new
		// width; widths of 0 or below become 1.
		lineWidth = width > 1 ? width : 1;
		lineStroke = new BasicStroke(lineWidth, lineStroke.getEndCap(), lineStroke.getLineJoin(), lineStroke.getMiterLimit(), lineStroke.getDashArray(), lineStroke.getDashPhase());
		graphics.setStroke(lineStroke);
	}

	public void setAlpha(int value) {
		// Maps 0..255 to an opacity, so 128 gives about 0.502; a negative value gives a negative
		// alpha, which AlphaComposite rejects with an IllegalArgumentException.
		float val = value >= 255 ? 1 : (1.0f / 255) * value;
		AlphaComposite myAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, val);
		graphics.setComposite(myAlpha);
	}

	public void setAntialiased() {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public void resetAntialiased() {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * null restores the default cursor, and both resize types share the east-west cursor; nothing
	 * happens in off-screen mode, where canvas is null.
	 */
	public void setCursor(CursorType cursor) {
		if (canvas != null) {
			if (cursor == null) {
				canvas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} else {
				switch (cursor) {
				case CURSOR_MOVE: {
					canvas.setCursor(new Cursor(Cursor.MOVE_CURSOR));
					break;
				}
				case CURSOR_RESIZE:
				case CURSOR_RESIZE_AXIS: {
					canvas.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
					break;
				}
				case CURSOR_SELECT: {
					canvas.setCursor(new Cursor(Cursor.HAND_CURSOR));
					break;
				}
				}
			}
		}
	}

	public void setDefaultColors() {
		clBack = DEF_BACKGROUND;
		clForeground = DEF_FORGROUND;
	}

	/**
	 * Writes the static default, so the change reaches all renderers and images made by later
	 * resizes, but not clBack until setDefaultColors is called.
	 */
	public void setDefaultBackground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorMapping.containsKey(color)) {
			colorMapping.put(color, Util.getAWTColor(color));
		}
		DEF_BACKGROUND = colorMapping.get(color);
	}

	public void setDefaultForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorMapping.containsKey(color)) {
			colorMapping.put(color, Util.getAWTColor(color));
		}
		DEF_FORGROUND = colorMapping.get(color);
	}

	public void setFont(Font font) {
		graphics.setFont(Util.getAWTFont(font));
	}

	/**
	 * Without graphics it falls back to the default font of a new Swing panel.
	 */
	public Font getFont() {
		return Util.getFont(graphics != null ? graphics.getFont() : new JPanel().getFont());
	}

	public int getFontHeight() {
		return graphics == null ? 1 : graphics.getFontMetrics().getHeight();
	}

	public void setForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorMapping.containsKey(color)) {
			colorMapping.put(color, Util.getAWTColor(color));
		}
		clForeground = colorMapping.get(color);
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getForeground() {
		return Util.getColor(clForeground);
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultForeground() {
		return Util.getColor(DEF_FORGROUND);
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultBackground() {
		return Util.getColor(DEF_BACKGROUND);
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderBackground() {
		return DEF_HEADER_BACKGROUND;
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderBackground() {
		return DEF_HEADER_INACTIVE_BACKGROUND;
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderForeground() {
		return DEF_HEADER_FOREGROUND;
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderForeground() {
		return DEF_HEADER_INACTIVE_FOREGROUND;
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionColor() {
		return DEF_SELECTION;
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionTextColor() {
		return DEF_SELECTION_TEXT;
	}

	public void setFillColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorMapping.containsKey(color)) {
			colorMapping.put(color, Util.getAWTColor(color));
		}
		clBack = colorMapping.get(color);
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getFillColor() {
		return Util.getColor(clBack);
	}

	/**
	 * Any failure while measuring, such as a null string, reports width 1 instead of throwing.
	 */
	public int getStringWidth(String str) {
		try {
			return graphics.getFontMetrics().stringWidth(str);
		} catch (Exception e) {
			return 1;
		}
	}

	public boolean isFocused() {
		return canvas == null ? false : canvas.isFocusOwner();
	}

	public boolean isVisibleInitialized() {
		return initialized;
	}

	/**
	 * Converts the bottom-up point back to screen coordinates: with the canvas at screen (100, 50)
	 * and height 400, point (10, 300) opens the tooltip at (110, 150). getLocationOnScreen throws
	 * if the canvas is not showing.
	 */
	public void provideToolTip(int x, int y, String tooltip) {
		if (canvas != null) {
			Point p = canvas.getLocationOnScreen();
			toolTip = new ToolTip(canvas, tooltip, p.x + x, p.y + (screen_height - y));
			toolTip.setVisible(true);
		}
	}

	private void closeToolTip() {
		if (toolTip != null) {
			toolTip.dispose();
			toolTip = null;
		}
	}

	public void addRendererActionListener(RendererActionListener action_listener) {
		listener = action_listener;
	}

	/**
	 * Queues the action on the event dispatch thread and returns at once.
	 */
	public void asyncExec(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	/**
	 * Blocks until the action has run on the event dispatch thread; calling it from that thread
	 * makes invokeAndWait throw an Error, and an interruption or an exception in the action is
	 * only printed.
	 */
	public void syncExec(Runnable action) {
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies back the whole-image snapshot taken by saveScreen(), and as a side effect clears the
	 * paint area and the clip.
	 */
	public void restoreScreen() {
		if (last_user_saved_screen != null) {
			setPaintArea(null);
			graphics.drawImage(last_user_saved_screen, 0, 0, null);
		}
	}

	public void saveScreen() {
		if (screen_width == 0 || screen_height == 0) {
			return;
		}
		last_user_saved_screen = new BufferedImage(screen_width, screen_height, BufferedImage.TYPE_INT_RGB);
		// copyData fills the snapshot's own raster from the working image, so later drawing leaves
		// the snapshot unchanged.
		workingImage.copyData(last_user_saved_screen.getRaster());
	}

	/**
	 * Keyed copy of one region; area.y is the region's top edge in bottom-up coordinates, turned
	 * into an AWT row as screen_height - area.y. getSubimage throws if the region reaches past the
	 * image.
	 */
	private class BufferedScreen {
		Rectangle area;
		BufferedImage image;

		public BufferedScreen(Rectangle area) {
			this.area = area;
			this.image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
			workingImage.getSubimage(area.x, screen_height - area.y, area.width, area.height).copyData(image.getRaster());
		}
	}

	private Map<Object, BufferedScreen> screenBuffer = new HashMap<Object, BufferedScreen>();

	/**
	 * Saving under an existing key replaces the earlier region.
	 */
	public void saveScreen(Rectangle area, Object key) {
		screenBuffer.put(key, new BufferedScreen(area));
	}

	/**
	 * Draws the region back at its saved place; the paint area and clip are cleared first and stay
	 * cleared afterwards.
	 */
	public void restoreScreen(Object key) {
		BufferedScreen screen = screenBuffer.get(key);
		if (screen != null) {
			setPaintArea(null);
			graphics.drawImage(screen.image, screen.area.x, screen_height - screen.area.y, screen.area.width, screen.area.height, null);
		}
	}

	/**
	 * Draws the saved pixels scaled into a different rectangle, for instance to move or stretch a
	 * stored region.
	 */
	public void restoreScreen(Object key, Rectangle area) {
		BufferedScreen screen = screenBuffer.get(key);
		if (screen != null) {
			setPaintArea(null);
			graphics.drawImage(screen.image, area.x, screen_height - area.y, area.width, area.height, null);
		}
	}

	/**
	 * Clears the whole image to the graphics background and draws every saved region again;
	 * HashMap order decides which region ends up on top where regions overlap.
	 */
	public void restoreAllSavedScreens() {
		setPaintArea(null);
		clearDrawingArea();
		for (Map.Entry<Object, BufferedScreen> entry : screenBuffer.entrySet()) {
			BufferedScreen screen = entry.getValue();
			graphics.drawImage(screen.image, screen.area.x, screen_height - screen.area.y, null);
		}
	}

	/**
	 * Drawing methods touch only workingImage; this copies it onto the canvas in one step and does
	 * nothing off screen.
	 */
	public void showScreenBuffer() {
		if (canvas != null && canvas.getGraphics() != null) {
			canvas.getGraphics().drawImage(workingImage, 0, 0, null);
		}
	}

	/**
	 * Single-slot variant: each call replaces the previous buffer, and non-positive sizes leave it
	 * untouched.
	 */
	public void bufferScreenAsImage(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			screen_buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			workingImage.getSubimage(x, screen_height - y, width, height).copyData(screen_buffer.getRaster());
		}
	}

	/**
	 * Unlike the keyed restore, this honors the paint area and offsets the target by it.
	 */
	public void drawBufferedScreenImage(int x, int y, int width, int height) {
		if (screen_buffer != null) {
			if (paint_area == null) {
				graphics.drawImage(screen_buffer, x, screen_height - y, width, height, null);
			} else {
				graphics.drawImage(screen_buffer, paint_area.x + x, getPaintY(y), width, height, null);
			}
		}
	}

	public void setPaintArea(Rectangle rec) {
		setPaintArea(rec, rec);
	}

	/**
	 * Drawing offsets follow rec while output is clipped to clip, which is converted with the
	 * screen height; a null clip removes clipping.
	 */
	public void setPaintArea(Rectangle rec, Rectangle clip) {
		paint_area = rec;
		clipping_area = clip;
		if (clip == null) {
			graphics.setClip(null);
		} else {
			graphics.setClip(Util.getRectangle(clip, screen_height));
		}
	}

	public Rectangle getPainArea() {
		return paint_area;
	}
	
	public Rectangle getClippingArea() {
		return clipping_area;
	}

	/**
	 * Reports the paint area's size when one is set, so callers lay out relative to it.
	 */
	public int getHeight() {
		return paint_area == null ? screen_height : paint_area.height;
	}

	public int getWidth() {
		return paint_area == null ? screen_width : paint_area.width;
	}

	public int getScreenHeight() {
		return screen_height;
	}

	public int getScreenWidth() {
		return screen_width;
	}

	/**
	 * Maps a y inside the paint area to an AWT row: with screen height 400 and an area at y 300
	 * with height 100, local y 0 gives 400 - 300 + 100 - 0 - 1 = 199, the bottom row, and local y
	 * 99 gives 100, the top row.
	 */
	private int getPaintY(int y) {
		return screen_height - paint_area.y + paint_area.height - y - 1;
	}

	/**
	 * clearRect fills with the graphics background color, which an image rebuilt on resize takes
	 * from DEF_BACKGROUND.
	 */
	public void clearDrawingArea() {
		if (paint_area == null) {
			graphics.clearRect(0, 0, screen_width, screen_height);
		} else {
			graphics.clearRect(paint_area.x, screen_height - paint_area.y, paint_area.width, paint_area.height);
		}
	}

	/**
	 * A zero-length line draws the single pixel.
	 */
	public void drawPoint(int x, int y) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawLine(x, screen_height - y, x, screen_height - y);
		} else {
			graphics.drawLine(paint_area.x + x, getPaintY(y), paint_area.x + x, getPaintY(y));
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawLine(x1, screen_height - y1, x2, screen_height - y2);
		} else {
			graphics.drawLine(paint_area.x + x1, getPaintY(y1), paint_area.x + x2, getPaintY(y2));
		}
	}

	public void drawOval(int x, int y, int width, int height) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawOval(x, screen_height - y, width, height);
		} else {
			graphics.drawOval(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	/**
	 * Fill methods use the fill color clBack, while draw methods use clForeground.
	 */
	public void fillOval(int x, int y, int width, int height) {
		graphics.setColor(clBack);
		if (paint_area == null) {
			graphics.fillOval(x, screen_height - y, width, height);
		} else {
			graphics.fillOval(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void drawArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawArc(x, screen_height - y, width, height, start_angle, arc_angle);
		} else {
			graphics.drawArc(paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);
		}
	}

	public void fillArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		graphics.setColor(clBack);
		if (paint_area == null) {
			graphics.fillArc(x, screen_height - y, width, height, start_angle, arc_angle);
		} else {
			graphics.fillArc(paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);
		}
	}

	/**
	 * The flipped y becomes the AWT top-left corner, so the rectangle extends height pixels
	 * downward on screen from the given point.
	 */
	public void drawRectangle(int x, int y, int width, int height) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawRect(x, screen_height - y, width, height);
		} else {
			graphics.drawRect(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void fillRectangle(int x, int y, int width, int height) {
		graphics.setColor(clBack);
		if (paint_area == null) {
			graphics.fillRect(x, screen_height - y, width, height);
		} else {
			graphics.fillRect(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	/**
	 * Blends from the foreground color at the start edge to the fill color at the far edge, top to
	 * bottom when vertical and left to right otherwise; the paint in effect before is restored
	 * afterwards.
	 */
	public void fillGradientRectangle(int x, int y, int width, int height, boolean vertical) {
		graphics.setColor(clBack);
		Paint oldPaint = graphics.getPaint();
		if (paint_area == null) {
			GradientPaint gPaint = vertical ? new GradientPaint(x, screen_height - y, clForeground, x, screen_height - y + height, clBack, false) : new GradientPaint(x, screen_height - y,
					clForeground, x + width, screen_height - y, clBack, false);
			graphics.setPaint(gPaint);
			graphics.fillRect(x, screen_height - y, width, height);
		} else {
			int newX = paint_area.x + x;
			int newY = getPaintY(y);
			GradientPaint gPaint = vertical ? new GradientPaint(newX, newY, clForeground, newX, newY + height, clBack, false) : new GradientPaint(newX, newY, clForeground, newX + width, newY,
					clBack, false);
			graphics.setPaint(gPaint);
			graphics.fillRect(newX, newY, width, height);
		}
		graphics.setPaint(oldPaint);
	}

	/**
	 * Takes a flat x,y array and ignores an odd trailing value; {10, 20, 30, 40, 50} gives the two
	 * points (10, 20) and (30, 40).
	 */
	public void drawPolygon(int[] polygon) {
		graphics.setColor(clForeground);
		int polX[] = new int[polygon.length / 2];
		int polY[] = new int[polX.length];
		int idx = 0;
		if (paint_area == null) {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = polygon[i - 1];
				polY[idx++] = screen_height - polygon[i];
			}
		} else {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = paint_area.x + polygon[i - 1];
				polY[idx++] = getPaintY(polygon[i]);
			}
		}
		graphics.setColor(clForeground);
		graphics.drawPolygon(polX, polY, polX.length);
	}

	public void fillPolygon(int[] polygon) {
		graphics.setColor(clBack);
		int polX[] = new int[polygon.length / 2];
		int polY[] = new int[polX.length];
		int idx = 0;
		if (paint_area == null) {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = polygon[i - 1];
				polY[idx++] = screen_height - polygon[i];
			}
		} else {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = paint_area.x + polygon[i - 1];
				polY[idx++] = getPaintY(polygon[i]);
			}
		}
		graphics.setColor(clBack);
		graphics.fillPolygon(polX, polY, polX.length);
	}

	/**
	 * Each Point2D is flipped and, when a paint area is set, offset the same way as single points.
	 */
	public void drawPolyline(List<Point2D> polyline) {
		graphics.setColor(clForeground);
		int polX[] = new int[polyline.size()];
		int polY[] = new int[polX.length];
		int idx = 0;
		if (paint_area == null) {
			for (Point2D val : polyline) {
				polX[idx] = val.x;
				polY[idx++] = screen_height - val.y;
			}
		} else {
			for (Point2D val : polyline) {
				polX[idx] = paint_area.x + val.x;
				polY[idx++] = getPaintY(val.y);
			}
		}
		graphics.setColor(clForeground);
		graphics.drawPolyline(polX, polY, polX.length);
	}

	/**
	 * y names the top of the text: the baseline is placed one font height minus 2 pixels below the
	 * flipped y.
	 */
	public void drawString(String str, int x, int y) {
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawString(str, x, screen_height - y + getFontHeight() - 2);
		} else {
			graphics.drawString(str, paint_area.x + x, getPaintY(y) + getFontHeight() - 2);
		}
	}

	public void drawString(String str, int x, int y, float angle) {
		// rotated strings are not drawn
	}

	/**
	 * The image object must wrap a java.awt.Image, as those from getImage(byte[]) do; otherwise
	 * the cast fails.
	 */
	public void drawImage(Image img, int x, int y) {
		if (paint_area == null) {
			graphics.drawImage((java.awt.Image) img.getImage(), x, screen_height - y, null);
		} else {
			graphics.drawImage((java.awt.Image) img.getImage(), paint_area.x + x, getPaintY(y), null);
		}
	}

	/**
	 * ImageIcon decodes the bytes on creation; if decoding fails, its width and height are -1, and
	 * these then appear in the bounds.
	 */
	public Image getImage(byte[] image_raw_data) {
		final ImageIcon img = new ImageIcon(image_raw_data);
		return new Image() {
			Rectangle bounds = new Rectangle(0, 0, img.getIconWidth(), img.getIconHeight());
			java.awt.Image image = img.getImage();

			public Rectangle getBounds() {
				if (bounds == null) {
					bounds = new Rectangle(0, 0, img.getIconWidth(), img.getIconHeight());
				}
				return bounds;
			}

			public Object getImage() {
				return image;
			}
		};
	}

	/**
	 * Uses whatever color the last drawing call set, since it sets none of its own.
	 */
	public void drawFocus(int x, int y, int width, int height) {
		if (paint_area == null) {
			graphics.drawRect(x, screen_height - y, width, height);
		} else {
			graphics.drawRect(paint_area.x + x, getPaintY(y), width, height);
		}
	}
}

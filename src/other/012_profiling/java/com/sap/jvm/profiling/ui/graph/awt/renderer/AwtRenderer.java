/*
 * Draws a graph into an off-screen BufferedImage through one Graphics2D, using coordinates whose
 * origin is the bottom-left corner, and either shows that image on an AWT Canvas or hands it out
 * directly. Each drawing call flips y against the screen height and, when a paint area is set,
 * shifts into that area; fills use the fill color while outlines and text use the foreground
 * color. Canvas mouse events are flipped the same way and forwarded to the single
 * RendererActionListener, with hovering emulated by a 500 ms timer and buffer resizing delayed by
 * a 200 ms timer. Saved screens are pixel copies of regions of the working image, kept under
 * caller keys and drawn back on request.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.graph.utils.Trace;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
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
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A renderer implementation based on AWT components.
 */
public class AwtRenderer implements Renderer, MouseListener, MouseMotionListener {

	/**
	 * Default colors.
	 */
	private final static Color DEF_HEADER_BACKGROUND = Util
		.getColor(SystemColor.activeCaptionBorder);
	private final static Color DEF_HEADER_FOREGROUND = Util
		.getColor(SystemColor.activeCaptionText);
	private final static Color DEF_HEADER_INACTIVE_BACKGROUND = Util
		.getColor(SystemColor.inactiveCaption);
	private final static Color DEF_HEADER_INACTIVE_FOREGROUND = Util
		.getColor(SystemColor.inactiveCaptionText);
	private final static Color DEF_SELECTION = Util
		.getColor(SystemColor.textHighlight);
	private final static Color DEF_SELECTION_TEXT = Util
		.getColor(SystemColor.textHighlightText);

	/**
	 * Default colors of the renderer
	 */
	private java.awt.Color defForeground = SystemColor.textText;
	private java.awt.Color defBackground = SystemColor.text;

	/**
	 * Background and foreground colors.
	 */
	private java.awt.Color clBack = defBackground;
	private java.awt.Color clForeground = defForeground;

	/**
	 * Line style
	 */
	private float lineWidth = 1;
	/**
	 * This zero-width stroke is never installed on the graphics; it only supplies cap, join, miter
	 * and dash values to the first stroke rebuilt from it.
	 */
	private BasicStroke lineStroke = new BasicStroke(0f);

	/**
	 * Screen width and height.
	 */
	private int screen_width, screen_height;

	/**
	 * Current clipping area
	 */
	private Rectangle clipping_area;

	/**
	 * Current paint area
	 */
	private Rectangle paint_area;

	/**
	 * Renderer whole graphics object.
	 */
	private Graphics2D graphics;

	/**
	 * Buffer for the current graphical content.
	 */
	private BufferedImage workingImage;

	/**
	 * This flag is set to true as soon as the renderer is visible.
	 */
	private boolean initialized;

	/**
	 * This flag is set to true as soon as the renderer is disposed
	 */
	private boolean disposed = false;

	/**
	 * Flag to indicate if the drawing area is set to render AA
	 */
	private boolean antialias;

	/**
	 * Mapping for renderer <-> AWT colors.
	 */
	private Map<Color, java.awt.Color> colorMapping = new HashMap<Color, java.awt.Color>();

	/**
	 * All renderer actions are forwarded to this listener.
	 */
	private RendererActionListener listener;

	/**
	 * Resizing timer
	 */
	Timer resizingTimer = new Timer("Resizing Timer", true);

	/**
	 * resizing task currently in run
	 */
	TimerTask resizingTask;

	/**
	 * mouse button currently pressed for dragging
	 */
	private int draggeButtonKey;

	/**
	 * Our mousehover timer emulates mouse hovering events.
	 */
	private Timer hoverTimer = new Timer("MouseHoverTimer", true);

	/**
	 * current mouse hover task
	 */
	private TimerTask hoverTask;

	/**
	 * Screen buffer.
	 */
	private Map<Object, BufferedScreen> screenBuffer;

	/**
	 * Last screen saved with the saveScreen(void) method.
	 */
	private BufferedImage last_user_saved_screen;

	/**
	 * The tool tip class which renders a tool tip window.
	 */
	private ToolTip toolTip;

	/**
	 * The AWT canvas which is drawn on and listens to outside actions.
	 */
	private Canvas canvas;

	/**
	 * Constructor.
	 */
	public AwtRenderer(int width, int height) {
		// Off-screen mode: no canvas is created, so no mouse events arrive and drawing happens
		// only when getImage drives the listener; initialized is true at once.
		this.screenBuffer = new HashMap<Object, BufferedScreen>();
		this.workingImage = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);
		this.screen_width = this.workingImage.getWidth();
		this.screen_height = this.workingImage.getHeight();
		this.graphics = this.workingImage.createGraphics();
		this.antialias = isAntialiased();
		setDefaultColors();
		this.initialized = true;
		// A new TYPE_INT_RGB image starts black, so it is filled with the default background
		// before anything is drawn.
		this.graphics.setBackground(this.defBackground);
		this.graphics.fillRect(0, 0, this.screen_width, this.screen_height);
	}

	/**
	 * Constructor.
	 */
	public AwtRenderer() {
		// The 10x10 placeholder gives graphics-dependent calls such as getFont and getStringWidth
		// a valid graphics before the canvas has a size; screen_width and screen_height stay 0
		// until the first resize task runs.
		this.screenBuffer = new HashMap<Object, BufferedScreen>();
		this.workingImage = new BufferedImage(10, 10,
			BufferedImage.TYPE_INT_RGB);
		this.graphics = this.workingImage.createGraphics();
		this.antialias = isAntialiased();
		setDefaultColors();
		// resizes the buffer after the canvas size settled for 200 ms
		ComponentListener control = new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// Each resize event cancels the pending task, so after a burst of events only the
				// last one rebuilds the buffer, once the size has been stable for 200 ms; the task
				// runs on the timer thread, not the event thread.
				if (resizingTask != null)
					resizingTask.cancel();

				resizingTask = new TimerTask() {
					@Override
					public void run() {
						if (screen_width != canvas.getWidth()
								|| screen_height != canvas.getHeight()) {
							// The new size is recorded even when it is zero; in that case the old
							// image and graphics are kept but later y flips use the zero height.
							screen_width = canvas.getWidth();
							screen_height = canvas.getHeight();
							if (screen_height > 0 && screen_width > 0) {
								workingImage = new BufferedImage(screen_width,
									screen_height, BufferedImage.TYPE_INT_RGB);
								// The fresh graphics starts with default stroke, font, composite
								// and clip; only the default background and the antialias setting
								// are carried over.
								graphics = workingImage.createGraphics();
								graphics.setBackground(defBackground);
								setAntialiased(antialias);
								if (initialized) {
									try {
										// The listener is called on the event dispatch thread
										// while the timer thread waits, so resizingTask stays
										// non-null and canvas paints skip their own repaint until
										// the new buffer has been drawn.
										SwingUtilities
											.invokeAndWait(new Runnable() {
												public void run() {
													listener
														.resizedDrawingArea(AwtRenderer.this);
													listener
														.repaintDrawingArea(AwtRenderer.this);
												}
											});
									} catch (Exception e) {
										Trace.error(e.getMessage(), e);
									}
								}
							}
						}
						// Clearing the field lets paint() ask the listener for repaints again.
						resizingTask = null;
					}

				};
				resizingTimer.schedule(resizingTask, 200);
			}

		};

		// OUR OWN EXTENSION OF AN AWT CANVAS
		this.canvas = new Canvas() {

			@Override
			public void paint(Graphics g) {
				// After initialization each system paint asks the listener to repaint, except
				// while a resize is pending, because the buffer is about to be replaced.
				if (initialized) {
					if (resizingTask == null) {
						listener.repaintDrawingArea(AwtRenderer.this);
					}
				} else {
					// The first paint marks the renderer initialized and, if a listener is
					// attached, lets it set up, schedules a resize task that sizes the buffer to
					// the canvas, and paints once into the placeholder image.
					initialized = true;
					if (listener != null) {
						listener.initializedDrawingArea(AwtRenderer.this);
						control.componentResized(null);
						listener.repaintDrawingArea(AwtRenderer.this);
					}
				}
			}
		};

		this.canvas.setBackground(java.awt.Color.WHITE);
		this.canvas.addComponentListener(control);
		this.canvas.addMouseListener(this);
		this.canvas.addMouseMotionListener(this);

	}

	/**
	 * Setting disposed makes asyncExec and syncExec ignore later work, and clearing initialized
	 * makes the mouse handlers ignore events; saved screens, canvas, image and listener are all
	 * released.
	 */
	public void dispose() {
		this.disposed = true;
		this.listener.dispose();
		invalidateAllSavedScreens();
		this.canvas = null;
		this.workingImage = null;
		this.listener = null;
		this.initialized = false;

	}

	public Component getComponent() {
		return canvas;
	}

	/**
	 * Runs the listener's initialize, resize and repaint cycle synchronously on the calling thread
	 * and returns the working image itself, not a copy.
	 */
	public BufferedImage getImage() {
		if (this.listener != null) {
			this.listener.initializedDrawingArea(this);
			this.listener.resizedDrawingArea(this);
			this.listener.repaintDrawingArea(this);
		}
		return workingImage;

	}

	/**
	 * The button comes from mousePressed: 1 is left, 3 is right, others are ignored. Y is flipped,
	 * so event y 10 on a 300 pixel tall screen is reported as 290.
	 */
	public void mouseDragged(MouseEvent e) {
		closeToolTip();
		if (this.initialized) {
			if (this.draggeButtonKey == 3) { // Right Button
				this.listener.mouseMovedByRightPressed(this, e.getX(),
					this.screen_height - e.getY());
			} else if (this.draggeButtonKey == 1) { // Left button
				this.listener.mouseMovedByLeftPressed(this, e.getX(),
					this.screen_height - e.getY());
			}
		}
	}

	/**
	 * Every move restarts the hover countdown, so mouseHovered fires only 500 ms after the last
	 * move, on the timer thread, with that move's position.
	 */
	public void mouseMoved(final MouseEvent e) {
		closeToolTip();
		if (this.initialized) {
			this.listener.mouseMoved(this, e.getX(), this.screen_height
					- e.getY());
			if (hoverTask != null)
				hoverTask.cancel();

			hoverTask = new TimerTask() {

				@Override
				public void run() {
					listener.mouseHovered(AwtRenderer.this, e.getX(),
						AwtRenderer.this.screen_height - e.getY());
				}

			};
			hoverTimer.schedule(hoverTask, 500);
		}
	}

	public void mousePressed(MouseEvent e) {
		if (this.initialized) {
			// Stored so that following drag events know which button is held.
			this.draggeButtonKey = e.getButton();
			if (this.draggeButtonKey == 1) { // Left button
				this.listener.mouseDownLeft(this, e.getX(), this.screen_height
						- e.getY());
			} else if (this.draggeButtonKey == 3) {
				this.listener.mouseDownRight(this, e.getX(), this.screen_height
						- e.getY());
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// The cursor is reset on every release, even before initialization.
		setCursor(null);
		if (this.initialized) {
			if (e.getButton() == 1) { // Left button
				this.listener.mouseUpLeft(this, e.getX(), this.screen_height
						- e.getY());
			} else if (e.getButton() == 3) {
				this.listener.mouseUpRight(this, e.getX(), this.screen_height
						- e.getY());
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Only multi-clicks are forwarded here; single clicks reach the listener through the
		// pressed and released events.
		if (e.getClickCount() > 1 && this.initialized) {
			this.listener.mouseDoubleClicked(this, e.getX(),
				this.screen_height - e.getY());
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Basic Renderer Methods.
	 */
	public void setLineStyle(LineType style) {
		// Solid rebuilds the stroke with BasicStroke's default cap and join; dotted keeps the
		// current cap, join and miter limit and dashes 4 pixels on, 4 off.
		switch (style) {
		case LINE_SOLID:
			this.lineStroke = new BasicStroke(this.lineWidth);
			this.graphics.setStroke(this.lineStroke);
			break;
		case LINE_DOT:
			this.lineStroke = new BasicStroke(this.lineWidth,
				this.lineStroke.getEndCap(), this.lineStroke.getLineJoin(),
				this.lineStroke.getMiterLimit(), new float[] { 4, 4 }, 0.0f);
			this.graphics.setStroke(this.lineStroke);
			break;

		}

	}

	public void setLineWidth(int width) {
		// Widths below 1, including 0 and negatives, become 1; the dash array and phase are
		// copied, so a dotted line stays dotted after a width change.
		this.lineWidth = width > 1 ? width : 1;
		this.lineStroke = new BasicStroke(this.lineWidth, this.lineStroke
			.getEndCap(), this.lineStroke.getLineJoin(), this.lineStroke
			.getMiterLimit(), this.lineStroke.getDashArray(), this.lineStroke
			.getDashPhase());
		this.graphics.setStroke(this.lineStroke);
	}

	public void setAlpha(int value) {
		// 0.003921569 is 1/255, mapping 0..255 onto 0..1: 128 gives about 0.502 and anything from
		// 255 up gives 1.0. A negative value gives an alpha below 0, which
		// AlphaComposite.getInstance rejects with IllegalArgumentException. The composite applies
		// to all later drawing.
		float val = (value >= 0xFF) ? 1.0f : 0.003921569f * (float)value;
		AlphaComposite myAlpha = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, val);
		graphics.setComposite(myAlpha);
	}

	public void setAntialiased(boolean enable) {
		if (enable) {
			this.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			this.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		// The field lets drawString switch antialiasing on for text and restore the previous state
		// afterwards.
		this.antialias = enable;
	}

	public boolean isAntialiased() {
		// Any hint value other than ON, including an unset hint, counts as not antialiased.
		if (this.graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON) {
			return true;
		}
		return false;
	}

	public void setCursor(CursorType cursor) {
		if (this.canvas != null) {
			// A null cursor restores the default one; mouseReleased relies on this.
			if (cursor == null) {
				this.canvas
					.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				return;
			}
			switch (cursor) {
			case CURSOR_MOVE:
				this.canvas
					.setCursor(new java.awt.Cursor(java.awt.Cursor.MOVE_CURSOR));
				break;
			// Both resize cursor types show the same east-resize cursor.
			case CURSOR_RESIZE:
				this.canvas
					.setCursor(new java.awt.Cursor(java.awt.Cursor.E_RESIZE_CURSOR));
				break;
			case CURSOR_RESIZE_AXIS:
				this.canvas
					.setCursor(new java.awt.Cursor(java.awt.Cursor.E_RESIZE_CURSOR));
				break;
			case CURSOR_SELECT:
				this.canvas
					.setCursor(new java.awt.Cursor(
						java.awt.Cursor.HAND_CURSOR));
				break;
			}
		}
	}

	/**
	 * Copies the default colors into the current fill and foreground colors.
	 */
	public void setDefaultColors() {
		clBack = defBackground;
		clForeground = defForeground;
	}

	public void setDefaultBackground(Color color) {
		// Each distinct renderer color is converted once and then served from colorMapping, which
		// keeps every color ever set.
		if (!this.colorMapping.containsKey(color)) {
			this.colorMapping.put(color, Util.getAWTColor(color));
		}
		this.defBackground = this.colorMapping.get(color);
	}

	public void setDefaultForeground(Color color) {
		if (!this.colorMapping.containsKey(color)) {
			this.colorMapping.put(color, Util.getAWTColor(color));
		}
		this.defForeground = this.colorMapping.get(color);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFont(Font cafFont) {
		java.awt.Font awtFont = Util.getAWTFont(cafFont);
		this.graphics.setFont(awtFont);
	}

	/**
	 * {@inheritDoc}
	 */
	public Font getFont() {
		// Without a graphics the font of a new JPanel is used as a fallback.
		java.awt.Font font = this.graphics != null ? this.graphics.getFont()
				: new JPanel().getFont();
		return Util.getFont(font);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getFontHeight() {
		// Falls back to 1 without a graphics so callers dividing or laying out by font height get
		// a non-zero value.
		return this.graphics == null ? 1 : this.graphics.getFontMetrics()
			.getHeight();
	}

	public void setForeground(Color color) {
		if (!this.colorMapping.containsKey(color)) {
			this.colorMapping.put(color, Util.getAWTColor(color));
		}
		this.clForeground = this.colorMapping.get(color);
	}

	public Color getForeground() {
		return Util.getColor(clForeground);
	}

	public Color getDefaultForeground() {
		return Util.getColor(defForeground);
	}

	public Color getDefaultBackground() {
		return Util.getColor(defBackground);
	}

	public Color getDefaultHeaderBackground() {
		return DEF_HEADER_BACKGROUND;
	}

	public Color getDefaultInactiveHeaderBackground() {
		return DEF_HEADER_INACTIVE_BACKGROUND;
	}

	public Color getDefaultHeaderForeground() {
		return DEF_HEADER_FOREGROUND;
	}

	public Color getDefaultInactiveHeaderForeground() {
		return DEF_HEADER_INACTIVE_FOREGROUND;
	}

	public Color getDefaultSelectionColor() {
		return DEF_SELECTION;
	}

	public Color getDefaultSelectionTextColor() {
		return DEF_SELECTION_TEXT;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFillColor(Color color) {
		if (!this.colorMapping.containsKey(color)) {
			this.colorMapping.put(color, Util.getAWTColor(color));
		}
		this.clBack = this.colorMapping.get(color);
	}

	public Color getFillColor() {
		return Util.getColor(clBack);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getStringWidth(String str) {
		// Any failure, for example a null string, yields 1 instead of an exception.
		try {
			return this.graphics.getFontMetrics().stringWidth(str);
		} catch (Exception e) {
			// Return a useful value
			return 1;
		}

	}

	public boolean isFocused() {
		return this.canvas == null ? false : this.canvas.isFocusOwner();
	}

	public boolean isVisibleInitialized() {
		// True from the first canvas paint, or from construction in off-screen mode, until
		// dispose.
		return initialized;
	}

	/**
	 * {@inheritDoc}
	 */
	public void provideToolTip(int x, int y, String tooltip) {
		if (this.canvas != null) {
			// Renderer coordinates become screen coordinates: canvas at screen (100,200), height
			// 300, point (10,50) gives a tool tip at (110,450). The tip is closed by the next
			// mouse move or drag.
			Point p = this.canvas.getLocationOnScreen();
			toolTip = new ToolTip(this.canvas, tooltip, p.x + x, p.y
					+ (this.screen_height - y));
			toolTip.setVisible(true);
		}
	}

	/**
	 * Closes the current tool tip if it is not disposed yet.
	 */
	private void closeToolTip() {
		// Disposing and clearing the reference makes repeated calls harmless.
		if (this.toolTip != null) {
			this.toolTip.dispose();
			this.toolTip = null;
		}
	}

	public void addRendererActionListener(RendererActionListener action_listener) {
		// Only one listener is held; a second call replaces the first.
		this.listener = action_listener;
	}

	public void asyncExec(Runnable action) {
		// After dispose the action is silently dropped.
		if (!this.disposed) {
			SwingUtilities.invokeLater(action);
		}
	}

	public void syncExec(Runnable action) {
		if (!this.disposed) {
			// Blocks until the action has run on the event thread; interruptions and exceptions
			// thrown by the action are printed, not rethrown.
			try {
				SwingUtilities.invokeAndWait(action);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean restoreScreen() {
		if (this.last_user_saved_screen == null) {
			return false;
		}
		// Paint area and clip are removed first so the saved full-screen image lands at the origin
		// unclipped.
		setPaintArea(null);
		this.graphics.drawImage(this.last_user_saved_screen, 0, 0, null);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveScreen() {
		// A zero-sized screen, as before the first resize in canvas mode, has nothing to save, and
		// the previous saved screen is kept.
		if (this.screen_width == 0 || this.screen_height == 0) {
			return;
		}
		this.last_user_saved_screen = new BufferedImage(this.screen_width,
			this.screen_height, BufferedImage.TYPE_INT_RGB);
		// The whole working image is copied pixel by pixel, so later drawing does not alter the
		// saved screen.
		workingImage.copyData(this.last_user_saved_screen.getRaster());
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveScreen(Rectangle area, Object key) {
		// Pixels are copied at call time; saving again under the same key replaces the previous
		// copy.
		this.screenBuffer.put(key, new BufferedScreen(area));
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean restoreScreen(Object key) {
		BufferedScreen screen = this.screenBuffer.get(key);
		if (screen == null) {
			return false;
		}
		setPaintArea(null);
		// The copy is drawn back with its top row at screen_height minus area.y, scaled to the
		// saved width and height.
		this.graphics.drawImage(screen.image, screen.area.x, this.screen_height
				- screen.area.y, screen.area.width, screen.area.height, null);
		return true;
	}

	public boolean restoreScreen(Object key, Rectangle area) {
		BufferedScreen screen = this.screenBuffer.get(key);
		if (screen == null) {
			return false;
		}
		setPaintArea(null);
		// The same saved pixels can be drawn into a different rectangle, scaled to that
		// rectangle's width and height.
		this.graphics.drawImage(screen.image, area.x, this.screen_height
				- area.y, area.width, area.height, null);
		return true;
	}

	public boolean isRestorable(Object key) {
		BufferedScreen screen = this.screenBuffer.get(key);
		if (screen != null) {
			return true;
		}
		return false;
	}

	public void restoreAllSavedScreens() {
		// The whole buffer is cleared with the default background, then each saved region is drawn
		// unscaled; HashMap iteration order decides which of two overlapping regions ends up on
		// top.
		setPaintArea(null);
		clearDrawingArea();
		for (Map.Entry<Object, BufferedScreen> entry : this.screenBuffer.entrySet()) {
			BufferedScreen screen = entry.getValue();

			this.graphics.drawImage(screen.image, screen.area.x,
				this.screen_height - screen.area.y, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void invalidateSavedScreen(Object key) {
		this.screenBuffer.remove(key);
	}

	public void invalidateAllSavedScreens() {
		this.screenBuffer.clear();
		// The full-screen copy from saveScreen() is dropped as well, so restoreScreen() returns
		// false afterwards.
		this.last_user_saved_screen = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void showScreenBuffer() {
		// Drawing calls change only the working image; this call copies it onto the visible
		// canvas.
		if (this.canvas != null && this.canvas.getGraphics() != null) {
			this.canvas.getGraphics().drawImage(this.workingImage, 0, 0, null);
		}
	}

	/**
	 * 
	 * Graphics Methods.
	 * 
	 */

	/**
	 * {@inheritDoc}
	 */
	public void setPaintArea(Rectangle rec) {
		// The clip equals the paint area; null removes both.
		setPaintArea(rec, rec);
	}

	public void setPaintArea(Rectangle rec, Rectangle clip) {
		this.paint_area = rec;
		this.clipping_area = clip;
		if (clip == null) {
			this.graphics.setClip(null);
		} else {
			// The clip rectangle is converted using the screen height, since AWT measures y from
			// the top.
			this.graphics.setClip(Util.getRectangle(clip, this.screen_height));
		}
	}

	public Rectangle getPainArea() {
		return this.paint_area;
	}

	public Rectangle getClippingArea() {
		return this.clipping_area;
	}

	public int getHeight() {
		// Inside a paint area, width and height are those of the area, so callers lay out relative
		// to it.
		return this.paint_area == null ? this.screen_height
				: this.paint_area.height;
	}

	public int getWidth() {
		return this.paint_area == null ? this.screen_width
				: this.paint_area.width;
	}

	public int getScreenHeight() {
		return this.screen_height;
	}

	public int getScreenWidth() {
		return this.screen_width;
	}

	// converts a y coordinate inside the paint area (origin bottom left) to AWT screen coordinates
	private int getPaintY(int y) {
		// With screen height 100 and a paint area at y 60, height 20, renderer y 0 maps to AWT row
		// 59 and y 19 to row 40; paint_area.y therefore marks the area's top edge measured from
		// the bottom.
		return this.screen_height - this.paint_area.y + this.paint_area.height
				- y - 1;
	}

	public void clearDrawingArea() {
		// Clearing uses the default background, not the current fill color; with a paint area the
		// fill starts at the area's top row.
		this.graphics.setColor(this.defBackground);
		if (this.paint_area == null) {
			this.graphics.fillRect(0, 0, this.screen_width, this.screen_height);
		} else {
			this.graphics.fillRect(this.paint_area.x, this.screen_height
					- this.paint_area.y, this.paint_area.width,
				this.paint_area.height);
		}
	}

	public void drawPoint(int x, int y) {
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			// A zero-length line draws a single pixel in the foreground color.
			this.graphics.drawLine(x, this.screen_height - y, x,
				this.screen_height - y);
		} else {
			this.graphics.drawLine(this.paint_area.x + x, getPaintY(y),
				this.paint_area.x + x, getPaintY(y));
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			this.graphics.drawLine(x1, this.screen_height - y1, x2,
				this.screen_height - y2);
		} else {
			this.graphics.drawLine(this.paint_area.x + x1, getPaintY(y1),
				this.paint_area.x + x2, getPaintY(y2));
		}
	}

	/**
	 * Basic Drawing Methods
	 */
	public void drawOval(int x, int y, int width, int height) {
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			// The flipped y becomes the top of the bounding box, so shapes extend downward on
			// screen from the given y.
			this.graphics.drawOval(x, this.screen_height - y, width, height);
		} else {
			this.graphics.drawOval(this.paint_area.x + x, getPaintY(y), width,
				height);
		}
	}

	public void fillOval(int x, int y, int width, int height) {
		// Filled shapes use the fill color, outlined shapes the foreground color.
		this.graphics.setColor(this.clBack);
		if (this.paint_area == null) {
			this.graphics.fillOval(x, this.screen_height - y, width, height);
		} else {
			this.graphics.fillOval(this.paint_area.x + x, getPaintY(y), width,
				height);
		}
	}

	public void drawArc(int x, int y, int width, int height, int start_angle,
		int arc_angle) {
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			this.graphics.drawArc(x, this.screen_height - y, width, height,
				start_angle, arc_angle);
		} else {
			this.graphics.drawArc(this.paint_area.x + x, getPaintY(y), width,
				height, start_angle, arc_angle);
		}
	}

	public void fillArc(int x, int y, int width, int height, int start_angle,
		int arc_angle) {
		this.graphics.setColor(this.clBack);
		if (this.paint_area == null) {
			this.graphics.fillArc(x, this.screen_height - y, width, height,
				start_angle, arc_angle);
		} else {
			this.graphics.fillArc(this.paint_area.x + x, getPaintY(y), width,
				height, start_angle, arc_angle);
		}
	}

	public void drawRectangle(int x, int y, int width, int height) {
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			this.graphics.drawRect(x, this.screen_height - y, width, height);
		} else {
			this.graphics.drawRect(this.paint_area.x + x, getPaintY(y), width,
				height);
		}
	}

	public void fillRectangle(int x, int y, int width, int height) {
		this.graphics.setColor(this.clBack);
		if (this.paint_area == null) {
			this.graphics.fillRect(x, this.screen_height - y, width, height);
		} else {
			this.graphics.fillRect(this.paint_area.x + x, getPaintY(y), width,
				height);
		}
	}

	public void fillGradientRectangle(int x, int y, int width, int height,
		boolean vertical) {
		// The gradient runs from the foreground color at the top or left edge to the fill color at
		// the bottom or right edge; the previous paint is restored afterwards so later setColor
		// calls take effect again.
		this.graphics.setColor(this.clBack);
		Paint oldPaint = this.graphics.getPaint();
		if (this.paint_area == null) {
			GradientPaint gPaint = vertical ? new GradientPaint(x,
				this.screen_height - y, this.clForeground, x, this.screen_height
						- y + height, this.clBack, false) : new GradientPaint(x,
				this.screen_height - y, this.clForeground, x + width,
				this.screen_height - y, this.clBack, false);
			this.graphics.setPaint(gPaint);
			this.graphics.fillRect(x, this.screen_height - y, width, height);
		} else {
			int newX = this.paint_area.x + x;
			int newY = getPaintY(y);
			GradientPaint gPaint = vertical ? new GradientPaint(newX, newY,
				this.clForeground, newX, newY + height, this.clBack, false)
					: new GradientPaint(newX, newY, this.clForeground, newX
							+ width, newY, this.clBack, false);
			this.graphics.setPaint(gPaint);
			this.graphics.fillRect(newX, newY, width, height);
		}
		this.graphics.setPaint(oldPaint);

	}

	public void drawPolygon(int[] polygon) {
		this.graphics.setColor(this.clForeground);
		// The array holds x,y pairs in order; an odd final element is ignored, so a length of 7
		// gives 3 points.
		int[] polX = new int[polygon.length / 2];
		int[] polY = new int[polX.length];
		int idx = 0;
		if (this.paint_area == null) {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = polygon[i - 1];
				polY[idx++] = this.screen_height - polygon[i];
			}
		} else {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = this.paint_area.x + polygon[i - 1];
				polY[idx++] = getPaintY(polygon[i]);
			}
		}
		this.graphics.setColor(this.clForeground);
		this.graphics.drawPolygon(polX, polY, polX.length);
	}

	public void fillPolygon(int[] polygon) {
		this.graphics.setColor(this.clBack);
		int[] polX = new int[polygon.length / 2];
		int[] polY = new int[polX.length];
		int idx = 0;
		if (this.paint_area == null) {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = polygon[i - 1];
				polY[idx++] = this.screen_height - polygon[i];
			}
		} else {
			for (int i = 1; i < polygon.length; i += 2) {
				polX[idx] = this.paint_area.x + polygon[i - 1];
				polY[idx++] = getPaintY(polygon[i]);
			}
		}
		this.graphics.setColor(this.clBack);
		this.graphics.fillPolygon(polX, polY, polX.length);
	}

	public void drawPolyline(List<Point2D> polyline) {
		this.graphics.setColor(this.clForeground);
		// Each point is flipped like the other shapes; an empty list draws nothing.
		int[] polX = new int[polyline.size()];
		int[] polY = new int[polX.length];
		int idx = 0;
		if (this.paint_area == null) {
			for (Point2D val : polyline) {
				polX[idx] = val.x;
				polY[idx++] = this.screen_height - val.y;
			}
		} else {
			for (Point2D val : polyline) {
				polX[idx] = this.paint_area.x + val.x;
				polY[idx++] = getPaintY(val.y);
			}
		}
		this.graphics.setColor(this.clForeground);
		this.graphics.drawPolyline(polX, polY, polX.length);
	}

	public void drawString(String str, int x, int y) {

		// Text is always drawn antialiased; the earlier setting is restored afterwards. The
		// baseline is font height minus 2 below the flipped y: screen height 300, y 100, font
		// height 16 gives baseline 214.
		boolean saveAState = this.antialias;
		setAntialiased(true);
		this.graphics.setColor(this.clForeground);
		if (this.paint_area == null) {
			this.graphics.drawString(str, x, this.screen_height - y
					+ getFontHeight() - 2);
		} else {
			this.graphics.drawString(str, this.paint_area.x + x, getPaintY(y)
					+ getFontHeight() - 2);
		}
		if (!saveAState) {
			setAntialiased(false);
		}
	}

	public void drawString(String str, int x, int y, float angle) {
		boolean saveAState = this.antialias;
		setAntialiased(true);
		// The graphics is moved to the flipped point and rotated by the angle in degrees converted
		// to radians, 90 giving pi/2, then the previous transform is restored so later drawing is
		// unaffected.
		AffineTransform oldTransform = this.graphics.getTransform();
		// translate x,y
		if (this.paint_area == null) {
			this.graphics.translate(x, this.screen_height - y);
		} else {
			this.graphics.translate(this.paint_area.x + x, getPaintY(y));
		}
		// rotate
		this.graphics.rotate(Math.PI * angle / 180);
		// draw string
		this.graphics.drawString(str, 0, getFontHeight() - 2);
		// clean up
		this.graphics.setTransform(oldTransform);
		if (!saveAState) {
			setAntialiased(false);
		}
	}

	/**
	 * Radius 0 or less is rejected; EDGE_NO_OP leaves a border as wide as the radius unfiltered.
	 */
	private ConvolveOp getGaussianBlur(int radius) {
		if (radius < 1) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}

		Kernel kernel = new GaussianKernel(radius);

		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	public void blur(int radius) {
		ConvolveOp f = getGaussianBlur(radius);
		
		// Padding twice the radius keeps that unfiltered border inside the padding, which is
		// discarded when copying back; radius 3 gives a 7x7 kernel and 6 pixels of padding.
		int padding = radius*2;
		
		if(paint_area == null){
			// Without a paint area the padding of the copy stays black, so the image edges blur
			// toward black before the center is copied back over the whole buffer.
			BufferedImage img = copyImage(workingImage,padding);
			BufferedImage blurred = new BufferedImage(img.getWidth(),img.getHeight(),img.getType());
			f.filter(img, blurred);
			blurred.getSubimage(padding, padding, workingImage.getWidth(), workingImage.getHeight()).copyData(workingImage.getRaster());
		} else {
			// With a paint area only that area is copied, padded with the default background,
			// blurred, and its center drawn back into the area.
			BufferedImage clip = copyImage(workingImage,padding);
			BufferedImage img = new BufferedImage(clip.getWidth(),clip.getHeight(),clip.getType());
			
			f.filter(clip,img);
			
			graphics.drawImage(img, 
					paint_area.x, getPaintY(0)-paint_area.height+1, 
					paint_area.x + paint_area.width, getPaintY(0), 
					padding, padding, 
					img.getWidth()-padding, img.getHeight()-padding, 
					null);
		}
	}

	public BufferedImage copyImage(BufferedImage source, int padding)
	{
		// The result depends on the current paint area: the whole source image or just the paint
		// area's rows, surrounded by padding on every side.
		if(paint_area == null){
			BufferedImage b = new BufferedImage(source.getWidth() + 2*padding, source.getHeight() + 2*padding, source.getType());
			Graphics g = b.getGraphics();
			g.drawImage(source, padding, padding, null);
			g.dispose();
			return b;
		} else {
			BufferedImage b = new BufferedImage(paint_area.width + 2*padding, paint_area.height+2*padding, source.getType());
			Graphics g = b.getGraphics();
			
			g.setColor(defBackground);
			
			g.fillRect(0, 0, b.getWidth(), b.getHeight());
			
			g.drawImage(source, 
					padding, padding, 
					b.getWidth()-padding, b.getHeight()-padding, 
					paint_area.x, getPaintY(0)-paint_area.height, 
					paint_area.x + paint_area.width, getPaintY(0),
					null);
			g.dispose();
			return b;
		}
	}

	/**
	 * A square Gaussian kernel of side 2r+1 whose weights sum to 1.
	 */
	private static class GaussianKernel extends Kernel {
		GaussianKernel(int blurRadius) {
			super(2 * blurRadius + 1, 2 * blurRadius + 1, createKernel(blurRadius));
		}

		private static float[] createKernel(int r) {
			int w = 2 * r + 1;
			float kernel[] = new float[w * w];
			// m is 2 sigma squared with sigma = r/3; for r 3, sigma is 1, m is 2 and the raw
			// center weight is 1/(2 pi), about 0.159.
			double m = 2 * Math.pow(r / 3.0, 2);
			double n = Math.PI * m;

			double sum = 0;
			for (int x = 0; x < w; x++) {
				int xr2 = (x - r) * (x - r);
				for (int y = 0; y < w; y++) {
					int yr2 = (y - r) * (y - r);

					// The kernel is symmetric in x and y, so the index order x*w+y does not change
					// the result.
					kernel[x * w + y] = (float) (Math.pow(Math.E, -(yr2 + xr2)
						/ m) / n);
					sum += kernel[x * w + y];
				}
			}

			// normalize so that the weights add up to 1
			for (int i = kernel.length - 1; i >= 0; i--) {
				// Normalizing cancels the 1/n factor and keeps overall brightness unchanged.
				kernel[i] = (float) (kernel[i] / sum);
			}

			return kernel;
		}

	}

	public void drawImage(Image img, int x, int y) {
		java.awt.Image awtImage = null;
		// Images from other renderers are rebuilt from their file data on each call; if no AWT
		// image results, nothing is drawn.
		if (img instanceof AwtRendererImage) {
			awtImage = (java.awt.Image) img.getImage();
		} else {
			AwtRendererImage tmpImage = new AwtRendererImage(img
				.getImageFileData());
			awtImage = tmpImage.getImage();
		}
		if (awtImage == null) {
			return;
		}
		if (this.paint_area == null) {
			this.graphics.drawImage(awtImage, x, this.screen_height - y, null);
		} else {
			this.graphics.drawImage(awtImage, this.paint_area.x + x,
				getPaintY(y), null);
		}
	}

	public Image getImage(byte[] image_raw_data) {
		return new AwtRendererImage(image_raw_data);
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawFocus(int x, int y, int width, int height) {
		// No color is set here, so the rectangle uses whatever color the previous drawing call
		// left on the graphics.
		if (this.paint_area == null) {
			this.graphics.drawRect(x, this.screen_height - y, width, height);
		} else {
			this.graphics.drawRect(this.paint_area.x + x, getPaintY(y), width,
				height);
		}
	}

	/**
	 * A pixel copy of one region of the working image together with the renderer rectangle it was
	 * taken from.
	 */
	@SuppressWarnings("unused")
	private class BufferedScreen {

		BufferedImage image;
		Rectangle area;

		public BufferedScreen(Rectangle area) {
			this.area = area;
			this.image = new BufferedImage(area.width, area.height,
				BufferedImage.TYPE_INT_RGB);
			// The region's top row in AWT coordinates is screen_height - 1 - area.y, clamped at 0;
			// getSubimage throws if the region extends past the image.
			workingImage.getSubimage(area.x, Math.max(0, screen_height - 1 - area.y),
				area.width, area.height).copyData(this.image.getRaster());
		}
	}

	/**
	 * Debug output is ignored by this renderer.
	 */
	public void setDebug(String debug) {
	}
}

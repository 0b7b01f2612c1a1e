/*
 * Draws a graph scene into an off-screen BufferedImage through one Graphics2D and forwards mouse
 * input to a single RendererActionListener. Callers use coordinates with y growing upward; each
 * draw call flips y with screen_height, or maps it through getPaintY when a paint area is set,
 * before calling AWT. The sized constructor renders at a fixed size, while the no-argument
 * constructor builds a Canvas whose first paint sizes the image and whose resizes rebuild it after
 * a 200 ms debounce on a timer thread. Full-frame and keyed region snapshots let callers erase
 * temporary drawing by copying saved pixels back, and every restore resets the paint area.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.tracing.Trace;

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
 * Serves as both the drawing surface and the mouse listener of its own canvas, so every input
 * callback reports coordinates in the same flipped, y-up system that the draw methods take.
 */
public class AwtRenderer implements Renderer, MouseListener,
		MouseMotionListener {

	/**
	 * Header and selection defaults are converted from the platform's system colors once, when the
	 * class loads; setDefaultBackground and setDefaultForeground do not change them.
	 */
	private static final Color DEF_HEADER_BACKGROUND = Util
			.getColor(SystemColor.activeCaptionBorder);
	private static final Color DEF_HEADER_FOREGROUND = Util
			.getColor(SystemColor.activeCaptionText);
	private static final Color DEF_HEADER_INACTIVE_BACKGROUND = Util
			.getColor(SystemColor.inactiveCaption);
	private static final Color DEF_HEADER_INACTIVE_FOREGROUND = Util
			.getColor(SystemColor.inactiveCaptionText);
	private static final Color DEF_SELECTION = Util
			.getColor(SystemColor.textHighlight);
	private static final Color DEF_SELECTION_TEXT = Util
			.getColor(SystemColor.textHighlightText);

	/** default colors for rendering */
	private java.awt.Color defForeground = SystemColor.textText;

	/**
	 * Used to clear the screen, to pad regions for blurring and as the background of each new
	 * Graphics2D; setDefaultBackground replaces it, but clBack only picks it up when
	 * setDefaultColors runs.
	 */
	private java.awt.Color defBackground = SystemColor.text;

	/** the background colour */
	private java.awt.Color clBack = defBackground;

	/** the foreground colour */
	private java.awt.Color clForeground = defForeground;

	/**
	 * Kept apart from the stroke so that setLineStyle can rebuild a dotted or solid stroke at the
	 * current width.
	 */
	private float lineWidth = 1;

	/**
	 * Starts at width 0; later strokes reuse its end cap, line join and miter limit.
	 */
	private BasicStroke lineStroke = new BasicStroke(0.0f);

	/**
	 * Both screen dimensions stay 0 for the on-screen variant until the first paint, and
	 * screen_height is the base of every y flip.
	 */
	private int screen_width;

	private int screen_height;

	/** the clipping area */
	private Rectangle clipping_area;

	/** the current paint area */
	private Rectangle paint_area;

	/**
	 * Replaced each time workingImage is recreated; only the background and the antialiasing flag
	 * are applied again to the new one.
	 */
	private Graphics2D graphics;

	private BufferedImage workingImage;

	/**
	 * Set by the sized constructor or by the canvas's first paint; mouse events reach the listener
	 * only while it is true.
	 */
	private boolean initialized;

	/**
	 * Once set by dispose, asyncExec and syncExec drop their actions.
	 */
	private boolean disposed = false;

	/**
	 * Mirrors the antialiasing hint so that it can be applied to a rebuilt Graphics2D and restored
	 * after text drawing.
	 */
	private boolean antialias;

	/**
	 * Null for the sized variant and after dispose; the cursor, focus and tooltip methods return
	 * early in that case.
	 */
	private Canvas canvas;

	/**
	 * Read once per instance; any value other than "true" turns the flag off, and it is passed on
	 * to each ToolTip.
	 */
	private final boolean tooltipAbove = "true".equals(System.getProperty(
			"com.sap.jvm.profiling.ui.graph.AwtRenderer.tooltipAbove", "true"));

	/**
	 * When the property is "true", blur returns without touching any pixels.
	 */
	private final boolean noBlur = "true".equals(System.getProperty(
			"com.sap.jvm.profiling.ui.graph.AwtRenderer.noBlur", "false"));

	/**
	 * Caches the AWT conversion of each renderer Color, so that each distinct color passes through
	 * Util.getAWTColor only once.
	 */
	private Map<Color, java.awt.Color> colorMapping = new HashMap<Color, java.awt.Color>();

	/**
	 * Holds a single listener; addRendererActionListener replaces it instead of adding another.
	 */
	private RendererActionListener listener;

	/**
	 * Off-screen variant: the image has the requested size at once and initialized is true before
	 * any listener exists, so getImage can render right away.
	 */
	public AwtRenderer(int width, int height) {
		workingImage = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		screen_width = workingImage.getWidth();
		screen_height = workingImage.getHeight();
		graphics = workingImage.createGraphics();
		antialias = isAntialiased();
		setDefaultColors();
		initialized = true;
		graphics.setBackground(defBackground);
		graphics.fillRect(0, 0, screen_width, screen_height);
	}

	/**
	 * Daemon timers do not keep the JVM running once all other threads have ended.
	 */
	Timer resizingTimer = new Timer("Resizing Timer", true);

	/**
	 * Non-null while a resize is pending; the canvas's paint skips its repaint request during that
	 * time.
	 */
	TimerTask resizingTask;

	/**
	 * On-screen variant. The 10x10 image is only a placeholder, and screen_width and screen_height
	 * stay 0 until the first paint sizes it to the canvas, so saveScreen does nothing before then.
	 */
	public AwtRenderer() {
		workingImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		graphics = workingImage.createGraphics();
		antialias = isAntialiased();
		setDefaultColors();
		// Debounces resizing: each event cancels the pending task and schedules a new one 200 ms
		// later, so a burst of events at 0, 50 and 120 ms rebuilds the image once, at about 320
		// ms.
		final ComponentListener control = new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				if (resizingTask != null)
					resizingTask.cancel();
				resizingTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer thread; if the canvas size has not changed, nothing is
						// rebuilt, but the pending marker is still cleared below.
						if ((screen_width != canvas.getWidth())
								|| (screen_height != canvas.getHeight())) {
							screen_width = canvas.getWidth();
							screen_height = canvas.getHeight();
							// A zero-sized canvas updates the stored dimensions but keeps the old
							// image, and saveScreen then does nothing.
							if (screen_height > 0 && screen_width > 0) {
								workingImage = new BufferedImage(screen_width,
										screen_height, BufferedImage.TYPE_INT_RGB);
								graphics = workingImage.createGraphics();
								graphics.setBackground(defBackground);
								setAntialiased(antialias);
								if (initialized) {
									try {
										// The listener callbacks run on the Swing event thread,
										// and the timer thread waits until the resize and repaint
										// have finished.
										SwingUtilities.invokeAndWait(new Runnable() {
											@Override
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
						// Clearing the marker lets later paint calls forward repaint requests
						// again.
						resizingTask = null;
					}
				};
				resizingTimer.schedule(resizingTask, 200);
			}

		};
		canvas = new Canvas() {
			public void paint(Graphics g) {
				// The first paint finishes initialization. The placeholder image takes the canvas's
				// size (the scene is drawn on it and cuts saved areas from it), the listener is told
				// the area exists, the resize logic is scheduled (it finds the size unchanged; its
				// event argument is unused), and then a repaint is requested.
				if (initialized) {
					// While a resize is pending, the repaint is left to the resize task, which
					// repaints after rebuilding.
					if (resizingTask == null)
						listener.repaintDrawingArea(AwtRenderer.this);
				} else {
					initialized = true;
					screen_width = getWidth();
					screen_height = getHeight();
					workingImage = new BufferedImage(screen_width, screen_height, BufferedImage.TYPE_INT_RGB);
					graphics = workingImage.createGraphics();
					graphics.setBackground(defBackground);
					setAntialiased(antialias);
					// Without a listener, the first paint only sizes the image and marks the
					// renderer initialized.
					if (listener != null) {
						listener.initializedDrawingArea(AwtRenderer.this);
						control.componentResized(null);
						listener.repaintDrawingArea(AwtRenderer.this);
					}
				}
			}
		};
		canvas.setBackground(java.awt.Color.WHITE);

		// The renderer registers itself on its own canvas, so the mouse callbacks below receive
		// canvas-relative pixel positions.
		canvas.addComponentListener(control);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
	}

	/**
	 * The listener's dispose is called first, so a listener must have been added; after that,
	 * saved screens, the canvas and the image are dropped and input is no longer forwarded.
	 */
	public void dispose() {
		disposed = true;
		listener.dispose();
		invalidateAllSavedScreens();
		canvas = null;
		workingImage = null;
		listener = null;
		initialized = false;
	}

	/**
	 * Returns null for the sized variant and after dispose.
	 */
	public Component getComponent() {
		return canvas;
	}

	/**
	 * Runs the listener's whole initialize, resize and repaint cycle on the calling thread, then
	 * returns the working image itself; later drawing keeps changing that same object.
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
	 * The button recorded by mousePressed chooses the callback, and buttons other than the left
	 * and right ones send nothing; y is flipped, so with a height of 400 an event at y 10 is
	 * reported as 390.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		closeToolTip();
		if (initialized) {
			if (draggeButtonKey == MouseEvent.BUTTON3)
				listener.mouseMovedByRightPressed(this, e.getX(), screen_height
						- e.getY());
			else if (draggeButtonKey == MouseEvent.BUTTON1)
				listener.mouseMovedByLeftPressed(this, e.getX(), screen_height
						- e.getY());
		}
	}

	/**
	 * Runs hover notifications on its own daemon thread, not on the Swing event thread.
	 */
	private Timer hoverTimer = new Timer("MouseHoverTimer", true);

	private TimerTask hoverTask;

	private ToolTip toolTip;

	/**
	 * Each move closes the tooltip, cancels the pending hover and schedules a new one, so
	 * mouseHovered fires only after the pointer rests for 500 ms, with screen_height read at that
	 * moment.
	 */
	@Override
	public void mouseMoved(final MouseEvent e) {
		closeToolTip();
		if (initialized) {
			listener.mouseMoved(this, e.getX(), screen_height - e.getY());
			if (hoverTask != null)
				hoverTask.cancel();
			hoverTask = new TimerTask() {
				@Override
				public void run() {
					listener.mouseHovered(AwtRenderer.this, e.getX(),
							screen_height - e.getY());
				}
			};
			hoverTimer.schedule(hoverTask, 500);
		}
	}

	/**
	 * Stores the button for mouseDragged, since later drag events are routed by this value.
	 */
	public void mousePressed(MouseEvent e) {
		if (initialized) {
			draggeButtonKey = e.getButton();
			if (draggeButtonKey == MouseEvent.BUTTON1)
				listener.mouseDownLeft(this, e.getX(), screen_height - e.getY());
			else if (draggeButtonKey == MouseEvent.BUTTON3)
				listener.mouseDownRight(this, e.getX(), screen_height
						- e.getY());
		}
	}

	/**
	 * The cursor goes back to the default on every release, even before initialization.
	 */
	public void mouseReleased(MouseEvent e) {
		setCursor(null);
		if (initialized) {
			if (e.getButton() == MouseEvent.BUTTON1)
				listener.mouseUpLeft(this, e.getX(), screen_height - e.getY());
			else if (e.getButton() == MouseEvent.BUTTON3)
				listener.mouseUpRight(this, e.getX(), screen_height - e.getY());
		}
	}

	/**
	 * Starts at 0, which matches neither button, so drags before any press send nothing.
	 */
	private int draggeButtonKey;

	/**
	 * Only clicks with a count above one, from any button, are forwarded; single clicks arrive
	 * through the press and release callbacks.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1 && initialized) {
			listener.mouseDoubleClicked(this, e.getX(),
					screen_height - e.getY());
		}
	}

	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Leaving the canvas closes the tooltip, just as moving or dragging does.
	 */
	public void mouseExited(MouseEvent e) {
		closeToolTip();
	}

	/**
	 * Sets the stroke used for drawing lines
	 */
	@Override
	public void setLineStyle(LineType style) {
		// The dotted style draws 4 pixels on and 4 off at the current width, keeping the cap, join
		// and miter limit; the solid style goes back to BasicStroke defaults for these; any other
		// style leaves the stroke as it is.
		switch (style) {
		case LINE_DOT:
			lineStroke = new BasicStroke(lineWidth, lineStroke.getEndCap(),
					lineStroke.getLineJoin(), lineStroke.getMiterLimit(),
					new float[] { 4, 4 }, 0);
			graphics.setStroke(lineStroke);
			break;
		case LINE_SOLID:
			lineStroke = new BasicStroke(lineWidth);
			graphics.setStroke(lineStroke);
			break;

		default:
			return;
		}
	}

	@Override
	public void setLineWidth(int width) {
		// The dash pattern is copied over, so a dotted line stays dotted when its width changes.
		lineWidth = width > 1 ? width : 1; // TIP: minimum line width is 1
											// pixel!
		lineStroke = new BasicStroke(lineWidth, lineStroke.getEndCap(),
				lineStroke.getLineJoin(), lineStroke.getMiterLimit(),
				lineStroke.getDashArray(), lineStroke.getDashPhase());
		graphics.setStroke(lineStroke);
	}

	/**
	 * Maps 0..255 onto 0.0..1.0, so 128 becomes about 0.502 and anything at or above 255 becomes
	 * 1.0; AlphaComposite rejects negative results, and the composite also affects image copies
	 * such as restores and blurs.
	 */
	public void setAlpha(int value) {
		float val = ((value >= 255) ? 1.0f : ((1.0f / 255.0f) * value));
		AlphaComposite myAlpha = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, val);
		graphics.setComposite(myAlpha);
	}

	/**
	 * Records the flag so that the resize path and drawString can apply it again.
	 */
	public void setAntialiased(boolean enable) {
		if (enable)
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		else
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		antialias = enable;
	}

	/**
	 * Reads the hint from the current Graphics2D; the constructors use it to seed the antialias
	 * field.
	 */
	public boolean isAntialiased() {
		return graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON;
	}

	/**
	 * Null resets to the default arrow, both resize types map to the east-resize cursor, and any
	 * type not listed leaves the cursor unchanged.
	 */
	@Override
	public void setCursor(CursorType cursor) {
		if (canvas == null)
			return;
		if (cursor == null) {
			canvas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		switch (cursor) {
		case CURSOR_SELECT:
			canvas.setCursor(new Cursor(Cursor.HAND_CURSOR));
			break;
		case CURSOR_MOVE:
			canvas.setCursor(new Cursor(Cursor.MOVE_CURSOR));
			break;
		case CURSOR_RESIZE:
			canvas.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
			break;
		case CURSOR_RESIZE_AXIS:
			canvas.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
			break;
		}
	}

	/**
	 * Copies the defaults into the current fill and foreground colors; this is the only place new
	 * defaults reach them.
	 */
	public void setDefaultColors() {
		clBack = defBackground;
		clForeground = defForeground;
	}

	/**
	 * The conversion is cached in colorMapping; the new default applies to later clears and blur
	 * padding right away, but to fills only after setDefaultColors.
	 */
	@Override
	public void setDefaultBackground(Color color) {
		if (!colorMapping.containsKey(color))
			colorMapping.put(color, Util.getAWTColor(color));
		defBackground = colorMapping.get(color);
	}

	@Override
	public void setDefaultForeground(Color color) {
		if (!colorMapping.containsKey(color))
			colorMapping.put(color, Util.getAWTColor(color));
		defForeground = colorMapping.get(color);
	}

	/**
	 * Set on the current Graphics2D only, so it does not carry over to the one created on a
	 * resize.
	 */
	@Override
	public void setFont(Font font) {
		graphics.setFont(Util.getAWTFont(font));
	}

	@Override
	public Font getFont() {
		return Util
				.getFont(graphics != null ? graphics.getFont()
						: new JPanel().getFont());
	}

	/**
	 * Returns 1 when no Graphics2D exists; drawString uses this height to place its baseline.
	 */
	@Override
	public int getFontHeight() {
		return graphics == null ? 1 : graphics.getFontMetrics().getHeight();
	}

	@Override
	public void setForeground(Color color) {
		if (!colorMapping.containsKey(color))
			colorMapping.put(color, Util.getAWTColor(color));
		clForeground = colorMapping.get(color);
	}

	@Override
	public Color getForeground() {
		return Util.getColor(clForeground);
	}

	@Override
	public Color getDefaultForeground() {
		return Util.getColor(defForeground);
	}

	@Override
	public Color getDefaultBackground() {
		return Util.getColor(defBackground);
	}

	@Override
	public Color getDefaultHeaderBackground() {
		return DEF_HEADER_BACKGROUND;
	}

	@Override
	public Color getDefaultInactiveHeaderBackground() {
		return DEF_HEADER_INACTIVE_BACKGROUND;
	}

	@Override
	public Color getDefaultHeaderForeground() {
		return DEF_HEADER_FOREGROUND;
	}

	@Override
	public Color getDefaultInactiveHeaderForeground() {
		return DEF_HEADER_INACTIVE_FOREGROUND;
	}

	@Override
	public Color getDefaultSelectionColor() {
		return DEF_SELECTION;
	}

	@Override
	public Color getDefaultSelectionTextColor() {
		return DEF_SELECTION_TEXT;
	}

	/**
	 * Fill methods use this color, and fillGradientRectangle uses it as the gradient's end color.
	 */
	@Override
	public void setFillColor(Color color) {
		if (!colorMapping.containsKey(color))
			colorMapping.put(color, Util.getAWTColor(color));
		clBack = colorMapping.get(color);
	}

	@Override
	public Color getFillColor() {
		return Util.getColor(clBack);
	}

	/**
	 * Any exception thrown while measuring gives a width of 1 instead of failing the caller.
	 */
	@Override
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

	/**
	 * For the on-screen variant this stays false until the canvas first paints.
	 */
	@Override
	public boolean isVisibleInitialized() {
		return initialized;
	}

	/**
	 * Turns renderer coordinates into screen coordinates: with the canvas at screen position (100,
	 * 200) and a height of 400, the point (30, 50) becomes (130, 550); the tooltip stays until the
	 * next move, drag or exit.
	 */
	@Override
	public void provideToolTip(int x, int y, String tooltip) {
		if (canvas == null || !canvas.isShowing())
			return;
		Point p = canvas.getLocationOnScreen();
		toolTip = new ToolTip(canvas, tooltip, p.x + x, p.y
				+ (screen_height - y), tooltipAbove);
		toolTip.setVisible(true);
	}

	private void closeToolTip() {
		if (toolTip != null) {
			toolTip.dispose();
			toolTip = null;
		}
	}

	/**
	 * Accepts the name and does nothing with it.
	 */
	public void setDebug(String name) {
	}

	@Override
	public void addRendererActionListener(RendererActionListener action_listener) {
		listener = action_listener;
	}

	/**
	 * Queues the action on the Swing event thread, or drops it silently once the renderer is
	 * disposed.
	 */
	@Override
	public void asyncExec(Runnable action) {
		if (!disposed)
			SwingUtilities.invokeLater(action);
	}

	/**
	 * Blocks until the action has run on the Swing event thread; exceptions from the action or
	 * interruptions are printed, not rethrown, and invokeAndWait throws an Error when called from
	 * the event thread itself.
	 */
	@Override
	public void syncExec(Runnable action) {
		if (!disposed) {
			try {
				SwingUtilities.invokeAndWait(action);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// graphics methods
	// //////////////////////////////////////////////////////////////////////////////

	private BufferedImage last_user_saved_screen;

	/**
	 * Copy last saved screen to current screen. This method is used to remove
	 * dynamic (user interaction) graphics, by overwriting it with the last
	 * (stable) image.
	 * 
	 * @return <CODE>true</CODE> if last saved screen is available and copied to
	 *         current screen
	 */
	public boolean restoreScreen() {
		if (last_user_saved_screen == null)
			return false;
		// Resetting the paint area removes the clip so the whole snapshot is copied, and it also
		// leaves later drawing in whole-screen coordinates.
		setPaintArea(null);
		graphics.drawImage(last_user_saved_screen, 0, 0, null);
		return true;
	}

	/**
	 * Save the current screen for use by <CODE>restoreScreen()</CODE>. This is
	 * used in order to remove dynamic (user interaction) graphics. User
	 * applications are responsible of saving the screen before drawing
	 * dynamics. All of the <CODE>restoreScreen()</CODE> will copy the last (on
	 * this way saved) image back to the screen replacing the screen image.
	 * 
	 * @see #restoreScreen()
	 */
	public void saveScreen() {
		// Before the canvas has a size this does nothing, so any earlier snapshot stays in place.
		if (screen_width == 0 || screen_height == 0)
			return;
		last_user_saved_screen = new BufferedImage(screen_width, screen_height,
				BufferedImage.TYPE_INT_RGB);
		workingImage.copyData(last_user_saved_screen.getRaster());
	}

	/**
	 * Holds a private copy of one region, so drawing done after the save does not change it.
	 */
	private class BufferedScreen {
		Rectangle area;

		BufferedImage image;

		public BufferedScreen(Rectangle area) {
			this.area = area;
			this.image = new BufferedImage(area.width, area.height,
					BufferedImage.TYPE_INT_RGB);
			// The region's top pixel row is screen_height - 1 - area.y, clamped at 0: with a
			// height of 400, an area at y 100 and 50 high copies rows 299 to 348; getSubimage
			// throws if the region goes past the image.
			workingImage.getSubimage(area.x,
					Math.max(0, screen_height - 1 - area.y), area.width,
					area.height).copyData(image.getRaster());
		}
	}

	/**
	 * Keyed by any caller object, and saving under the same key again replaces the old region;
	 * being a HashMap, it has no set order when regions are replayed.
	 */
	private Map<Object, BufferedScreen> screenBuffer = new HashMap<Object, BufferedScreen>();

	/**
	 * Takes the pixels right away, using the working image's current contents.
	 */
	@Override
	public void saveScreen(Rectangle area, Object key) {
		screenBuffer.put(key, new BufferedScreen(area));
	}

	/**
	 * Draws the region back at its saved position and size, with the clip removed and the paint
	 * area reset.
	 */
	@Override
	public boolean restoreScreen(Object key) {
		BufferedScreen screen = screenBuffer.get(key);
		if (screen == null) {
			return false;
		}
		setPaintArea(null);
		graphics.drawImage(screen.image, screen.area.x, screen_height
				- screen.area.y, screen.area.width, screen.area.height, null);
		return true;
	}

	/**
	 * Draws the saved pixels into a different rectangle, scaling them to fit: a saved 100x20
	 * region restored into a 50x20 area is squeezed to half its width.
	 */
	@Override
	public boolean restoreScreen(Object key, Rectangle area) {
		BufferedScreen screen = screenBuffer.get(key);
		if (screen == null) {
			return false;
		}
		setPaintArea(null);
		graphics.drawImage(screen.image, area.x, screen_height - area.y,
				area.width, area.height, null);
		return true;
	}

	@Override
	public boolean isRestorable(Object key) {
		BufferedScreen screen = screenBuffer.get(key);
		return screen != null;
	}

	/**
	 * Clears the whole screen with the default background, then draws every saved region at its
	 * original position and size, in the map's order.
	 */
	@Override
	public void restoreAllSavedScreens() {
		setPaintArea(null);
		clearDrawingArea();
		for (Map.Entry<Object, BufferedScreen> entry : screenBuffer.entrySet()) {
			BufferedScreen screen = entry.getValue();
			graphics.drawImage(screen.image, screen.area.x, screen_height
					- screen.area.y, null);
		}
	}

	@Override
	public void invalidateSavedScreen(Object key) {
		screenBuffer.remove(key);
	}

	/**
	 * Also drops the full-frame snapshot, so the no-argument restoreScreen returns false
	 * afterward.
	 */
	@Override
	public void invalidateAllSavedScreens() {
		screenBuffer.clear();
		last_user_saved_screen = null;
	}

	/**
	 * The canvas's own paint draws nothing, so this call is what copies the finished image onto
	 * the canvas.
	 */
	public void showScreenBuffer() {
		if (canvas != null && canvas.getGraphics() != null)
			canvas.getGraphics().drawImage(workingImage, 0, 0, null);
	}

	/**
	 * Uses the same rectangle for drawing offsets and clipping; null removes both.
	 */
	@Override
	public void setPaintArea(Rectangle rec) {
		setPaintArea(rec, rec);
	}

	/**
	 * The paint area sets the drawing offsets and the clip decides which pixels survive, so the
	 * two may differ.
	 */
	@Override
	public void setPaintArea(Rectangle rec, Rectangle clip) {
		paint_area = rec;
		clipping_area = clip;
		if (clip == null)
			graphics.setClip(null);
		else {
			graphics.setClip(Util.getRectangle(clip, screen_height));
		}
	}

	@Override
	public Rectangle getPainArea() {
		return paint_area;
	}

	@Override
	public Rectangle getClippingArea() {
		return clipping_area;
	}

	/**
	 * While a paint area is set, width and height describe that area, so layout code treats it as
	 * the whole surface.
	 */
	@Override
	public int getHeight() {
		return paint_area == null ? screen_height : paint_area.height;
	}

	@Override
	public int getWidth() {
		return paint_area == null ? screen_width : paint_area.width;
	}

	@Override
	public int getScreenHeight() {
		return screen_height;
	}

	@Override
	public int getScreenWidth() {
		return screen_width;
	}

	/**
	 * Updates the y-coordinate so that it works with the paint area
	 * 
	 * @param y
	 * @return
	 */
	private int getPaintY(int y) {
		// Local y 0 is the bottom row of the area: with a height of 400 and an area at y 300 that
		// is 100 high, y 0 maps to AWT row 199 and y 99 to row 100.
		return screen_height - paint_area.y + paint_area.height - y - 1;
	}

	/**
	 * Clears the drawing area by filling the paint area (or the whole screen
	 * if none is set) with the default background colour.
	 */
	public void clearDrawingArea() {
		graphics.setColor(defBackground);
		// For that same area the fill starts at row 400 - 300 = 100 and covers 100 rows, matching
		// the range that getPaintY produces.
		if (paint_area == null)
			graphics.fillRect(0, 0, screen_width, screen_height);
		else
			graphics.fillRect(paint_area.x, screen_height - paint_area.y,
					paint_area.width, paint_area.height);
	}

	/**
	 * Draw point
	 * 
	 * @param x
	 * @param y
	 */
	public void drawPoint(int x, int y) {
		// A point is drawn as a line of length zero in the foreground color.
		graphics.setColor(clForeground);
		if (paint_area == null)
			graphics.drawLine(x, screen_height - y, x, screen_height - y);
		else
			graphics.drawLine(paint_area.x + x, getPaintY(y), paint_area.x + x,
					getPaintY(y));
	}

	/**
	 * Draws line as defined by current stroke. Expensive clipping have been
	 * avoided by constraining x values to -3*screen_width,+3*screen_width
	 * interval of horizontal lines
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.setColor(clForeground);
		// TIP: partial line-clipping
		if (y1 == y2 && (Math.abs(x1 - x2) > 3 * screen_width)) {
			// With a width of 500, a horizontal line from -10000 to 200 spans more than 1500
			// pixels, so it becomes -1500 to 200; lines that slope or stand vertical are never
			// clamped.
			if (x1 > x2) {
				x1 = Math.min(3 * screen_width, x1);
				x2 = Math.max(-3 * screen_width, x2);
			} else {
				x1 = Math.max(-3 * screen_width, x1);
				x2 = Math.min(3 * screen_width, x2);
			}
		}
		if (paint_area == null)
			graphics.drawLine(x1, screen_height - y1, x2, screen_height - y2);
		else
			graphics.drawLine(paint_area.x + x1, getPaintY(y1), paint_area.x
					+ x2, getPaintY(y2));
	}

	/**
	 * Draw Oval
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawOval(int x, int y, int width, int height) {
		// The given y becomes the upper edge after flipping, so the shape extends toward smaller
		// renderer y; the rectangle, arc and image methods below place shapes the same way.
		graphics.setColor(clForeground);
		if (paint_area == null)
			graphics.drawOval(x, screen_height - y, width, height);
		else
			graphics.drawOval(paint_area.x + x, getPaintY(y), width, height);
	}

	/**
	 * Fill Oval
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void fillOval(int x, int y, int width, int height) {
		// Fills use the fill color, while outlines use the foreground color.
		graphics.setColor(clBack);
		if (paint_area == null)
			graphics.fillOval(x, screen_height - y, width, height);
		else
			graphics.fillOval(paint_area.x + x, getPaintY(y), width, height);
	}

	/**
	 * Draw Arc
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param start_angle
	 * @param arc_angle
	 */
	public void drawArc(int x, int y, int width, int height, int start_angle,
			int arc_angle) {
		// Angles go to AWT unchanged, in degrees; only the position is flipped.
		graphics.setColor(clForeground);
		if (paint_area == null) {
			graphics.drawArc(x, screen_height - y, width, height, start_angle,
					arc_angle);
		} else {
			graphics.drawArc(paint_area.x + x, getPaintY(y), width, height,
					start_angle, arc_angle);
		}
	}

	/**
	 * fill Arc
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param start_angle
	 * @param arc_angle
	 */
	public void fillArc(int x, int y, int width, int height, int start_angle,
			int arc_angle) {
		graphics.setColor(clBack);
		if (paint_area == null) {
			graphics.fillArc(x, screen_height - y, width, height, start_angle,
					arc_angle);
		} else {
			graphics.fillArc(paint_area.x + x, getPaintY(y), width, height,
					start_angle, arc_angle);
		}
	}

	/**
	 * Draw Rectangle
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawRectangle(int x, int y, int width, int height) {
		graphics.setColor(clForeground);
		if (paint_area == null)
			graphics.drawRect(x, screen_height - y, width, height);
		else
			graphics.drawRect(paint_area.x + x, getPaintY(y), width, height);
	}

	/**
	 * Fill Rectangle
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void fillRectangle(int x, int y, int width, int height) {
		graphics.setColor(clBack);
		if (paint_area == null) {
			graphics.fillRect(x, screen_height - y, width, height);
		} else {
			graphics.fillRect(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	/**
	 * Fill gradient Rectangle
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param vertical
	 */
	public void fillGradientRectangle(int x, int y, int width, int height,
			boolean vertical) {
		// The gradient runs from the foreground color at the top or left edge to the fill color at
		// the bottom or right edge, with vertical choosing top to bottom; the previous paint is
		// restored at the end.
		graphics.setColor(clBack);
		Paint oldPaint = graphics.getPaint();
		if (paint_area == null) {
			GradientPaint gPaint = vertical ? new GradientPaint(x, screen_height
					- y, clForeground, x, screen_height - y + height, clBack,
					false) : new GradientPaint(x, screen_height - y,
					clForeground, x + width, screen_height - y, clBack, false);
			graphics.setPaint(gPaint);
			graphics.fillRect(x, screen_height - y, width, height);
		} else {
			int newX = paint_area.x + x;
			int newY = getPaintY(y);
			GradientPaint gPaint = vertical ? new GradientPaint(newX, newY,
					clForeground, newX, newY + height, clBack, false)
					: new GradientPaint(newX, newY, clForeground, newX + width,
							newY, clBack, false);
			graphics.setPaint(gPaint);
			graphics.fillRect(newX, newY, width, height);
		}
		graphics.setPaint(oldPaint); // restore old status
	}

	/**
	 * DrawPolygon
	 * 
	 * @param polygon
	 */
	public void drawPolygon(int[] polygon) {
		graphics.setColor(clForeground);
		// The array alternates x and y values; {0,0, 10,0, 10,10} gives three vertices, and with a
		// height of 400 their AWT y values are 400, 400 and 390, while an odd trailing value is
		// ignored.
		int[] polX = new int[polygon.length / 2];
		int[] polY = new int[polX.length];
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

	/**
	 * FillPolygon
	 * 
	 * @param polygon
	 */
	public void fillPolygon(int[] polygon) {
		// Unpacks the array in the same way as drawPolygon, but fills the shape with the fill
		// color.
		graphics.setColor(clBack);
		int[] polX = new int[polygon.length / 2];
		int[] polY = new int[polX.length];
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
	 * DrawPolyline
	 * 
	 * @param polyline
	 */
	public void drawPolyline(List<Point2D> polyline) {
		// Each Point2D gives one vertex, read from its x and y fields and flipped like every other
		// coordinate.
		graphics.setColor(clForeground);
		int[] polX = new int[polyline.size()];
		int[] polY = new int[polX.length];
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
	 * Draw string
	 * 
	 * @param str
	 * @param x
	 * @param y
	 */
	public void drawString(String str, int x, int y) {
		// Text is always drawn antialiased, and the earlier setting is restored afterward.
		boolean saveAState = antialias;
		setAntialiased(true);
		graphics.setColor(clForeground);
		// The given y is the top of the text: with a height of 400, a font height of 15 and y 100,
		// the baseline lands on AWT row 313.
		if (paint_area == null)
			graphics.drawString(str, x, screen_height - y + getFontHeight() - 2);
		else
			graphics.drawString(str, paint_area.x + x,
					getPaintY(y) + getFontHeight() - 2);
		if (!saveAState)
			setAntialiased(false);
	}

	/**
	 * Draw string
	 * 
	 * @param str
	 * @param x
	 * @param y
	 * @param angle
	 */
	public void drawString(String str, int x, int y, float angle) {
		// Moves the origin to the flipped point, rotates about it and draws the text at the offset
		// baseline, then restores the earlier transform.
		boolean saveAState = antialias;
		setAntialiased(true);
		AffineTransform oldTransform = graphics.getTransform();
		if (paint_area == null)
			graphics.translate(x, screen_height - y);
		else
			graphics.translate(paint_area.x + x, getPaintY(y));
		// Degrees become radians (90 becomes π/2); since AWT's y axis points down, positive angles
		// turn clockwise on screen.
		graphics.rotate((angle * Math.PI) / 180.0d);
		graphics.drawString(str, 0, getFontHeight() - 2);
		graphics.setTransform(oldTransform);
		if (!saveAState)
			setAntialiased(false);
	}

	/**
	 * A radius below 1 throws IllegalArgumentException from getGaussianBlur, unless blurring is
	 * switched off by the property.
	 */
	public void blur(int radius) {
		if (noBlur)
			return;
		ConvolveOp f = getGaussianBlur(radius);
		// ConvolveOp leaves a border of radius pixels unfiltered, so the image is padded by twice
		// the radius and the padding is cut off afterward; radius 3 on a 500x400 screen filters a
		// 512x412 copy.
		final int padding = radius * 2;
		if (paint_area == null) {
			BufferedImage img = copyImage(workingImage, padding);
			BufferedImage blurred = new BufferedImage(img.getWidth(),
					img.getHeight(), img.getType());
			f.filter(img, blurred);
			blurred.getSubimage(padding, padding, workingImage.getWidth(),
					workingImage.getHeight()).copyData(workingImage.getRaster());
		} else {
			// TIP: add padding on each side that is concealed by the blur
			// due to insufficient image data beyond the boundary
			BufferedImage clip = copyImage(workingImage, padding);
			BufferedImage img = new BufferedImage(clip.getWidth(),
					clip.getHeight(), clip.getType());
			f.filter(clip, img);
			// The filtered middle, without its padding, goes back into the paint area's rows, from
			// getPaintY(0) - height + 1 to getPaintY(0), which is rows 100 to 199 for the example
			// area.
			graphics.drawImage(img, paint_area.x, getPaintY(0)
					- paint_area.height + 1, paint_area.x + paint_area.width,
					getPaintY(0), padding, padding,
					img.getWidth() - padding, img.getHeight() - padding, null);
		}
	}

	/**
	 * Copies the whole source when no paint area is set; otherwise it copies only the area's
	 * pixels, surrounded by a padding filled with the default background.
	 */
	public BufferedImage copyImage(BufferedImage source, int padding) {
		if (paint_area == null) {
			BufferedImage b = new BufferedImage(source.getWidth() + 2 * padding,
					source.getHeight() + 2 * padding, source.getType());
			Graphics g = b.getGraphics();
			g.drawImage(source, padding, padding, null);
			g.dispose();
			return b;
		}
		// Source rows run from getPaintY(0) - height to getPaintY(0), which is 99 to 199 for an
		// area at y 300 that is 100 high on a 400-pixel screen.
		BufferedImage b = new BufferedImage(paint_area.width + 2 * padding,
				paint_area.height + 2 * padding, source.getType());
		Graphics g = b.getGraphics();
		g.setColor(defBackground);
		g.fillRect(0, 0, b.getWidth(), b.getHeight());
		g.drawImage(source, padding, padding, b.getWidth() - padding,
				b.getHeight() - padding, paint_area.x, getPaintY(0)
						- paint_area.height, paint_area.x + paint_area.width,
				getPaintY(0), null);
		g.dispose();
		return b;
	}

	/**
	 * Create a ConvolveOp to blur a BufferedImage
	 * 
	 * @param radius
	 *            The number of pixels to blur by
	 * @return
	 */
	private ConvolveOp getGaussianBlur(int radius) {
		if (radius < 1) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}
		Kernel kernel = new GaussianKernel(radius);
		// With EDGE_NO_OP, pixels where the kernel does not fit are copied unchanged, which is why
		// blur adds padding.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * A square kernel with sides of 2 * radius + 1, so radius 2 gives 5x5 weights.
	 */
	private static class GaussianKernel extends Kernel {

		GaussianKernel(int blurRadius) {
			super(2 * blurRadius + 1, 2 * blurRadius + 1,
					createKernel(blurRadius));
		}

		private static float[] createKernel(int radius) {
			int w = 2 * radius + 1;

			float[] kernel = new float[w * w];

			// Sigma is radius / 3, so radius 3 gives m = 2 and a raw center weight of 1 / (2π).
			double m = 2.0 * Math.pow((radius / 3.0), 2);
			double n = Math.PI * m;
			double sum = 0;
			for (int x = 0; x < w; ++x) {
				int xr = (x - radius);
				int xr2 = xr * xr;
				for (int y = 0; y < w; ++y) {
					int yr = (y - radius);
					int yr2 = yr * yr;

					kernel[x * w + y] = (float) (Math.pow(Math.E, -(yr2 + xr2)
							/ m) / n);

					sum += kernel[x * w + y];
				}
			}

			// Dividing by the sum makes all weights add up to 1, so blurring keeps overall
			// brightness; the kernel is symmetric, so its row-major index order does not matter.
			for (int i = kernel.length - 1; i >= 0; i--) {
				kernel[i] /= sum;
			}

			return kernel;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Image methods
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void drawImage(Image img, int x, int y) {
		// An image of another type is decoded from its file data on every call; a failed decode
		// yields null and nothing is drawn.
		java.awt.Image awtImage = null;
		if (img instanceof AwtRendererImage) {
			awtImage = ((AwtRendererImage) img).getImage();
		} else {
			AwtRendererImage tmpImage = new AwtRendererImage(img
					.getImageFileData());
			awtImage = tmpImage.getImage();
		}
		if (awtImage == null)
			return; // error while reading
		if (paint_area == null)
			graphics.drawImage(awtImage, x, screen_height - y, null);
		else
			graphics.drawImage(awtImage, paint_area.x + x, getPaintY(y), null);
	}

	/**
	 * Get image from file data
	 * 
	 * @param image_raw_data
	 * @return
	 */
	public Image getImage(byte[] image_raw_data) {
		// Returns an AwtRendererImage, which drawImage uses as it is instead of decoding it from
		// file data again.
		return new AwtRendererImage(image_raw_data);
	}

	/**
	 * Sets no color, so the outline uses whatever color the most recent draw or fill call set.
	 */
	@Override
	public void drawFocus(int x, int y, int width, int height) {
		if (paint_area == null)
			graphics.drawRect(x, screen_height - y, width, height);
		else
			graphics.drawRect(paint_area.x + x, getPaintY(y), width, height);
	}

}

/*
 * Adapts an SWT Canvas to the renderer interface. It registers itself as the canvas's paint,
 * resize, mouse and mouse-move listener, draws into an off-screen working image, and forwards
 * mouse events to a single RendererActionListener with y flipped so the origin is at the bottom.
 * There are two painting paths. An external paint from SWT asks the listener to repaint and then
 * copies the buffer to the screen. An internal refresh through showScreenBuffer forces a
 * synchronous redraw that only copies the buffer. The flags paint_process_out and paint_process_in
 * tell the two apart. Tooltips are borderless shells that close after a delay or when the mouse
 * moves away.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This SwtRenderer is for Drawing into a control using the onPaint mechanism.
 * If you want to use a GC, use the SwtGcRenderer.
 * 
 */
public class SwtRenderer extends SwtRendererBase implements ControlListener,
		PaintListener, MouseListener, MouseMoveListener {

	/** The canvas which is painted */
	private Canvas canvas;

	/** When not doing paint in paintControl, this is set */
	private boolean paint_process_out = true;

	/** When doing paint in paintControl during internal refresh, this is set */
	private boolean paint_process_in = false;

	/** is menu executed? do not set focus on context menu */
	private boolean with_context;

	/** The renderer action listener */
	private RendererActionListener listener;

	public SwtRenderer(Canvas canvas) {
		super(canvas.getDisplay());
		this.canvas = canvas;
		// When context menus are enabled, a menu-detect event sets context_down, so the next
		// mouseDown is ignored once and does not take focus or start a press.
		this.canvas.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				if (with_context) {
					context_down = true;
				}
			}
		});
		this.canvas.addPaintListener(this);
		this.canvas.addControlListener(this);
		this.canvas.addMouseListener(this);
		this.canvas.addMouseMoveListener(this);

		// Hover is forwarded with flipped y as soon as a listener exists, even before
		// initialization, unlike the other mouse events.
		this.canvas.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event e) {
				if (listener != null) {
					listener.mouseHovered(SwtRenderer.this, e.x, screen.height
							- e.y);
				}
			}
		});

		// Disposing the canvas disposes the renderer, and the renderer's dispose in turn disposes
		// the canvas if it is still alive.
		this.canvas.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	public void setRendererWithContextMenu(boolean withContextMenu) {
		with_context = withContextMenu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkWidget() {
		return !canvas.isDisposed();
	}

	/**
	 * {@inheritDoc}
	 */
	public void showScreenBuffer() {
		// The redraw is suppressed while paint_process_out is true. That is the case before the
		// first external paint, during the listener callbacks of an external paint (which copies
		// the buffer itself when it finishes), and after a resize until the next external paint.
		// update() makes the resulting paintControl run synchronously.
		if (!paint_process_out) {
			paint_process_in = true;
			debug("canvas.redraw()");
			canvas.redraw();
			debug("canvas.update()");
			canvas.update();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFont(Font font) {
		if (font != null) {
			if (!fontCache.containsKey(font)) {
				fontCache.put(font, Util.getSWTFont(working_gc, font));
			}
			working_gc.setFont(fontCache.get(font));
		}
		cachedFontHeight = working_gc.textExtent("W").y;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearDrawingArea() {
		// The area is filled with DEF_BACKGROUND and the GC background is then restored, so the
		// listener's colour survives. With a paint area, the flipped rectangle is extended 2
		// pixels upward: for a screen height of 300 and an area at y=100 with height 50, pixels
		// 198 to 250 are filled.
		Color saveCl = working_gc.getBackground();
		working_gc.setBackground(DEF_BACKGROUND);
		if (paint_area != null) {
			working_gc.fillRectangle(paint_area.x, screen.height - 2
					- paint_area.y, paint_area.width,
					paint_area.height + 2);
		} else {
			working_gc.fillRectangle(0, 0, screen.width, screen.height);
		}

		working_gc.setBackground(saveCl);

	}

	/**
	 * {@inheritDoc}
	 */
	public void addRendererActionListener(RendererActionListener listener) {
		assert this.listener == null;
		// Only one listener is supported. Clearing initialized makes the next external paint
		// initialize it.
		this.listener = listener;
		initialized = false;
	}

	private Shell lastOpenTooltip = null;

	private int tooltipX = 0;
	private int tooltipY = 0;

	private boolean down_L;
	private boolean down_R;
	private boolean context_down;

	private void closeToolTip(Shell tooltip) {
		if (tooltip != null) {
			tooltip.dispose();
		}
	}

	/**
	 * Returns whether mouse processing may go on. The squared distance from the tooltip's anchor
	 * must exceed 5. A move of (2,1) gives 5, so the tooltip stays open and the caller drops the
	 * event; a move of (2,2) gives 8 and closes it.
	 */
	private boolean closeToolTipOnlyWhenMovedEnough(int x, int y) {
		if (lastOpenTooltip != null) {
			double distance = Math.pow(tooltipX - x, 2)
					+ Math.pow(tooltipY - y, 2);
			if (distance > 5) {
				closeToolTip(lastOpenTooltip);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public void provideToolTip(int x, int y, String tooltipText) {
		// Null text does nothing and leaves any open tooltip as it is.
		if (tooltipText != null) {
			closeToolTip(lastOpenTooltip);

			tooltipX = x;
			tooltipY = y;
			lastOpenTooltip = new Shell(canvas.getDisplay(), SWT.NO_FOCUS | SWT.TOOL | SWT.ON_TOP);
			lastOpenTooltip.setBackground(canvas.getDisplay().getSystemColor(
					SWT.COLOR_INFO_BACKGROUND));

			FillLayout layout = new FillLayout();
			layout.marginWidth = 2;
			lastOpenTooltip.setLayout(layout);

			Text txt = new Text(lastOpenTooltip, SWT.MULTI);
			txt.setForeground(canvas.getDisplay().getSystemColor(
					SWT.COLOR_INFO_FOREGROUND));
			txt.setBackground(canvas.getDisplay().getSystemColor(
					SWT.COLOR_INFO_BACKGROUND));
			txt.setEditable(false);

			txt.setText(SWTFontUtils.sanitize(tooltipText, txt.getFont()));
			Point size = lastOpenTooltip.computeSize(SWT.DEFAULT, SWT.DEFAULT);

			// y is bottom-origin, so screen.height - y is the pointer's canvas row, and
			// subtracting the height puts the tooltip's bottom edge at the pointer. The tooltip is
			// clamped to the top of the screen and placed 5 px to the right, or flipped to the
			// left if it would pass the screen width: with a width of 1920, pt.x 1850 and size.x
			// 200, posX becomes 1645.
			Point pt = canvas.toDisplay(x, screen.height - y - size.y);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int posY = (pt.y < 0) ? 0 : pt.y;
			int posX = pt.x + 5;
			posX = (posX + size.x) > screenSize.width ? pt.x - size.x - 5
					: posX;

			lastOpenTooltip.setBounds(posX, posY, size.x, size.y);

			lastOpenTooltip.setVisible(true);

			// Captured locally so the timer closes this tooltip even if a newer one has replaced
			// lastOpenTooltip. After 8 seconds the close runs through asyncExec, because widgets
			// must be disposed on the UI thread.
			final Shell toolTipForClose = lastOpenTooltip;

			// close the tooltip after a delay
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(8000);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								closeToolTip(toolTipForClose);
							}
						});
					} catch (InterruptedException e) {
						// just don't close it...
					}
				}
			}).start();
		}
	}

	public void paintControl(PaintEvent e) {
		// An internal refresh only copies the buffer. Any other paint is external:
		// paint_process_out stays true while the listener draws, so showScreenBuffer calls made
		// during it do not redraw, and the finally block re-enables them and copies the result.
		if (paint_process_in && !paint_process_out) {
			debug("paintControl():: internal paint");
			paint_process_in = false;
			showBuffer(e.gc);
			return;
		} else {
			debug("paintControl():: external paint");
			paint_process_out = true;
			try {
				if (initialized) {
					listener.repaintDrawingArea(this);
				} else {
					if (listener != null) {
						initialized = true;
						listener.initializedDrawingArea(this);
						// The event argument is unused here; the buffer is built for the current
						// canvas size, and since initialized is already true, the listener also
						// receives resizedDrawingArea.
						controlResized(null);
						listener.repaintDrawingArea(this);
					}
				}
			} finally {
				paint_process_out = false;
				showBuffer(e.gc);
			}
		}
	}

	private void showBuffer(GC gc) {
		debug("showBuffer():: enter");
		gc.drawImage(working_image, 0, 0);
		// Only on Cocoa, the working image is replaced by a pixel copy with the GC state carried
		// over, as in the GC renderer.
		if (IS_COCOA) {
			debug("showBuffer():: create new working image");
			Image old = working_image;
			GC oldGc = working_gc;
			// get image data instead o the reference to old image, so we
			// overwrite the working gc/image, without deleting the old one
			working_image = new Image(old.getDevice(), old.getImageData());
			working_gc = new GC(working_image);

			// copy gc properties to new gc
			working_gc.setAlpha(oldGc.getAlpha());
			working_gc.setAntialias(oldGc.getAntialias());
			working_gc.setBackground(oldGc.getBackground());
			working_gc.setClipping(oldGc.getClipping());
			working_gc.setFont(oldGc.getFont());
			working_gc.setForeground(oldGc.getForeground());
			working_gc.setLineWidth(oldGc.getLineWidth());
			working_gc.setLineStyle(oldGc.getLineStyle());
			oldGc.dispose();
			old.dispose();
		}
		debug("showBuffer():: exit");
	}

	/**
	 * This method is called whenever the control is moved on the screen.
	 * {@inheritDoc}
	 */
	public void controlMoved(ControlEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void controlResized(ControlEvent e) {
		// Prevents multiple Resizing repaints
		paint_process_out = true;

		// Setting paint_process_out above blocks internal redraws until the next external paint,
		// which then repaints at the new size.
		screen.update(canvas.getBounds().width, canvas.getBounds().height);

		if (screen.height > 0 && screen.width > 0) {
			if (!working_image.isDisposed()) {
				working_image.dispose();
			}
			working_image = new Image(canvas.getDisplay(), screen.width,
					screen.height);
			if (working_gc != null && !working_gc.isDisposed()) {
				working_gc.dispose();
			}
			// The new GC starts with default settings, and the listener is told about the resize
			// only once it has been initialized.
			working_gc = new GC(working_image);

			if (initialized) {
				listener.resizedDrawingArea(this);
			}
		}
	}

	public void setCursor(Renderer.CursorType cursor) {
		// A null cursor restores the canvas default. If the cached cursor is disposed, a message
		// is printed and the cursor is not applied, although current_cursor has already changed.
		if (cursor != current_cursor) {
			current_cursor = cursor;
			Cursor tmp = cursors.get(cursor);
			if(tmp != null && tmp.isDisposed()) {
				System.out.println("Cursor is disposed!");
			} else {
				canvas.setCursor(cursor == null ? null : cursors.get(cursor));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseMove(MouseEvent e) {
		// Moves too small to close an open tooltip are dropped entirely. Otherwise a right-button
		// drag takes priority over a left-button drag, which takes priority over a plain move.
		if (!closeToolTipOnlyWhenMovedEnough(e.x, screen.height - e.y)) {
			return;
		}
		if (initialized) {
			if (down_R) {
				listener.mouseMovedByRightPressed(this, e.x, screen.height
						- e.y);
			} else if (down_L) {
				listener
						.mouseMovedByLeftPressed(this, e.x, screen.height - e.y);
			} else {
				listener.mouseMoved(this, e.x, screen.height - e.y);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1 && initialized) {
			listener.mouseDoubleClicked(this, e.x, screen.height - e.y);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseDown(MouseEvent e) {
		// The mouseDown that follows a context-menu detection is swallowed and the flag is
		// cleared.
		if (context_down) {
			context_down = false;
			return;
		}

		canvas.forceFocus();
		// Any button other than button 1 counts as the right button.
		if (e.button == 1) { // left = 1
			down_L = true;
		} else {
			down_L = false;
		}
		down_R = !down_L;

		if (initialized) {
			if (down_L) {
				listener.mouseDownLeft(this, e.x, screen.height - e.y);
			} else {
				listener.mouseDownRight(this, e.x, screen.height - e.y);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseUp(MouseEvent e) {
		// The cursor is reset and the release is reported for the button recorded at mouseDown. If
		// no press was recorded, it is reported as a right-button release.
		setCursor(null);
		if (initialized) {
			if (down_L) {
				listener.mouseUpLeft(this, e.x, screen.height - e.y);
			} else {
				listener.mouseUpRight(this, e.x, screen.height - e.y);
			}
		}
		down_R = false;
		down_L = false;
	}

	// Focus management

	public boolean isFocused() {
		return canvas.isFocusControl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRendererBase#isVisibleInitialized
	 * ()
	 */
	@Override
	public boolean isVisibleInitialized() {
		// Also requires the canvas itself to be visible.
		return super.isVisibleInitialized() && canvas.isVisible();
	}

	/**
	 * Disposing services
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The listener, the cached fonts, the canvas and the buffer are released in order. Any
		// exception stops the remaining steps without being reported.
		try {
			closeToolTip(lastOpenTooltip);
			listener.dispose();
			for (org.eclipse.swt.graphics.Font f : fontCache.values()) {
				if (!f.isDisposed()) {
					f.dispose();
				}
			}

			if (canvas != null) {
				canvas.removePaintListener(this);
				canvas.removeControlListener(this);
				canvas.removeMouseListener(this);
				canvas.removeMouseMoveListener(this);
				if (!canvas.isDisposed()) {
					canvas.dispose();
				}
			}
			if (working_gc != null && !working_gc.isDisposed()) {
				working_gc.dispose();
			}
			if (working_image != null && !working_image.isDisposed()) {
				working_image.dispose();
			}
			invalidateAllSavedScreens();
			clearImageBuffer();
		} catch (Exception e) {
			// just be aggressive
		}

	}
}

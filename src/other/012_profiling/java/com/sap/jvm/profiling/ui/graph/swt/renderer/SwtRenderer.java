/*
 * Binds a renderer to an SWT Canvas and registers it as the canvas's paint, control, mouse and
 * mouse-move listener. Canvas events become RendererActionListener calls, with y flipped as
 * screen.height - e.y so the origin is at the bottom left. Drawing goes into an off-screen working
 * image; showScreenBuffer forces a synchronous canvas paint. paintControl uses the two
 * paint_process flags to tell these internal paints (copy the buffer only) from external ones
 * (listener redraws first). Text tooltips open in a separate shell and close after eight seconds
 * or when the pointer moves away. Disposing the canvas disposes the renderer.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.graph.utils.Trace;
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

public class SwtRenderer extends SwtRendererBase implements ControlListener,
		PaintListener, MouseListener, MouseMoveListener {
	
	/**
	 * When true, showBuffer replaces the working image with a copy after every transfer to the
	 * screen.
	 */
	private static final boolean IS_COCOA = SWT.getPlatform().contains("cocoa");
	private final Canvas canvas;

	/**
	 * Starts true, so showScreenBuffer does nothing until the first external paint finishes. It is
	 * also true during external paints and resizes, and while it holds, showScreenBuffer triggers
	 * no redraw.
	 */
	private boolean paint_process_out = true;
	/**
	 * Set by showScreenBuffer so the paint it triggers only copies the buffer.
	 */
	private boolean paint_process_in;
	private boolean with_context;

	private RendererActionListener listener;

	public SwtRenderer(Canvas canvas) {
		super(canvas.getDisplay());
		this.canvas = canvas;
		// Records that the next mouse press opened the context menu, so mouseDown ignores it. This
		// only applies when a context menu is enabled.
		canvas.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				if (with_context) { // we have a context menu
					context_down = true;
				}
			}
		});
		canvas.addPaintListener(this);
		canvas.addControlListener(this);
		canvas.addMouseListener(this);
		canvas.addMouseMoveListener(this);
		canvas.addListener(SWT.MouseHover, new Listener() {  
            public void handleEvent(Event e) {
            	if (listener != null)
            		listener.mouseHovered(SwtRenderer.this, e.x, screen.height - e.y);
            }  
        });
		
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});		
	}

	
	public void setRendererWithContextMenu(boolean withContextMenu) {
		with_context = withContextMenu;
	}
	
	protected boolean checkWidget() {
		return !canvas.isDisposed();
	}

	/**
	 * redraw queues a paint and update processes it at once, so paintControl runs before this
	 * returns. During an external paint it is skipped, because paintControl copies the buffer at
	 * its end anyway.
	 */
	public void showScreenBuffer() {
		if (!this.paint_process_out) {
			paint_process_in = true;
			
			debug("canvas.redraw()"); //$NON-NLS-1$
			canvas.redraw();
			
			debug("canvas.update()"); //$NON-NLS-1$
			canvas.update();
		}
	}

	public void setFont(Font font) {
		if (font != null) {
			if (!fontCache.containsKey(font))
				fontCache.put(font, Util.getSWTFont(working_gc, font));
			working_gc.setFont(fontCache.get(font));
		}
		cachedFontHeight = working_gc.textExtent("W").y; //$NON-NLS-1$
	}

	/**
	 * Fills with DEF_BACKGROUND, or the system list colour when that is null, then restores the
	 * previous background. paint_area is flipped and grown by 2 pixels upward. For example, with
	 * height 400, y 100 and h 50, the fill starts at 298 with height 52.
	 */
	public void clearDrawingArea() {
		Color saveCl = working_gc.getBackground();
		if (DEF_BACKGROUND != null)
			working_gc.setBackground(DEF_BACKGROUND);
		else
			working_gc.setBackground(working_gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		if (this.paint_area != null)
			working_gc.fillRectangle(this.paint_area.x, screen.height - 2
				- this.paint_area.y, this.paint_area.width, this.paint_area.height + 2);
		else
			working_gc.fillRectangle(0, 0, screen.width, screen.height);
		working_gc.setBackground(saveCl);
	}

	public void addRendererActionListener(
			RendererActionListener action_listener) {
		assert (listener == null);

		listener = action_listener;
		this.initialized = false;
	}

	private Shell lastOpenTooltip = null;
	
	private int tooltipX = 0;
	private int tooltipY = 0;
	
	private void closeToolTip(Shell tooltip) {
		if (tooltip != null)
			tooltip.dispose();
	}
	
	/**
	 * Compares the squared distance with 5, so moving dx 2 and dy 1 (distance 5) keeps the tooltip
	 * open and returns false. A caller receiving false skips its mouse-move handling. Returns true
	 * when there is no tooltip.
	 */
	private boolean closeToolTipOnlyWhenMovedEnough(int x, int y) {
		if (this.lastOpenTooltip != null) {
			// squared distance from the point where the tooltip was opened
			double distance = Math.pow(this.tooltipX - x, 2.0) + Math.pow(this.tooltipY - y, 2.0);
			if (distance > 5.0) {
				this.closeToolTip(this.lastOpenTooltip);
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Null text does nothing. A new tooltip always closes the previous one first.
	 */
	public void provideToolTip(int x, int y, String tooltipText) {
		if (tooltipText != null) {
			this.closeToolTip(this.lastOpenTooltip);
			this.tooltipX = x;
			this.tooltipY = y;
			
			this.lastOpenTooltip = new Shell(canvas.getDisplay(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
			this.lastOpenTooltip.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			FillLayout layout = new FillLayout();
			layout.marginWidth = 2;
			this.lastOpenTooltip.setLayout(layout);
			Text txt = new Text(this.lastOpenTooltip, SWT.MULTI);
			txt.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			txt.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			
			txt.setEditable(false);
						
			tooltipText = SWTFontUtils.sanitize(tooltipText,txt.getFont());
			
			txt.setText(tooltipText);
			
			Point size = this.lastOpenTooltip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Converts back to SWT's top-down y and lifts the shell by its own height, so its
			// bottom edge sits at the pointer.
			Point pt = canvas.toDisplay(x, screen.height - y - size.y);
			final Shell toolTipForClose = this.lastOpenTooltip;
						
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			// The tooltip is clamped to the top of the screen and placed 5 pixels right of the
			// pointer. It flips to the left when it would pass the AWT-reported screen width. For
			// example, width 1920, pt.x 1800 and size.x 200 give 2005 > 1920, so posX becomes
			// 1595.
			int posY = pt.y < 0 ? 0 : pt.y;
			int posX = pt.x + 5;
			posX = (posX + size.x > screenSize.width) ? pt.x - size.x - 5 : posX;
			
			this.lastOpenTooltip.setBounds(posX, posY, size.x, size.y);
			this.lastOpenTooltip.setVisible(true);							
			// close the tooltip automatically after 8 seconds
			new Thread(new Runnable() {										
				public void run() {
					try {
						Thread.sleep(8000);
						Display.getDefault().asyncExec(new Runnable() {									
							public void run() {
								closeToolTip(toolTipForClose);								
							}
						});													
					} catch (InterruptedException ignored) {}
				}
			}).start();
		}
	}

	/*
	 * An internal paint (requested by showScreenBuffer) only copies the
	 * working image to the screen; an external paint lets the listener
	 * redraw the working image first.
	 */
	public void paintControl(PaintEvent e) {
		// internal paint process
		if (this.paint_process_in && !this.paint_process_out) {

			debug("paintControl():: internal paint"); //$NON-NLS-1$
			this.paint_process_in = false;
			if (e != null)
				showBuffer(e.gc);
			return;
		}

		// paint process entry
		debug("paintControl():: external paint"); //$NON-NLS-1$
		// Marks an external paint, so showScreenBuffer calls made by the listener during the
		// repaint cause no nested redraw. The finally block clears the flag and shows the buffer
		// even if the listener throws.
		this.paint_process_out = true;

		try {
			if (initialized) {
				listener.repaintDrawingArea(this);
			} else if (listener != null) {
				initialized = true;

				listener.initializedDrawingArea(this);

				// Builds the buffers from the canvas bounds. Because initialized is already true,
				// this also calls resizedDrawingArea before the repaint.
				controlResized(null);
				listener.repaintDrawingArea(this);
			}
		} finally {
			this.paint_process_out = false;

			// show buffer
			if (e != null)
				showBuffer(e.gc);
		}
	}

	private void showBuffer(GC internal_gc) {
		debug("showBuffer():: enter"); //$NON-NLS-1$
		internal_gc.drawImage(working_image, 0, 0);
		if (IS_COCOA) {
				debug("showBuffer():: create new working image");
				final Image old = working_image;
				final GC oldGc = working_gc;
				working_image = new Image(old.getDevice(), old.getImageData());
				working_gc = new GC(working_image);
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
		debug("showBuffer():: exit"); //$NON-NLS-1$
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * Does not repaint. The paint that follows the resize does the repaint and clears
	 * paint_process_out. A zero-sized canvas keeps the old buffers.
	 */
	public void controlResized(ControlEvent e) {
		// PaintListener#paintControl is called after the resizing of the
		// control is complete, so paint_process_out is reset there
		paint_process_out = true;

		this.screen.update(this.canvas.getBounds().width,
				this.canvas.getBounds().height);

		if ((screen.height > 0) && (screen.width > 0)) {
			if (!working_image.isDisposed()) {
				working_image.dispose();
			}
			working_image = new Image(canvas.getDisplay(), this.screen.width,
					this.screen.height);

			if ((working_gc != null) && !working_gc.isDisposed()) {
				working_gc.dispose();
			}
			working_gc = new GC(working_image);

			if (this.initialized) {
				listener.resizedDrawingArea(this);
			}
		}
	}

	/**
	 * current_cursor is updated even when the cached Cursor is disposed and is therefore not
	 * applied. A null cursor resets the canvas to its default cursor.
	 */
	public void setCursor(Renderer.CursorType cursor) {
		if (cursor != this.current_cursor) {
			current_cursor = cursor;

			Cursor tmp = this.cursors.get(cursor);
			if ((tmp == null) || (!tmp.isDisposed()))
				canvas.setCursor(cursor == null ? null : this.cursors.get(cursor));
		}
	}
	
	/**
	 * Records which button is held between mouseDown and mouseUp, so mouseMove can report a right
	 * drag, a left drag or a plain move.
	 */
	private boolean down_L, down_R;
	
		
	public void mouseMove(MouseEvent e) {
		if (!this.closeToolTipOnlyWhenMovedEnough(e.x,screen.height - e.y))    
			return;
		if (this.initialized) {
			if (down_R)
					this.listener.mouseMovedByRightPressed(this, e.x, screen.height
						- e.y);
				else if (down_L)
					this.listener.mouseMovedByLeftPressed(this, e.x, screen.height
						- e.y);
				else
					this.listener.mouseMoved(this, e.x, screen.height
						- e.y);
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1 && this.initialized) {
			this.listener.mouseDoubleClicked(this, e.x, screen.height - e.y);
		}
	}
	
	private boolean context_down;
	
	/**
	 * Consumes the flag set when a context menu opened and skips that press. Any button other than
	 * 1 counts as right.
	 */
	public void mouseDown(MouseEvent e) {
		if (context_down) {
			context_down = false;
			return;
		}
		this.canvas.forceFocus();
		if (e.button == 1)
			this.down_L = true;
		else
			this.down_L = false;
		
		this.down_R = !this.down_L;
		if (this.initialized) {
			if (this.down_L)
				this.listener.mouseDownLeft(this, e.x, screen.height - e.y);
			else
				this.listener.mouseDownRight(this, e.x, screen.height - e.y);
		}
	}

	/**
	 * Resets the cursor. If no left press was recorded, the release is reported as a right
	 * release.
	 */
	public void mouseUp(MouseEvent e) {
		setCursor(null);
		if (this.initialized) {
			if (this.down_L)
				this.listener.mouseUpLeft(this, e.x, screen.height - e.y);
			else
				this.listener.mouseUpRight(this, e.x, screen.height - e.y);
		}

		this.down_R = false;
		this.down_L = false;
	}

	public boolean isFocused() {
		return this.canvas.isFocusControl();
	}
	
	
	
	public boolean isVisibleInitialized() {
		// Visible only if the base class reports it and the canvas itself is visible.
		if (super.isVisibleInitialized() && this.canvas.isVisible()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Disposes the listener and every cached font, detaches this renderer from the canvas, and
	 * disposes the canvas if that has not already happened. Errors are only logged.
	 */
	public void dispose() {
		super.dispose();
		try {
			this.closeToolTip(this.lastOpenTooltip);
			
			if (listener != null)
				listener.dispose();
			
			for (org.eclipse.swt.graphics.Font font : this.fontCache.values()) 
				if (!font.isDisposed())
					font.dispose();
			
			// remove listeners
			if (this.canvas != null) {
				this.canvas.removePaintListener(this);
				this.canvas.removeControlListener(this);
				this.canvas.removeMouseListener(this);
				this.canvas.removeMouseMoveListener(this);
				
				if (!this.canvas.isDisposed())
					this.canvas.dispose();			
			}
			
			if ((working_gc != null) && (!working_gc.isDisposed()))
				working_gc.dispose();
			if ((working_image != null) && (!working_image.isDisposed()))
				working_image.dispose();

			// invalidate all elements and free resources...
			this.invalidateAllSavedScreens();
			clearImageBuffer();
		} catch (Exception exp) {
			Trace.error(exp.getMessage());
		}
	}

}

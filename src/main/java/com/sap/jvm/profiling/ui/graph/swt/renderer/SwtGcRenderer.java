/*
 * Draws into an off-screen working image and copies it onto a GC supplied by the caller's own
 * paint code, instead of listening to a widget. The caller passes the target GC and area to
 * paintControl and controlResized. These update the shared screen bounds, rebuild the working and
 * background images, and drive the registered RendererActionListener through initialize, resize
 * and repaint. A listener must be added first, because paintControl does nothing without one.
 * showScreenBuffer then copies the working image onto the last GC received.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.swt.FontCache;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This SwtGcRenderer is the Version of the SwtRenderer for Drawing on a GC.
 * 
 */
public class SwtGcRenderer extends SwtRendererBase {

	/** This is the GC passed to the paintControl - method */
	private GC screen_gc;

	/** This is the screen_gc, transformed to an image */
	private Image background_image;

	/** The renderer action listener */
	private RendererActionListener listener;
	
	/**
	 * A 10x10 placeholder background image exists before the first resize, so clearDrawingArea and
	 * dispose always have an image to use.
	 */
	public SwtGcRenderer() {
		super(Display.getDefault());
		background_image = new Image(display, 10, 10);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkWidget() {
		// Validity depends only on the display, since this renderer owns no widget.
		return !display.isDisposed();
	}

	/**
	 * {@inheritDoc}
	 */
	public void showScreenBuffer() {
		// Nothing is shown until a paint GC has been received, or once that GC is disposed.
		if (screen_gc != null && !screen_gc.isDisposed()) {
			screen_gc.drawImage(working_image, screen.x, screen.y);

			// The working image is replaced by a pixel copy, so the next frame starts from what
			// was just shown. The GC settings are carried over to the new GC before the old GC and
			// image are disposed.
			Image old = working_image;
			GC oldGc = working_gc;

			// get image data instead o the reference to old image, so we
			// overwrite the working gc/image, without deleting the old one
			working_image = new Image(old.getDevice(), old.getImageData());
			working_gc = new GC(working_image);
			if (oldGc != null && !oldGc.isDisposed()) {
				working_gc.setAlpha(oldGc.getAlpha());
				working_gc.setAntialias(oldGc.getAntialias());
				working_gc.setBackground(oldGc.getBackground());
				working_gc.setClipping(oldGc.getClipping());
				working_gc.setFont(oldGc.getFont());
				working_gc.setForeground(oldGc.getForeground());
				working_gc.setLineWidth(oldGc.getLineWidth());
				working_gc.setLineStyle(oldGc.getLineStyle());
				oldGc.dispose();
			}
			old.dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFont(Font font) {
		if (font != null) {
			if (!fontCache.containsKey(font)) {
				fontCache.put(font, FontCache.getFont(
						working_gc.getDevice(), font.getName(), font.getSize(),
						Util.getSWTFontStyle(font.getStyle())));
			}
			working_gc.setFont(fontCache.get(font));
		}
		// This runs even when font is null, so the cached height follows the GC's current font;
		// the height of "W" is used as the line height.
		cachedFontHeight = working_gc.textExtent("W").y;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearDrawingArea() {
		// On Cocoa, the area is filled with the GC's current background colour, with paint_area's
		// bottom-origin y flipped. Elsewhere, the captured background image is redrawn, clipped to
		// the flipped paint area.
		if (IS_COCOA) {
			if (paint_area != null) {
				working_gc.fillRectangle(paint_area.x, screen.height - paint_area.y,
						paint_area.width, paint_area.height);
			} else {
				working_gc.fillRectangle(0, 0, screen.width, screen.height);
			}
		} else {
			if (paint_area != null) {
				working_gc.setClipping(new Rectangle(
						paint_area.x, screen.height - paint_area.y,
						paint_area.width, paint_area.height));
			}
			working_gc.drawImage(background_image, 0, 0);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public void addRendererActionListener(RendererActionListener listener) {
		// Only one listener is supported. Resetting initialized makes the next paintControl run
		// the full initialization sequence for it.
		assert this.listener == null;
		this.listener = listener;
		initialized= false;
	}

	private Shell tooltip = null;

	private void closeToolTip() {
		if (tooltip != null) {
			tooltip.dispose();
			tooltip = null;
		}
	}

	public void provideToolTip(int x, int y, String tooltipText) {
	}

	public void paintControl(GC gc, int x, int y, int width, int height) {
		this.screen_gc = gc;
		screen.update(x,y,width,height);
		// Outside Cocoa, the target GC's current pixels at x,y are captured into the background
		// image before the listener repaints, so clearDrawingArea can restore them.
		if (!IS_COCOA) {
			gc.copyArea(background_image, x, y);
		}		
		// the first repaint request may arrive before the first resize
		if (initialized) {
			listener.repaintDrawingArea(this);
		} else {
			// Without a listener the paint is ignored and initialized stays false. With one,
			// initialized is set first, so controlResized also sends resizedDrawingArea and a
			// repaint, followed by a second repaint here.
			if (listener != null) {
				initialized= true;
				listener.initializedDrawingArea(this);
				controlResized(gc, x, y, width, height);
				listener.repaintDrawingArea(this);
			}
		}
	}

	public void controlResized(GC gc, int x, int y, int width, int height) {
		this.screen_gc = gc;
		screen.update(x,y,width,height);

		// A zero or negative size leaves the existing images and GC untouched.
		if (screen.height > 0 && screen.width > 0) {
			if (!working_image.isDisposed()) {
				working_image.dispose();
			}
			if (!background_image.isDisposed()) {
				background_image.dispose();
			}
			// Unlike showScreenBuffer, the new working GC starts with default settings and does
			// not inherit the old GC's state.
			working_image = new Image(display, width, height);
			background_image = new Image(display, width, height);
			if (!working_gc.isDisposed()) {
				working_gc.dispose();
			}

			working_gc = new GC(working_image);

			if (initialized) {
				gc.copyArea(background_image, x, y);
				listener.resizedDrawingArea(this);
				listener.repaintDrawingArea(this);
			}
		}
	}

	public void setCursor(Renderer.CursorType cursor) {
	}

	public boolean isFocused() {
		return false;
	}

	/**
	 * Disposing services
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Any exception ends the cleanup silently and skips the remaining steps.
		try {
			closeToolTip();
			
			// dispose only the own resources, not the background_image
			if (working_gc != null && !working_gc.isDisposed()) {
				working_gc.dispose();
			}
			if (working_image != null && !working_image.isDisposed()) {
				working_image.dispose();
			}
			invalidateAllSavedScreens();
			clearImageBuffer();
		} catch (Exception e) {
			// be aggressive
		}

	}
}

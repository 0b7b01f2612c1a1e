/*
 * Draws into an off-screen working image and copies it onto a GC passed in from outside:
 * paintControl and controlResized store that screen GC and its area, and showScreenBuffer draws
 * the working image at the area's origin. Each paint first copies the screen's current content
 * into background_image, and clearDrawingArea draws that copy back onto the working image to clear
 * it. The first paint after a listener is added calls initializedDrawingArea, sizes the buffers,
 * then repaints. Later paints only ask the listener to repaint.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.graph.utils.Trace;
import com.sap.jvm.profiling.ui.swt.FontCache;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SwtGcRenderer extends SwtRendererBase {
	private GC screen_gc;
	private Image background_image;

	private RendererActionListener listener;

	public SwtGcRenderer() {
		super(Display.getDefault());
		// A 10x10 placeholder, so that clearDrawingArea and the isDisposed check in controlResized
		// have an image before the first resize supplies the real size.
		background_image = new Image(display, 10, 10);
	}

	protected boolean checkWidget() {
		return !display.isDisposed();
	}

	/**
	 * Does nothing until a paint or resize has supplied a live screen GC. After copying, the
	 * working image is duplicated into a fresh image and GC. Alpha, antialias, colours, clipping,
	 * font and line settings are read from the old GC before it is disposed, so drawing continues
	 * on the same content with the same state.
	 */
	public void showScreenBuffer() {
		if ((screen_gc != null) && (!screen_gc.isDisposed())) {
			screen_gc.drawImage(working_image, screen.x, screen.y);

			final Image old = working_image;
			final GC old_gc = working_gc;
			working_image = new Image(old.getDevice(), old.getImageData());
			working_gc = new GC(working_image);
			working_gc.setAlpha(old_gc.getAlpha());
			working_gc.setAntialias(old_gc.getAntialias());
			working_gc.setBackground(old_gc.getBackground());
			working_gc.setClipping(old_gc.getClipping());
			working_gc.setFont(old_gc.getFont());
			working_gc.setForeground(old_gc.getForeground());
			working_gc.setLineWidth(old_gc.getLineWidth());
			working_gc.setLineStyle(old_gc.getLineStyle());

			old_gc.dispose();
			old.dispose();
		}
	}

	/**
	 * Each Font key creates its SWT font only once. The "W" height is measured even for a null
	 * font, using whatever font the GC already has.
	 */
	public void setFont(Font font) {
		if (font != null) {
			if (!fontCache.containsKey(font)) {
				fontCache.put(
						font,
						FontCache.getFont(working_gc.getDevice(), font
								.getName(), font.getSize(), Util
								.getSWTFontStyle(font.getStyle())));
			}
			working_gc.setFont(fontCache.get(font));
		}

		cachedFontHeight = working_gc.textExtent("W").y; //$NON-NLS-1$
	}

	/**
	 * paint_area counts y from the bottom, so it is flipped. For example, screen height 400 and
	 * paint_area.y 100 put the clip's top at 300. The clip stays set for later drawing.
	 */
	public void clearDrawingArea() {
		if (paint_area != null) {
			working_gc.setClipping(new Rectangle(paint_area.x, screen.height
					- paint_area.y, paint_area.width, paint_area.height));
		}

		working_gc.drawImage(background_image, 0, 0);
	}

	public void addRendererActionListener(
			RendererActionListener action_listener) {
		// Only one listener is expected. Resetting initialized makes the next paint run the full
		// initialization sequence again.
		assert (listener == null);

		listener = action_listener;
		initialized = false;
	}

	private Shell tooltip = null;

	private void closeToolTip() {
		if (tooltip != null) {
			tooltip.dispose();
			tooltip = null;
		}
	}

	public void provideToolTip(int x, int y, String str) {

	}

	public void paintControl(GC gc, int x, int y, int width, int height) {
		screen_gc = gc;
		screen.update(x, y, width, height);

		// get background
		gc.copyArea(background_image, x, y);

		if (initialized) {
			listener.repaintDrawingArea(this);
		} else {
			if (listener != null) {
				initialized = true;

				listener.initializedDrawingArea(this);

				// initialized is already true here, so controlResized also calls
				// resizedDrawingArea and repaintDrawingArea before the repaint on the next line.
				controlResized(gc, x, y, width, height);
				listener.repaintDrawingArea(this);
			}
		}
	}

	/**
	 * A zero-sized area keeps the existing buffers. Otherwise the working image, background image
	 * and working GC are recreated at the new size.
	 */
	public void controlResized(GC gc, int x, int y, int width, int height) {
		screen_gc = gc;
		screen.update(x, y, width, height);

		if ((screen.height > 0) && (screen.width > 0)) {
			if (!working_image.isDisposed()) {
				working_image.dispose();
			}
			if (!background_image.isDisposed()) {
				background_image.dispose();
			}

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
		// do nothing here... (maybe use the original cursor from the parent widget)
	}

	public boolean isFocused() {
		return false;
	}

	public void dispose() {
		super.dispose();

		try {
			closeToolTip();

			if ((working_gc != null) && (!working_gc.isDisposed())) {
				working_gc.dispose();
			}
			if ((working_image != null) && (!working_image.isDisposed())) {
				working_image.dispose();
			}

			// invalidate all elements and free resources...
			this.invalidateAllSavedScreens();
			clearImageBuffer();
		} catch (Exception exp) {
			// Errors during cleanup are logged through Trace, not thrown to the caller.
			Trace.error("SWT-Renderer: " + exp.getMessage(), exp); //$NON-NLS-1$
		}
	}

}

/*
 * Draws the Renderer primitives through one SWT GC, working_gc, which starts on a 10x10 image.
 * Callers give y counting up from the bottom. Every draw method flips y against screen.height and,
 * when a paint area is set, shifts x and y into that area. Rectangles of the drawn picture can be
 * copied into keyed images and drawn back later, so callers can restore parts without repainting
 * them. Colors are converted once and cached. dispose releases the cached colors and the cursors
 * made in the constructor.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public abstract class SwtRendererBase implements Renderer {
	protected final Display display;
	
	/**
	 * When non-null, the rectangle that draw coordinates are relative to; null means the whole
	 * screen. It is changed together with clipping_area only through setPaintArea.
	 */
	protected Rectangle paint_area;
	protected Rectangle clipping_area;
	/**
	 * Only its height is used to flip y; the initial 10x10 matches the size of the image created
	 * in the constructor.
	 */
	protected Rectangle screen = new Rectangle(0, 0, 10, 10);

	/**
	 * working_gc draws on this image from construction on; every draw, copy and restore call in
	 * this class goes through working_gc.
	 */
	protected Image working_image;
	protected GC working_gc;
	
	private boolean isDisposed;

	protected boolean initialized;
	
	private String debugTag = null;
	
	/*
	 * cache of fonts that have already been used and transformed to eclipse fonts
	 */
	protected HashMap<com.sap.jvm.profiling.ui.graph.renderer.Font, org.eclipse.swt.graphics.Font> fontCache = 
		new HashMap<com.sap.jvm.profiling.ui.graph.renderer.Font, org.eclipse.swt.graphics.Font>();
	protected HashMap<com.sap.jvm.profiling.ui.graph.renderer.Color, Color> colorCache = 
		new HashMap<com.sap.jvm.profiling.ui.graph.renderer.Color, Color>();
	
	/**
	 * Height of "W" in the GC's font at construction; nothing in this class measures it again, so
	 * getFontHeight keeps returning this value.
	 */
	protected int cachedFontHeight;
	
	/**
	 * Filled with four cursors in the constructor; the renderer owns them and dispose releases
	 * them.
	 */
	protected Map<CursorType, Cursor> cursors = new HashMap<CursorType, Cursor>();
	
	protected CursorType current_cursor = null;
	
	/**
	 * the single full screen saved by saveScreen()
	 */
	protected org.eclipse.swt.graphics.Image last_user_saved_screen;
	
	/**
	 * Saved regions by caller key; each BufferedScreen owns its image, which is disposed when it
	 * is replaced under the same key or invalidated.
	 */
	protected Map<Object, BufferedScreen> screenBuffer = new HashMap<Object, BufferedScreen>();
	/**
	 * SWT images created through getImage, kept so that clearImageBuffer can dispose them.
	 */
	protected List<org.eclipse.swt.graphics.Image> imageBuffer = new ArrayList<org.eclipse.swt.graphics.Image>();
	
	public SwtRendererBase(Display display) {
		this.display = display;
		working_image = new org.eclipse.swt.graphics.Image(display, 10, 10);

		working_gc = new GC(working_image);
		
		cachedFontHeight = working_gc.textExtent("W").y;

		// These come from display.getSystemColor and are never put into colorCache, so dispose
		// does not release them; SWT does not allow disposing system colors.
		DEF_FOREGROUND = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		DEF_BACKGROUND = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);

		// Header and selection defaults are stored as renderer colors through Util.getColor,
		// unlike DEF_FOREGROUND and DEF_BACKGROUND, which stay SWT colors set straight on the GC.
		DEF_HEADER_BACKGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		DEF_HEADER_FOREGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));

		DEF_HEADER_INACTIVE_BACKGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		DEF_HEADER_INACTIVE_FOREGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));

		DEF_SELECTION = Util.getColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
		DEF_SELECTION_TEXT = Util.getColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));

		cursors.put(CursorType.CURSOR_MOVE, new Cursor(display, SWT.CURSOR_SIZEALL));
		cursors.put(CursorType.CURSOR_RESIZE, new Cursor(display, SWT.CURSOR_SIZEE));
		cursors.put(CursorType.CURSOR_RESIZE_AXIS, new Cursor (display, SWT.CURSOR_CROSS));
		cursors.put(CursorType.CURSOR_SELECT, new Cursor(display, SWT.CURSOR_HAND));
	}
	
	/**
	 * Pairs an area in renderer coordinates with an image of the same size; the image stays blank
	 * until copyScreenArea copies pixels into it.
	 */
	protected class BufferedScreen {
		com.sap.jvm.profiling.ui.graph.geometry.Rectangle area;
		org.eclipse.swt.graphics.Image image;

		public BufferedScreen(com.sap.jvm.profiling.ui.graph.geometry.Rectangle area) {
			this.area = area;
			image = new org.eclipse.swt.graphics.Image(SwtRendererBase.this.display, area.width, area.height);
		}
	}

	/**
	 * saveScreen() copies the screen only when this returns true.
	 */
	protected abstract boolean checkWidget();

	/**
	 * Copies from column area.x and GC row screen.height - 1 - area.y; the image size sets how
	 * much is copied. Example: screen height 100 and area.y 40 start the copy at row 59. A width
	 * or height of zero or less allocates nothing and returns null.
	 */
	protected BufferedScreen copyScreenArea(Rectangle area) {
		if (area.width > 0 && area.height > 0) {
			BufferedScreen bScreen = new BufferedScreen(area);
			working_gc.copyArea(bScreen.image, area.x, screen.height - 1 - area.y);

			return bScreen;
		}
		return null;
	}

	/**
	 * The previous full-screen copy is released first, so when checkWidget fails nothing stays
	 * saved and restoreScreen() returns false.
	 */
	public void saveScreen() {
		if (last_user_saved_screen != null && !last_user_saved_screen.isDisposed())
			last_user_saved_screen.dispose();
		last_user_saved_screen = null;

		if (checkWidget()) {
			last_user_saved_screen = new org.eclipse.swt.graphics.Image(display, screen.width, screen.height);
			working_gc.copyArea(last_user_saved_screen, screen.x, screen.y);
		}
	}

	/**
	 * does not modify paint_area or clipping_area;
	 * a screen previously saved under the same key is disposed and replaced
	 * */
	public void saveScreen(Rectangle area, Object key) {
		// If area is empty, the old image under key is still disposed but its entry stays in the
		// map, so isRestorable and restoreScreen(key) then return false for that key.
		BufferedScreen bScreen = screenBuffer.get(key);

		if (bScreen != null && !bScreen.image.isDisposed())
			bScreen.image.dispose();

		bScreen = copyScreenArea(area);
		if (bScreen != null) {
			screenBuffer.put(key, bScreen);
			debug("saved screen for " + key);
		}
	}

	public boolean restoreScreen() {
		if (last_user_saved_screen == null)
			return false;

		// Paint area and clipping are dropped so the full copy lands at 0,0 without being clipped.
		setPaintArea(null);
		working_gc.drawImage(last_user_saved_screen, 0, 0);
		return true;
	}

	public boolean restoreScreen(Object key) {
		BufferedScreen bScreen = screenBuffer.get(key);

		if (bScreen != null && !bScreen.image.isDisposed()) {
			setPaintArea(null);
			// Drawn back at the row it was copied from, using the same flip as copyScreenArea.
			working_gc.drawImage(bScreen.image, bScreen.area.x, screen.height - 1 - bScreen.area.y);
			return true;
		}

		return false;
	}
	
	/**
	 * restore a previously saved screen, scaled into the given area
	 * @param key
	 * @param area - the absolute area the saved screen is drawn into
	 */
	public boolean restoreScreen(Object key, Rectangle area) {
		BufferedScreen bScreen = screenBuffer.get(key);

		if (bScreen != null && !bScreen.image.isDisposed()) {
			// The whole saved image is scaled into area; an empty area draws nothing yet still
			// returns true because the key is restorable.
			if (area.width > 0 && area.height > 0) {
				setPaintArea(null);
				org.eclipse.swt.graphics.Rectangle bounds = bScreen.image.getBounds();
				working_gc.drawImage(bScreen.image, 
						0, 0, bounds.width, bounds.height,
						area.x, screen.height - 1 - area.y, area.width, area.height);
			}
			return true;
		}

		return false;
	}

	public boolean isRestorable(Object key) {
		BufferedScreen bScreen = screenBuffer.get(key);

		// A key whose image was disposed counts as not saved.
		if (bScreen != null && !bScreen.image.isDisposed()) {
			return true;
		}

		return false;
	}


	/**
	 * restore all saved screens onto the cleared drawing area - resets clipping_area and paint_area
	 */
	public void restoreAllSavedScreens() {
		// Reset first so neither the clear nor the redraws below are clipped to an old paint area.
		setPaintArea(null);
		this.clearDrawingArea();
		
		// HashMap iteration order is not defined, so where saved areas overlap, which one ends on
		// top is not defined either.
		for (Map.Entry<Object, BufferedScreen> entry : screenBuffer.entrySet()) {
			BufferedScreen bScreen = entry.getValue();
			if (!bScreen.image.isDisposed())
				working_gc.drawImage(bScreen.image, bScreen.area.x, screen.height - 1 - bScreen.area.y);					
		}
	}

	public void setPaintArea(Rectangle rec) {
		setPaintArea(rec, rec);
	}

	public Rectangle getPainArea() {
		return paint_area;
	}

	public Rectangle getClippingArea() {
		return clipping_area;
	}

	public void setPaintArea(Rectangle rec, Rectangle clip) {
		paint_area = rec==null ? null : rec;
		clipping_area = clip==null ? null : clip;
		// Util.getRectangle turns the clip into GC coordinates using screen.height; a null clip
		// removes clipping. rec and clip are kept by reference.
		working_gc.setClipping(clip==null ? null : Util.getRectangle(clip, screen.height));
	}

	public void setAntialiased(boolean enable) {
		working_gc.setAntialias(enable ? SWT.ON : SWT.OFF);
	}
	
	public boolean isAntialiased() {
		// Only SWT.ON counts; SWT.OFF or SWT.DEFAULT give false.
		if (working_gc.getAntialias() == SWT.ON) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	public void setAlpha(int value) {
		// SWT alpha runs from 0, fully transparent, to 255, opaque.
		working_gc.setAlpha(value);
	}
		
	public int getScreenHeight() {
		return screen.height;
	}

	public int getScreenWidth() {
		return screen.width;
	}

	public int getHeight() {
		// Returns the paint area's size while one is set, else the screen's.
		return paint_area == null ? screen.height : paint_area.height;
	}

	public int getWidth() {
		return paint_area == null ? screen.width : paint_area.width;
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Font getFont() {
		return Util.getFont(working_gc.getFont());
	}

	public void setDefaultColors() {
		working_gc.setForeground(DEF_FOREGROUND);
		working_gc.setBackground(DEF_BACKGROUND);
	}
	
	protected Color DEF_BACKGROUND;
	protected Color DEF_FOREGROUND;
	
	/**
	 * A null color clears the default background; any other is converted once through colorCache.
	 */
	public void setDefaultBackground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (color == null) {
			DEF_BACKGROUND = null;
		} else {
			if (!colorCache.containsKey(color)) {
				colorCache.put(color, Util.getSWTColor(color));
			}
			DEF_BACKGROUND = colorCache.get(color);
		}
	}
	public void setDefaultForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorCache.containsKey(color)) {
			colorCache.put(color, Util.getSWTColor(color));
		}
		DEF_FOREGROUND = colorCache.get(color);

	}

	public void invalidateSavedScreen(Object key) {
		BufferedScreen bScreen = screenBuffer.get(key);
		// Unknown keys are ignored.
		if (bScreen != null){
			if (!bScreen.image.isDisposed())
				bScreen.image.dispose();

			screenBuffer.remove(key);
		}
	}

	public void invalidateAllSavedScreens() {
		for (BufferedScreen bScreen : screenBuffer.values()) {
			if (!bScreen.image.isDisposed())
				bScreen.image.dispose();
		}

		screenBuffer.clear();

		// The full-screen copy is released as well, so restoreScreen() returns false afterwards.
		if (last_user_saved_screen != null && !last_user_saved_screen.isDisposed()) {
			last_user_saved_screen.dispose();
			last_user_saved_screen = null;
		}
	}

	public void setLineWidth(int width) {
		working_gc.setLineWidth(width);
	}
	
	@Override
	public void setLineStyle(LineType style) {
		// Any LineType other than these two leaves the GC's line style unchanged.
		switch (style) {
		case LINE_DOT:
			working_gc.setLineStyle(SWT.LINE_DOT);
			break;
		case LINE_SOLID:
			working_gc.setLineStyle(SWT.LINE_SOLID);
			break;					
		}
	}
	
	/**
	 * Needs a non-null paint_area, so callers use it only in their paint-area branch; each unit of
	 * larger y gives a row one higher up.
	 */
	protected int getPaintY(int y) {
		return screen.height - paint_area.y + paint_area.height - y - 1;
	}
	
	public void drawPoint(int x, int y) {
		// Without a paint area y flips against the whole screen: with screen height 10, y 0 maps
		// to row 9, the bottom row.
		if (paint_area == null)
			working_gc.drawPoint(x, screen.height - 1 - y);
		else
			working_gc.drawPoint(paint_area.x + x, getPaintY(y));
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (paint_area == null) {
			working_gc.drawLine(x1, screen.height - 1 - y1, x2, screen.height - 1 - y2);
		} else {
			working_gc.drawLine(paint_area.x + x1, 
								getPaintY(y1), 
								paint_area.x + x2, 
								getPaintY(y2));
		}
	}

	public void drawOval(int x, int y, int width, int height) {
		if (paint_area == null)
			working_gc.drawOval(x, screen.height - 1 - y, width, height);
		else
			working_gc.drawOval(paint_area.x + x, getPaintY(y), width, height);
	}
	
	public void fillOval(int x, int y, int width, int height) {
		if (paint_area == null)
			working_gc.fillOval(x, screen.height - 1 - y, width, height);
		else
			working_gc.fillOval(paint_area.x + x, getPaintY(y), width, height);
	}
	
	public void drawArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		if (paint_area == null)
			working_gc.drawArc(x, screen.height - 1 - y, width, height, start_angle, arc_angle);
		else
			working_gc.drawArc(paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);
	}
	
	public void fillArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		if (paint_area == null)
			working_gc.fillArc(x, screen.height - 1 - y, width, height, start_angle, arc_angle);
		else
			working_gc.fillArc(paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);

	}
	
	public void drawRectangle(int x, int y, int width, int height) {
		if(paint_area == null)
			working_gc.drawRectangle(x, screen.height - 1 - y, width, height);
		else {
			working_gc.drawRectangle(paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void fillRectangle(int x, int y, int width, int height) {
		if(paint_area == null)
			working_gc.fillRectangle(x, screen.height - 1 - y, width, height);
		else {
			working_gc.fillRectangle(paint_area.x + x, getPaintY(y), width, height);
		}
	}
	
	public void fillGradientRectangle(int x, int y, int width, int height, boolean vertical) {
		if (paint_area == null)
			working_gc.fillGradientRectangle(x, screen.height - 1 - y, width, height, vertical);
		else
			working_gc.fillGradientRectangle(paint_area.x + x, getPaintY(y), width, height, vertical);
	}

	public void drawPolygon(int[] polygon) {
		// The input is flattened x,y pairs and is not changed; the loop converts a pair each step.
		// With no paint area and screen height 10, {0,0,5,3} becomes {0,9,5,6}. For an odd length
		// the last slot of the copy stays 0.
		int[] pol = new int[polygon.length];
		if (paint_area == null) {
			for (int i=1;i<polygon.length;i+=2) {
				pol[i-1] = polygon[i-1];
				pol[i] = screen.height - 1 - polygon[i];
			}
		} else {
			for (int i=1;i<polygon.length;i+=2) {
				pol[i-1] = paint_area.x + polygon[i-1];
				pol[i] = getPaintY(polygon[i]);
			}
		}
		
		working_gc.drawPolygon(pol);
	}
	
	public void fillPolygon(int[] polygon) {
		int[] pol = new int[polygon.length];
		if (paint_area == null) {
			for (int i=1;i<polygon.length;i+=2) {
				pol[i-1] = polygon[i-1];
				pol[i] = screen.height - 1 - polygon[i];
			}
		} else {
			for (int i=1;i<polygon.length;i+=2) {
				pol[i-1] = paint_area.x + polygon[i-1];
				pol[i] = getPaintY(polygon[i]);
			}
		}
		
		working_gc.fillPolygon(pol);
	}

	public void drawPolyline(List<com.sap.jvm.profiling.ui.graph.geometry.Point2D> polyline) {
		// Each point fills two slots, x then the flipped y.
		int[] pol = new int[polyline.size()*2];
		int idx=0;
		if (paint_area == null) {
			for (com.sap.jvm.profiling.ui.graph.geometry.Point2D val : polyline) {
				pol[idx++] = val.x;
				pol[idx++] = screen.height - 1 - val.y;
			}
		} else {
			for (com.sap.jvm.profiling.ui.graph.geometry.Point2D val : polyline) {
				pol[idx++] = paint_area.x + val.x;
				pol[idx++] = getPaintY(val.y);
			}
		}
		
		working_gc.drawPolyline(pol);
	}

	public void drawString(String str, int x, int y) {
		/* sanitize the text for the current font */
		String text = SWTFontUtils.sanitize(str, working_gc.getFont());

		// The final true draws the text with a transparent background.
		if (paint_area == null)
			working_gc.drawString(text, x, screen.height - 1 - y, true);
		else
			working_gc.drawString(text, paint_area.x + x, getPaintY(y), true);
	}

	/*
	 * draw string at given angle */
	public void drawString(String str, int x, int y, float angle) {
		/* sanitize the text for the current font */
		String text = SWTFontUtils.sanitize(str, working_gc.getFont());

		/*
		 * create a new transformation - with its origin translated to the
		 * screen coordinates of the drawing position
		 */
		Transform rotate = new Transform(display);
		// The origin is moved to the target point so the rotation turns around the text's
		// position.
		if (paint_area == null)
			rotate.translate(x, screen.height - 1 - y);
		else
			rotate.translate(paint_area.x + x, getPaintY(y));

		/* rotate the translated coordinate system by angle degrees */
		rotate.rotate(angle);
		working_gc.setTransform(rotate);
		working_gc.drawString(text, 0, 0);
		// The transform is reset so later draws are not rotated, and disposed because Transform
		// holds an OS resource.
		working_gc.setTransform(null);
		rotate.dispose();
	}

	public void drawImage(com.sap.jvm.profiling.ui.graph.renderer.Image img, int x, int y) {
		final org.eclipse.swt.graphics.Image swtImg;
		boolean needDispose = false;
		// A SwtRendererImage's SWT image is drawn as is and left to its owner. Any other Image is
		// decoded from getImageFileData into a temporary SWT image that is disposed after drawing.
		if (img instanceof SwtRendererImage) {
			@SuppressWarnings("unchecked")
			final com.sap.jvm.profiling.ui.graph.renderer.Image<org.eclipse.swt.graphics.Image> image = img;
			swtImg = image.getImage();
		} else {
			SwtRendererImage tmpImage = new SwtRendererImage(img.getImageFileData(), display);
			swtImg = tmpImage.getImage();
			needDispose = true;
		}
		if (swtImg != null && !swtImg.isDisposed()) {
			if(paint_area == null)
				working_gc.drawImage(swtImg, x, screen.height - 1 - y);
			else {
				working_gc.drawImage(swtImg, paint_area.x + x, getPaintY(y));
			}
		}
		if (needDispose) {
			swtImg.dispose();
		}
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Image getImage(byte[] image_raw_data) {
		SwtRendererImage image = new SwtRendererImage(image_raw_data, display);
		// The image is recorded so clearImageBuffer disposes it; after that, drawImage skips this
		// wrapper because its image is disposed.
		imageBuffer.add(image.getImage());

		return image;
	}

	public void drawFocus(int x, int y, int width, int height) {
		if (paint_area == null)
			working_gc.drawFocus(x, screen.height - 1 - y, width, height);
		else
			working_gc.drawFocus(paint_area.x + x, getPaintY(y), width, height);
	}

	public void setFillColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorCache.containsKey(color)) {
			colorCache.put(color, Util.getSWTColor(color));
		}
		
		// On an SWT GC the background color is what the fill operations use.
		working_gc.setBackground(colorCache.get(color));
	}

	public void setForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if (!colorCache.containsKey(color)) {
			colorCache.put(color, Util.getSWTColor(color));
		}
		
		working_gc.setForeground(colorCache.get(color));
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getFillColor() {
		return Util.getColor(this.working_gc.getBackground());
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getForeground() {
		return Util.getColor(this.working_gc.getForeground());
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultForeground() {
		return Util.getColor(this.DEF_FOREGROUND);
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultBackground() {
		return Util.getColor(this.DEF_BACKGROUND);
	}

	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_BACKGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_BACKGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_FOREGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_FOREGROUND;
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderBackground() {
		return this.DEF_HEADER_BACKGROUND;
	}
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderBackground() {
		return this.DEF_HEADER_INACTIVE_BACKGROUND;
	}
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderForeground() {
		return this.DEF_HEADER_FOREGROUND;
	}
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderForeground() {
		return this.DEF_HEADER_INACTIVE_FOREGROUND;
	}

	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION_TEXT;
	
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionColor() {
		return DEF_SELECTION;
	}

	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionTextColor() {
		return DEF_SELECTION_TEXT;
	}

	public int getStringWidth(String str) {
		// After dispose the width is estimated as the character count (null gives 0), without
		// calling the GC.
		if(isDisposed)
			return str == null ? 0 : str.length();
		
		return Util.getStringWidth(working_gc, SWTFontUtils.sanitize(str, working_gc.getFont()));
	}
	
	public int getFontHeight() {
		return cachedFontHeight;
	}

	public boolean isVisibleInitialized() {
		// True only while not disposed and after the initialized flag has been set.
		if (!isDisposed && initialized) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDisposed() {
		return isDisposed;
	}
	
	public void dispose() {
		// Saved screens and buffered images are not released here; invalidateAllSavedScreens and
		// clearImageBuffer release them.
		isDisposed = true;
		
		for (Cursor cur : cursors.values()) {
			if (cur != null && !cur.isDisposed())
				cur.dispose();
		}
		
		for (Color color : colorCache.values()) {
			if (!color.isDisposed())
				color.dispose();
		}
	}
	
	public void asyncExec(Runnable action) {
		// The action is silently dropped when there is no display or it is disposed.
		if (display != null && !display.isDisposed()) {
			display.asyncExec(action);
		}
	}
	
	public void syncExec(Runnable action) {
		if (display != null && !display.isDisposed()) {
			display.syncExec(action);
		}
	}
	
	public void setDebug(String tag) {
		this.debugTag = tag;
	}
	
	protected void debug(String msg) {
		// Messages are printed only after setDebug has set a non-null tag.
		if (debugTag == null) {
			return;
		}
		
		System.out.println(debugTag + " :: " + msg);
	}
	
	/**
	 * Clear the image buffer.
	 */
	protected void clearImageBuffer() {
		// Wrappers returned by getImage hold disposed images after this call.
		if (imageBuffer.isEmpty()) {
			return;
		}
		
		for (org.eclipse.swt.graphics.Image img : imageBuffer) {
			img.dispose();
		}
		
		imageBuffer.clear();
	}
}

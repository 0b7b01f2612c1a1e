/*
 * Implements the graph Renderer with an SWT GC that draws into an off-screen working image, so
 * every drawing call goes through working_gc. Callers use a y-up coordinate system. With no paint
 * area, a y value becomes screen.height - 1 - y. With a paint area set, x is shifted by the area's
 * left edge and y is mapped through getPaintY. Regions of the working image can be copied into
 * BufferedScreen entries under caller-chosen keys, then drawn back, scaled or blurred, and every
 * restore that draws first clears the paint area and clip. Colors made from model colors are
 * cached, and dispose releases them along with the cursors.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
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
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public abstract class SwtRendererBase implements Renderer {
	
	/**
	 * True when the SWT platform name contains "cocoa".
	 */
	protected final static  boolean IS_COCOA = SWT.getPlatform().contains("cocoa"); 
	
	protected Color DEF_BACKGROUND;
	protected Color DEF_FOREGROUND;
	/**
	 * Header and selection defaults are kept as model colors built once from system colors in the
	 * constructor, while the plain foreground and background stay SWT colors so they can be set on
	 * the GC directly.
	 */
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_BACKGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_BACKGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_FOREGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_HEADER_INACTIVE_FOREGROUND;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION;
	protected com.sap.jvm.profiling.ui.graph.renderer.Color DEF_SELECTION_TEXT;
	
	protected final Display display;
	protected Rectangle paint_area;
	protected Rectangle clipping_area;
	/**
	 * Starts at 10x10, matching the initial working image; all y flipping is done against its
	 * height.
	 */
	protected Rectangle screen = new Rectangle(0, 0, 10, 10);
	protected Image working_image;
	protected GC working_gc;
	protected boolean initialized;
	private boolean isDisposed;
	/**
	 * When non-null, debug() prints messages prefixed with this tag.
	 */
	private String debugTag = null;
	protected HashMap<Font, org.eclipse.swt.graphics.Font> fontCache 
					= new HashMap<Font, org.eclipse.swt.graphics.Font>();
	protected HashMap<com.sap.jvm.profiling.ui.graph.renderer.Color, Color> colorCache 
					= new HashMap<com.sap.jvm.profiling.ui.graph.renderer.Color, Color>();
	protected int cachedFontHeight;
	protected Map<Renderer.CursorType, Cursor> cursors = new HashMap<Renderer.CursorType, Cursor>();
	protected Renderer.CursorType current_cursor = null;
	/**
	 * Full-screen snapshot taken by saveScreen(), separate from the keyed screenBuffer entries;
	 * invalidateAllSavedScreens disposes both.
	 */
	protected Image last_user_saved_screen;
	protected Map<Object, BufferedScreen> screenBuffer = new HashMap<Object, BufferedScreen>(); 
	/**
	 * SWT images created by getImage, disposed together by clearImageBuffer.
	 */
	protected List<Image> imageBuffer = new ArrayList<Image>();
	
	public SwtRendererBase(Display display) {
		this.display = display;
		this.working_image = new Image(display, 10, 10);
		this.working_gc = new GC(working_image);
		// Measured once with the GC's initial font; getFontHeight returns this cached value rather
		// than measuring again.
		this.cachedFontHeight = working_gc.textExtent("W").y;
				
		// System colors belong to the display and are not put in colorCache, so dispose() never
		// releases them.
		DEF_FOREGROUND = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		DEF_BACKGROUND = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		DEF_HEADER_BACKGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		DEF_HEADER_FOREGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		DEF_HEADER_INACTIVE_BACKGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		DEF_HEADER_INACTIVE_FOREGROUND = Util.getColor(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		
		DEF_SELECTION = Util.getColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
		DEF_SELECTION_TEXT = Util.getColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		
		// One cursor per CursorType, created here and disposed in dispose().
		this.cursors.put(Renderer.CursorType.CURSOR_MOVE, new Cursor(display, SWT.CURSOR_SIZEALL));
		this.cursors.put(Renderer.CursorType.CURSOR_RESIZE, new Cursor(display, SWT.CURSOR_SIZEE));
		this.cursors.put(Renderer.CursorType.CURSOR_RESIZE_AXIS, new Cursor(display, SWT.CURSOR_CROSS));
		this.cursors.put(Renderer.CursorType.CURSOR_SELECT, new Cursor(display, SWT.CURSOR_HAND));
	}
	
	/**
	 * Gate for saveScreen(): the full-screen snapshot is taken only when this returns true.
	 */
	protected abstract boolean checkWidget();
	
	/**
	 * Saved copy of a working-image region: area keeps the caller's rectangle in y-up coordinates
	 * with area.y as its top edge, and image holds the pixels.
	 */
	protected class BufferedScreen{
		Rectangle area;
		Image image;
		
		/**
		 * 
		 * @param area in max coordinate system
		 */
		public BufferedScreen(Rectangle area){
			this.area = area;
			this.image = new Image(display, area.width, area.height);
		}
		
		/**
		 * Replaces image with a blurred copy and disposes the old one, so any held reference to
		 * the previous image becomes invalid.
		 */
		void blur(int radius){
			ImageData blurImageData=Blur.blur(image.getImageData(), radius);
			image.dispose();
			this.image = new Image(display, blurImageData);
		}
		
		
	}
	
	/**
	 * Warning: the blur will not care about the paintarea
	 * 
	 * @param area in max coordinate system 
	 * @return the copied area, or null if the area is empty
	 */
	protected BufferedScreen copyScreenArea(Rectangle area, int blurRadius){
		// A zero or negative width or height yields null and creates no image.
		if(area.width > 0 && area.height > 0){
			BufferedScreen bScreen = new BufferedScreen(area);	
			// Copies from the working GC starting at the flipped top edge; for screen height 100
			// and area.y 70, copying starts at row 29.
			working_gc.copyArea(bScreen.image, area.x, screen.height - 1 - area.y);	
			
			if(blurRadius > 0){
				bScreen.blur(blurRadius);
			}
			return bScreen;
		}
		return null;
	}
	
	
	public void saveScreen(){
		// The previous snapshot is released first; if checkWidget() fails the field stays null and
		// restoreScreen() returns false.
		if(last_user_saved_screen != null && !last_user_saved_screen.isDisposed()){
			last_user_saved_screen.dispose();
		}
		last_user_saved_screen = null;
		if(checkWidget()){
			last_user_saved_screen = new Image(display, screen.width, screen.height);	
			// Copies at screen.x and screen.y without flipping, since the whole screen is
			// captured.
			working_gc.copyArea(last_user_saved_screen, screen.x, screen.y);
		}
	}
	
	public void saveScreen(Rectangle area, Object key){
		// An existing entry under the same key is disposed before recapture; if the new area is
		// empty, the key keeps the disposed entry, which isRestorable then reports as false.
		BufferedScreen bScreen = screenBuffer.get(key);
		if(bScreen != null && !bScreen.image.isDisposed()){
			bScreen.image.dispose();
		}
		bScreen = copyScreenArea(area, 0);
		if(bScreen != null){
			screenBuffer.put(key, bScreen);
			debug("saved screen for " + key);
		} 
	}
	
	
	public boolean restoreScreen(){
		if(last_user_saved_screen == null){
			return false;
		}
		// Clears paint area and clip so the snapshot lands on the full screen at the origin.
		setPaintArea(null);
	
		working_gc.drawImage(last_user_saved_screen, 0, 0);
		return true;
	}

	public boolean restoreScreen(Object key){
		BufferedScreen bScreen = screenBuffer.get(key);
		if(bScreen != null && !bScreen.image.isDisposed()){
			setPaintArea(null);
			// Drawn back where it was copied from, using the same y flip as copyScreenArea.
			working_gc.drawImage(bScreen.image, bScreen.area.x, screen.height - 1 - bScreen.area.y);	
			return true;
		}
		return false;
	}
	
	public boolean restoreScreen(Object key, Rectangle area){
		BufferedScreen bScreen = screenBuffer.get(key);
		if(bScreen != null && !bScreen.image.isDisposed()){
			// The whole saved image is scaled into area; an empty area draws nothing but still
			// returns true because an entry exists.
			if(area.width > 0 && area.height > 0){
				setPaintArea(null);
				org.eclipse.swt.graphics.Rectangle bounds = bScreen.image.getBounds();				
				working_gc.drawImage(bScreen.image, 
									 0, 0, 
									 bounds.width, bounds.height,
									 area.x,
									 screen.height - 1 - area.y,
									 area.width, 
									 area.height);	
			}
			return true;		
		}
		return false;		
	}
	
	
	public boolean isRestorable(Object key){
		BufferedScreen bScreen = screenBuffer.get(key);
		return bScreen != null && !bScreen.image.isDisposed();		
	}
	
	
	/**
	 * TODO: screen buffer containing the top left corner might cause some weird behaviour in combination
	 *       with paintarea 
	 */
	public void restoreAllSavedScreens(){
		setPaintArea(null);
		// Entries are then drawn in HashMap iteration order, so where saved areas overlap, which
		// one ends on top is unspecified.
		clearDrawingArea();
		for(Map.Entry<Object,BufferedScreen> entry : screenBuffer.entrySet()){
			BufferedScreen bScreen = entry.getValue();
			if(!bScreen.image.isDisposed()){
				working_gc.drawImage(bScreen.image, bScreen.area.x, screen.height - 1 - bScreen.area.y);
			}
		}
	}
	
	
	public void setPaintArea(Rectangle rec) {
		// Uses the same rectangle as paint area and clip; null returns to full-screen coordinates
		// with no clipping.
		setPaintArea(rec, rec);
	}

	public Rectangle getPainArea() {
		return this.paint_area;
	}
	
	public Rectangle getClippingArea() {
		return clipping_area; 
	}
	
	/**
	 * paint_area shifts drawing coordinates and the clip limits which pixels change; Util converts
	 * the clip using the screen height, and a null clip removes clipping.
	 */
	public void setPaintArea(Rectangle rec, Rectangle clip) {
		this.paint_area = rec;
		this.clipping_area = clip;
		working_gc.setClipping(clip == null ? null : Util.getRectangle(clip, screen.height));
	}

	public void setAntialiased(boolean enable) {
		this.working_gc.setAntialias(enable ? SWT.ON : SWT.OFF);
	}

	public boolean isAntialiased() {
		return working_gc.getAntialias() == SWT.ON;
	}

	public void setAlpha(int value){
		this.working_gc.setAlpha(value);
	}

	public int getScreenHeight() {
		return screen.height;
	}

	public int getScreenWidth() {
		return screen.width;
	}
	
	/**
	 * Paint-area size when one is set, otherwise the screen size; getWidth below works the same
	 * way.
	 */
	public int getHeight() {
		return this.paint_area == null ? screen.height : paint_area.height; 
	}
	
	public int getWidth() {
		return this.paint_area == null ? screen.width : paint_area.width; 
	}

	public Font getFont() {
		return Util.getFont(working_gc.getFont());
	}

	
	public void setDefaultColors() {
		this.working_gc.setForeground(this.DEF_FOREGROUND);
		this.working_gc.setBackground(this.DEF_BACKGROUND);
	}
	
	
	/**
	 * Model colors are turned into SWT colors once and reused from colorCache, which dispose()
	 * releases; the new default reaches the GC only through setDefaultColors.
	 */
	public void setDefaultBackground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if(!this.colorCache.containsKey(color)) {
			this.colorCache.put(color, Util.getSWTColor(color));
		}
		this.DEF_BACKGROUND = this.colorCache.get(color);
	}
	

	public void setDefaultForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if(!this.colorCache.containsKey(color)) {
			this.colorCache.put(color, Util.getSWTColor(color));
		}
		this.DEF_FOREGROUND = this.colorCache.get(color);
	}
	
	public void invalidateSavedScreen(Object key){
		BufferedScreen bScreen = this.screenBuffer.get(key);
		if(bScreen != null){
			if(!bScreen.image.isDisposed()){
				bScreen.image.dispose();
			}
			this.screenBuffer.remove(key);		
		}
	}
	
	public void invalidateAllSavedScreens(){
		for(BufferedScreen bScreen : this.screenBuffer.values()){
			if(!bScreen.image.isDisposed()){
				bScreen.image.dispose();
			}
		}
		screenBuffer.clear();
		if(last_user_saved_screen != null && !last_user_saved_screen.isDisposed()){
			last_user_saved_screen.dispose();
			last_user_saved_screen = null;
		}
	}
	
	public void setLineWidth(int width) {
		this.working_gc.setLineWidth(width);
	}

	/**
	 * Other LineType values leave the GC's current style unchanged.
	 */
	public void setLineStyle(Renderer.LineType style) {
		switch(style) {
			case LINE_SOLID: working_gc.setLineStyle(SWT.LINE_SOLID); break;
			case LINE_DOT: working_gc.setLineStyle(SWT.LINE_DOT); break;
			default: break;
		}
	}

	//not to be called if paint_area is not set
	protected int getPaintY(int y){
		return this.screen.height - this.paint_area.y + this.paint_area.height - y - 1;
	}
	
	public void drawPoint(int x, int y) {
		if(this.paint_area == null) {
			// Same flip as the other drawing calls: on a 100-pixel-high screen, y 0 becomes the
			// bottom row 99.
			working_gc.drawPoint(x, screen.height - 1 - y);
		} else {
			working_gc.drawPoint(this.paint_area.x + x, getPaintY(y));
		}
	}
	
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		if(this.paint_area == null) {
			working_gc.drawLine(x1, screen.height - 1 - y1, x2, screen.height - 1 - y2);
		} else {
			working_gc.drawLine(this.paint_area.x + x1, getPaintY(y1), this.paint_area.x + x2, getPaintY(y2));
		}
	}

	/**
	 * Only the anchor point is moved; width and height pass through, so the shape extends downward
	 * in SWT rows from the flipped y.
	 */
	public void drawOval(int x, int y, int width, int height) {
		if(this.paint_area == null) {
			working_gc.drawOval(x, screen.height - 1 - y, width, height);
		} else {
			working_gc.drawOval(this.paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void fillOval(int x, int y, int width, int height) {
		if(this.paint_area == null) {
			working_gc.fillOval(x, screen.height - 1 - y, width, height);
		} else {
			working_gc.fillOval(this.paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void drawArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		if(this.paint_area == null) {
			working_gc.drawArc(x, screen.height - 1 - y, width, height, start_angle, arc_angle);
		} else {
			working_gc.drawArc(this.paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);
		}
	}

	public void fillArc(int x, int y, int width, int height, int start_angle, int arc_angle) {
		if(this.paint_area == null) {
			working_gc.fillArc(x, screen.height - 1 - y, width, height, start_angle, arc_angle);
		} else {
			working_gc.fillArc(this.paint_area.x + x, getPaintY(y), width, height, start_angle, arc_angle);
		}
	}

	public void drawRectangle(int x, int y, int width, int height) {
		if(this.paint_area == null) {
			working_gc.drawRectangle(x, screen.height - 1 - y, width, height);
		} else {
			working_gc.drawRectangle(this.paint_area.x + x, getPaintY(y), width, height);
		}
	}

	public void fillRectangle(int x, int y, int width, int height) {
		if(this.paint_area == null) {
			working_gc.fillRectangle(x, screen.height - 1 - y, width, height);
		} else {
			working_gc.fillRectangle(this.paint_area.x + x, getPaintY(y), width, height);
		}
	}
	
	public void fillGradientRectangle(int x, int y, int width, int height, boolean vertical) {
		if(this.paint_area == null) {
			working_gc.fillGradientRectangle(x, screen.height - 1 - y, width, height, vertical);
		} else {
			working_gc.fillGradientRectangle(this.paint_area.x + x, getPaintY(y), width, height, vertical);
		}
	}

	public void drawPolygon(int[] polygon) {
		// The array holds x,y pairs, and each pair is shifted and flipped as a point; with an odd
		// length the last slot stays 0.
		int[] pol = new int[polygon.length];
		if(this.paint_area == null) {
			for(int i = 1; i < polygon.length; i+=2) {
				pol[i - 1] = polygon[i - 1];
				pol[i] = screen.height - 1 - polygon[i];
			}	
		} else {
			for(int i = 1; i < polygon.length; i+=2) {
				pol[i - 1] = this.paint_area.x + polygon[i - 1];
				pol[i] = getPaintY(polygon[i]);
			}
		}
		working_gc.drawPolygon(pol);
	}

	public void fillPolygon(int[] polygon) {
		int[] pol = new int[polygon.length];
		if(this.paint_area == null) {
		for(int i = 1; i < polygon.length; i+=2) {
			pol[i - 1] = polygon[i - 1];
			pol[i] = screen.height - 1 - polygon[i];
		}
		} else {
			for(int i = 1; i < polygon.length; i+=2) {
				pol[i - 1] = this.paint_area.x + polygon[i - 1];
				pol[i] = getPaintY(polygon[i]);
			}
		}
		working_gc.fillPolygon(pol);
	}

	public void drawPolyline(List<Point2D> polyline) {
		// Points are flattened into the x,y int array the GC expects.
		int[] pol = new int[polyline.size() * 2];
		int idx = 0;
		if(this.paint_area == null) {
			for(Point2D val : polyline) {
				pol[idx++] = val.x;
				pol[idx++] = screen.height - 1 - val.y;
			}
		} else {
			for(Point2D val : polyline) {
				pol[idx++] = this.paint_area.x + val.x;
				pol[idx++] = getPaintY(val.y);
			}
		}
		working_gc.drawPolyline(pol);
	}

	public void drawString(String input, int x, int y) {
		// Text goes through SWTFontUtils.sanitize for the current font, as in getStringWidth; the
		// final true draws it with a transparent background.
		String text = SWTFontUtils.sanitize(input, working_gc.getFont());
		if(this.paint_area == null) {
			working_gc.drawString(text, x, screen.height - 1 - y, true);
		} else {
			working_gc.drawString(text, this.paint_area.x + x, getPaintY(y), true);
		}
	}	
	
	@Override
	public void drawString(String input, int x, int y, float angle) {
		String text = SWTFontUtils.sanitize(input, working_gc.getFont());
		// The transform moves the origin to the flipped anchor and rotates by angle degrees about
		// it, so the string is drawn at 0,0. The transform is then cleared and disposed. This
		// GC.drawString call has no transparency flag, so the text background is filled.
		Transform rotate = new Transform(this.display);
		if(this.paint_area == null) {
			rotate.translate(x, screen.height - 1 - y);
		} else {
			rotate.translate(this.paint_area.x + x, getPaintY(y));
		}
		rotate.rotate(angle);
		working_gc.setTransform(rotate);
		working_gc.drawString(text, 0, 0);
		working_gc.setTransform(null);
		rotate.dispose();
	}
	
	@Override
	public void blur(int radius) {		
		// Without a paint area nothing happens; otherwise the paint area is copied, blurred and
		// drawn back over itself.
		if(paint_area != null){//only works within the paint area
			// Radii above 2 are halved with integer division, so 7 becomes 3, while 1 and 2 are
			// kept.
			int r = radius > 2 ? radius / 2 : radius;
			BufferedScreen bluredScreen = copyScreenArea(this.paint_area, r);
			if(bluredScreen != null){
				working_gc.drawImage(bluredScreen.image, bluredScreen.area.x, screen.height - 1 - bluredScreen.area.y);
				// The blurred copy is temporary and is not stored in screenBuffer.
				bluredScreen.image.dispose();
			}
		}	
	}
	
	public void drawImage(com.sap.jvm.profiling.ui.graph.renderer.Image img, int x, int y) {
		org.eclipse.swt.graphics.Image swtImg = null;
		boolean needDispose = false;
		
		// Renderer images of another type are rebuilt from their encoded file data into a
		// temporary SWT image, which is disposed after drawing.
		if(img instanceof SwtRendererImage) {
			swtImg = (Image) img.getImage();
		} else {
			System.out.println("Converting...");
			//Convert to a temporary SWT image
			SwtRendererImage tmpImage = new SwtRendererImage(img.getImageFileData(), display);
			swtImg = tmpImage.getImage();
			needDispose = true;
		}
		
		if(swtImg != null && !swtImg.isDisposed()) {
			if(this.paint_area == null) {
				this.working_gc.drawImage(swtImg, x, screen.height - 1 - y);
			} else {
				this.working_gc.drawImage(swtImg, this.paint_area.x + x, getPaintY(y));
			}
		}
		
		if(needDispose) {
			swtImg.dispose();
		}
	}
	
	public com.sap.jvm.profiling.ui.graph.renderer.Image getImage(byte[] image_raw_data) {
		SwtRendererImage image = new SwtRendererImage(image_raw_data, this.display);
		// The SWT image is tracked so clearImageBuffer can dispose it, after which the returned
		// wrapper holds a disposed image.
		this.imageBuffer.add(image.getImage());
		return image;
	}
	
	public void drawFocus(int x, int y, int width, int height) {
		if(this.paint_area == null) {
			this.working_gc.drawFocus(x, screen.height - 1 - y, width, height);
		} else {
			this.working_gc.drawFocus(this.paint_area.x + x, getPaintY(y), width, height);
		}
	}
	
	/**
	 * The fill color maps to the GC background, which the fill calls such as fillRectangle and
	 * fillOval use.
	 */
	public void setFillColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if(!this.colorCache.containsKey(color)) {
			this.colorCache.put(color, Util.getSWTColor(color));
		}
		this.working_gc.setBackground(this.colorCache.get(color));
	}

	public void setForeground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		if(!this.colorCache.containsKey(color)) {
			this.colorCache.put(color, Util.getSWTColor(color));
		}
		this.working_gc.setForeground(this.colorCache.get(color));
	}
	
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getFillColor(){
		return Util.getColor(this.working_gc.getBackground());
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getForeground(){
		return Util.getColor(this.working_gc.getForeground());
	}
	
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultForeground() {
		return Util.getColor(DEF_FOREGROUND);
	}	
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultBackground() {
		return Util.getColor(DEF_BACKGROUND);
	} 
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderBackground(){
		return DEF_HEADER_BACKGROUND;
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderBackground() {
		return DEF_HEADER_INACTIVE_BACKGROUND;
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultHeaderForeground() {
		return DEF_HEADER_FOREGROUND;
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultInactiveHeaderForeground() {
		return DEF_HEADER_INACTIVE_FOREGROUND;
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionColor() {
		return DEF_SELECTION;
	}
	@Override
	public com.sap.jvm.profiling.ui.graph.renderer.Color getDefaultSelectionTextColor() {
		return DEF_SELECTION_TEXT;
	}
	

	
	@Override
	public int getStringWidth(String input) {
		if (isDisposed) {
			// After dispose the GC is not touched and the character count stands in as the width;
			// null counts as 0.
			return input == null ? 0 : input.length();
		} else {
			return Util.getStringWidth(working_gc, SWTFontUtils.sanitize(input, working_gc.getFont()));
		}
	}	


	@Override
	public int getFontHeight() {
		return this.cachedFontHeight;
	}
	
	@Override
	public boolean isVisibleInitialized() {
		// True only once initialized has been set and before dispose().
		return !isDisposed && initialized;
	}

	public boolean isDisposed() {
		return this.isDisposed;
	}
	
	public void dispose() {
		// The renderer is marked disposed first, so getStringWidth stops using the GC; the cursors
		// and colorCache colors are then released.
		this.isDisposed = true;
		
		for(Cursor cur : cursors.values()) {
			if(cur != null && !cur.isDisposed())
				cur.dispose();
		}
		
		for(Color color : this.colorCache.values()) {
			if(!color.isDisposed()){
				color.dispose();
			}
		}
	}
	
	
	@Override
	public void asyncExec(Runnable action) {
		// Actions are silently dropped when the display is null or already disposed; syncExec
		// below behaves the same way.
		if(this.display != null && !this.display.isDisposed()) {
			this.display.asyncExec(action);
		}
	}
	
	@Override
	public void syncExec(Runnable action) {
		if(this.display != null && !this.display.isDisposed()) {
			this.display.syncExec(action);
		}
	}
	
	
	public void setDebug(String tag){
		this.debugTag = tag;
	}
	
	protected void debug(String msg){
		if(this.debugTag == null){
			return;
		}
		System.out.println(this.debugTag + " :: "+ msg);
	}
	
	protected void clearImageBuffer(){
		// Disposes every image handed out by getImage and empties the list.
		if(imageBuffer.isEmpty()){return;}
		for(Image img :imageBuffer){
			img.dispose();
		}
		imageBuffer.clear();
	}
}

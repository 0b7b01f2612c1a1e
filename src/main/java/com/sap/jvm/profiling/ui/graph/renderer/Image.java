package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

/**
 * Graph image item used in renderer
 * Image keeps real image data and image bounds (which
 * are taken from image descriptor)
 */
public interface Image {
	
	public byte[] getImageFileData();
	
	public Rectangle getBounds();
	
	/**
	 * Declared as Object, so this interface depends on no UI toolkit classes.
	 */
	public Object getImage();
	
}

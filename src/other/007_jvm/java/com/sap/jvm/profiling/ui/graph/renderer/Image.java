/*
 * Pairs an untyped image object with its bounding rectangle, for drawImage.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public interface Image {

	public Object getImage();
	
	public Rectangle getBounds();

}

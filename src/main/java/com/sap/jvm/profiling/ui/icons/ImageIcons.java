/*
 * Maps three status levels to raw image bytes and has a caller-supplied renderer build the Image
 * from those bytes on each request.
 */
package com.sap.jvm.profiling.ui.icons;

import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public enum ImageIcons {
	ERROR(ImageRawData.BYTES_ERROR),
	WARNING(ImageRawData.BYTES_WARNING),
	INFO(ImageRawData.BYTES_INFO);
	
	byte[] imgData;
	
	private ImageIcons(byte[]img){
		imgData = img;
	}
	
	public Image getImage(Renderer renderer){
		return renderer.getImage(imgData);
	}
}

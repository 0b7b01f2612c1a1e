/*
 * Holds an image URI, which setImage can replace later, and a fixed accessible string; the
 * accessible string is never used as the node's text.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.net.URI;

public class ImageNode implements RendererNode {
	private URI image;
	private final String accessibleString;
	
	public ImageNode(URI image, String accessibleString) {
		this.image = image;
		this.accessibleString = accessibleString;
	}
	
	public URI getImage() {
		return image;
	}
	
	public void setImage(final URI image) {
		this.image = image;
	}
	
	public String getAccessibleString() {
		return accessibleString;
	}
	
	public String asString() {
		return "";
	}
}

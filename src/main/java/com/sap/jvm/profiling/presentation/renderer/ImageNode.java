/*
 * Holds an image URI together with an accessible text for it.
 */
package com.sap.jvm.profiling.presentation.renderer;

import java.net.URI;

public class ImageNode implements RendererNode {

	private final URI image;

	private final String accessibleString;

	public ImageNode(URI image, String accessibleString) {
		this.image = image;
		this.accessibleString = accessibleString;
	}

	public URI getImage() {
		return image;
	}

	public String getAccessibleString() {
		return accessibleString;
	}

	/**
	 * An image contributes nothing to the plain-text form, so this is empty, and the accessible
	 * string is not used here.
	 */
	public String asString() {
		return "";
	}

}

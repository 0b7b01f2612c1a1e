/*
 * Holds an array of image URIs, a replaceable array of indices, and an accessible text. Its
 * plain-text form is always empty.
 */
package com.sap.jvm.profiling.presentation.renderer;

import java.net.URI;

public class OverlayImageNode implements RendererNode {

	private final URI[] images;
	
	/**
	 * Not final, so setIndices can replace the array after construction.
	 */
	private int[] indices;

	private final String accessibleString;

	public OverlayImageNode(URI[] images, int[] indices, String accessibleString) {
		this.images = images;
		this.indices = indices;
		this.accessibleString = accessibleString;
	}

	public URI[] getImages() {
		return images;
	}
	
	public int[] getIndices() {
		return indices;
	}
	
	public void setIndices(int[] indices) {
		this.indices = indices;
	}

	public String getAccessibleString() {
		return accessibleString;
	}

	public String asString() {
		return "";
	}

}

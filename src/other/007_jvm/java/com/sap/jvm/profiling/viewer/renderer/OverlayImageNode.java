/*
 * Holds an array of image URIs, an int index array that setIndices can replace, and an accessible
 * string; none of these feeds the node's text, which stays empty.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.net.URI;

public class OverlayImageNode implements RendererNode {
	private final URI[] images;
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

package com.sap.jvm.profiling.viewer.renderer;

/**
 * Node that stands for a space of a given width, rendered as a single space string.
 */
public class SpaceNode implements RendererNode {
	private final int width;
	
	/**
	 * Width is only stored; asString always yields one space whatever the width.
	 */
	public SpaceNode(int width) {
		this.width = width;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public String asString() {
		return " ";
	}
}

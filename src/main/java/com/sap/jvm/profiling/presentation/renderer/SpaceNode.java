/*
 * Stores a width, yet its plain text is always a single space, whatever that width is.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class SpaceNode implements RendererNode {

	private final int width;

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

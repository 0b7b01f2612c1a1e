/*
 * Wraps one child with an integer width that renderers read through getWidth; the text is the
 * child's, unchanged.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class FixedWidthNode<T extends RendererNode> implements RendererNode {
	private final int width;
	private final T child;
	
	public FixedWidthNode(final int width, final T child) {
		this.width = width;
		this.child = child;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public T getChild() {
		return child;
	}
	
	
	public String asString() {
		return child.asString();
	}
}

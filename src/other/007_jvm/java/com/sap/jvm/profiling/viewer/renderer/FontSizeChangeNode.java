/*
 * Wraps one child with an integer increment that renderers read through getIncrement; the text is
 * the child's and the increment does not affect it.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class FontSizeChangeNode<T extends RendererNode> implements RendererNode {
	private final int increment;
	private final T child;
	
	public FontSizeChangeNode(int increment, T child) {
		this.increment = increment;
		this.child = child;
	}
	
	public final int getIncrement() {
		return increment;
	}
	
	public final T getChild() {
		return child;
	}
	
	public String asString() {
		return child.asString();
	}
}

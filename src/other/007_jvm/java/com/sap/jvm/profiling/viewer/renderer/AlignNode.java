/*
 * Wraps one child node with an integer alignment value that is only stored and handed out; the
 * text comes from the child unchanged.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class AlignNode<T extends RendererNode> implements RendererNode {
	private final T child;
	private final int alignment;
	
	public AlignNode(final int alignment, final T child) {
		this.alignment = alignment;
		this.child = child;
	}
	
	public final int getAlignment() {
		return alignment;
	}
	
	public final T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}
}

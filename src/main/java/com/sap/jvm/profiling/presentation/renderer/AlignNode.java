/*
 * Wraps a single child with an alignment value; the wrapper adds no text of its own, so asString
 * returns exactly the child's text.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class AlignNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final int alignment;

	public AlignNode(int alignment, T child) {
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

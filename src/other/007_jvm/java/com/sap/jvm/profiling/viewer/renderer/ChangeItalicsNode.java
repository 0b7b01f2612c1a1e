/*
 * Wraps one child with an italics flag that renderers read through isItalics; the text is the
 * child's, unchanged.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class ChangeItalicsNode<T extends RendererNode> implements RendererNode {
	private final boolean isItalics;
	private final T child;
	
	public ChangeItalicsNode(boolean isItalics, T child) {
		this.isItalics = isItalics;
		this.child = child;
	}
	
	public final boolean isItalics() {
		return isItalics;
	}
	
	public final T getChild() {
		return child;
	}
	
	public String asString() {
		return child.asString();
	}
}

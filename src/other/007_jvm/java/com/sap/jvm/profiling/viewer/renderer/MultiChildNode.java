/*
 * Groups an array of children whose texts are joined in array order with no separator, so children
 * with texts "a" and "b" give "ab".
 */
package com.sap.jvm.profiling.viewer.renderer;

public class MultiChildNode<T extends RendererNode> implements RendererNode {
	private final T[] children;
	
	public MultiChildNode(final T[] children) {
		this.children = children;
	}
	
	public final T[] getChildren() {
		return children;
	}
	
	public String asString() {
		final StringBuilder result = new StringBuilder();
		for (T node : children) {
			result.append(node.asString());
		}
		return result.toString();
	}
}

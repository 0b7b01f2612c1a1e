/*
 * Groups an array of children as one node. Its text joins every child's text in array order with
 * no separator, so "a" and "b" give "ab".
 */
package com.sap.jvm.profiling.presentation.renderer;

public class MultiChildNode<T extends RendererNode> implements RendererNode {

	private final T[] children;

	public MultiChildNode(T[] children) {
		this.children = children;
	}

	public final T[] getChildren() {
		return children;
	}

	public String asString() {
		// concatenate children strings
		StringBuilder result = new StringBuilder();
		for (T node : children) {
			result.append(node.asString());
		}
		return result.toString();
	}

}

/*
 * Groups an array of child nodes and renders them as one string. It concatenates each child's
 * asString, or each child's asValueString, in array order. An empty array yields the empty string.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class MultiChildNode<T extends RendererNode> implements RendererNode {
	private final T[] children;
	
	public MultiChildNode(T[] children) {
		this.children = children;
	}
	
	public final T[] getChildren() {
		return children;
	}

	public String asString() {
		StringBuilder result = new StringBuilder();
		for (RendererNode node: children) {
			result.append(node.asString());
		}
		return result.toString();
	}

	public String asValueString() {
		StringBuilder result = new StringBuilder();
		for (RendererNode node: children) {
			result.append(node.asValueString());
		}
		return result.toString();
	}
}

/*
 * Pairs an array of child nodes with an int array of child indices. Both string views concatenate
 * the children by their array position and do not read the order array. getFirstContentNode in
 * RendererNodeUtils visits the children in the sequence that array gives.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class OrderedMultiChildNode<T extends RendererNode> implements RendererNode {
	private final int[] order;
	private final T[] children;

	public OrderedMultiChildNode(int[] order, T[] children) {
		this.order = order;
		this.children = children;
	}

	public final int[] getOrder() {
		return order;
	}

	public final T[] getChildren() {
		return children;
	}

	public String asString() {
		StringBuilder result = new StringBuilder();
		for (RendererNode node: getChildren()) {
			result.append(node.asString());
		}
		return result.toString();
	}

	public String asValueString() {
		StringBuilder result = new StringBuilder();
		for (RendererNode node: getChildren()) {
			result.append(node.asValueString());
		}
		return result.toString();
	}
}

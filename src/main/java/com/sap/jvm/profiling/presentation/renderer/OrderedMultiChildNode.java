/*
 * Holds children plus an index array that gives the order in which
 * RendererNodeUtils.getFirstContentNode visits them.
 */
package com.sap.jvm.profiling.presentation.renderer;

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

	/**
	 * Concatenates the children in plain array order; the order array is not used when building
	 * this text.
	 */
	public String asString() {
		// concatenate children strings
		StringBuilder result = new StringBuilder();
		for (RendererNode node : getChildren()) {
			result.append(node.asString());
		}
		return result.toString();
	}

}

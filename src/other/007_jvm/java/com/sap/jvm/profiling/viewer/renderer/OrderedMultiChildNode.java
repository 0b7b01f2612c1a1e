/*
 * Groups children with a separate order array of indices into them; getFirstContentNode follows
 * that order, while asString joins the texts in plain array order.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class OrderedMultiChildNode<T extends RendererNode> implements RendererNode {
	private final int[] order;
	private final T[] children;
	
	public OrderedMultiChildNode(final int[] order, final T[] children) {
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
		final StringBuilder result = new StringBuilder();
		for (RendererNode node : getChildren()) {
			result.append(node.asString());
		}
		return result.toString();
	}
}

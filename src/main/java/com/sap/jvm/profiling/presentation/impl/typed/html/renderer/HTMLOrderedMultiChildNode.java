package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;

/**
 * The renderer tree node for ordered nodes with an HTML sink.
 *
 */
public final class HTMLOrderedMultiChildNode extends OrderedMultiChildNode<HTMLRendererNode>
        implements HTMLRendererNode {

    /**
     * Creates the node with an array of indices that define an order and an array of children.
     *
     * @param order
     *            the indices.
     * @param children
     *            the children.
     */
    public HTMLOrderedMultiChildNode(int[] order, HTMLRendererNode[] children) {
        // The order array and the children go to the base class unchanged.
        super(order, children);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // Children are written in the sequence getChildren returns, with nothing between them.
        for (HTMLRendererNode node : getChildren()) {
            node.render(sink);
        }
    }

    /**
     * No defined alignment.
     *
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // -1 is returned even when every child has the same alignment.
        return -1;
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // True as soon as any child needs text color. With no children the result is false.
        for (HTMLRendererNode node : getChildren()) {
            if (node.needsTextColor()) {
                return true;
            }
        }
        return false;
    }

}

package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;

/**
 * The renderer tree node for concatenated nodes with an HTML sink.
 *
 */
public final class HTMLMultiChildNode extends MultiChildNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node with an array of children nodes.
     *
     * @param children the nodes.
     */
    public HTMLMultiChildNode(HTMLRendererNode[] children) {
        super(children);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // Children are written in array order, with nothing between them.
        for (HTMLRendererNode node : getChildren()) {
            node.render(sink);
        }
    }

    /**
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

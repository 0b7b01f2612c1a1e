package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;

/**
 * The renderer tree node for setting a text to a fixed width with an HTML sink.
 */
public final class HTMLFixedWidthNode extends FixedWidthNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node.
     * 
     * @param child the child node.
     */
    public HTMLFixedWidthNode(HTMLRendererNode child) {
        // Every HTML node gets a width of 0. render writes the child as it is, with no width
        // applied.
        super(0, child);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // No width markup is written; only the child's output appears.
        getChild().render(sink);
    }

    /**
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // The child's alignment is passed through unchanged.
        return getChild().getAlignment();
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        return getChild().needsTextColor();
    }

}

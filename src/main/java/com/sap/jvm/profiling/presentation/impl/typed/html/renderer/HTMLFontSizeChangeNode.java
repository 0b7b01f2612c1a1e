package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;

/**
 * The renderer tree node for size changing of text with an HTML sink.
 */
public final class HTMLFontSizeChangeNode extends FontSizeChangeNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node.
     * 
     * @param increment the increment size.
     * @param child the child node.
     */
    public HTMLFontSizeChangeNode(int increment, HTMLRendererNode child) {
        super(increment, child);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The increment is passed to the sink as given, and the pop below closes it after the
        // child.
        sink.pushFontIncrease(getIncrement());
        getChild().render(sink);
        sink.pop();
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

package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;

/**
 * The renderer tree node for bolding with an HTML sink.
 */
public final class HTMLChangeBoldNode extends ChangeBoldNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Create the node.
     * 
     * @param isBold {@code true}, if the text should be displayed in bold, {@code false} else.
     * @param child the child node.
     */
    public HTMLChangeBoldNode(boolean isBold, HTMLRendererNode child) {
        super(isBold, child);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The flag is pushed even when it is false, so the child's bold state is always stated
        // explicitly.
        sink.pushBold(isBold());
        getChild().render(sink);
        // This pop must come after the child and match the push, or the sink's stack goes out of
        // balance.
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

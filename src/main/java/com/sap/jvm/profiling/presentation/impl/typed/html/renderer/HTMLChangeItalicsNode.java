package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;

/**
 * The renderer tree node for italic text formatting with an HTML sink.
 */
public final class HTMLChangeItalicsNode extends ChangeItalicsNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node.
     * 
     * @param isItalics {@code true}, if the text should be displayed in italics, {@code false} else.
     * @param child the child node.
     */
    public HTMLChangeItalicsNode(boolean isItalics, HTMLRendererNode child) {
        super(isItalics, child);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The flag is pushed even when it is false, so the child's italic state is always stated
        // explicitly.
        sink.pushItalic(isItalics());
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

package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;

/**
* The renderer tree node for a legal URI.
*/
public class HTMLLinkNode extends LinkNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the link node with an child node for a corresponding text.
     * 
     * @param child the child.
     */
    public HTMLLinkNode(HTMLRendererNode child) {
        // The first two base arguments are null. render writes only the child, with no link
        // markup.
        super(null, null, child);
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

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // Only the child's text is written.
        getChild().render(sink);
    }

}

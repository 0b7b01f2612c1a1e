package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;

/**
 * The renderer tree node for folded and unfolded text with an HTML sink.
 */
public final class HTMLExpandNode implements HTMLRendererNode {

    /**
     * The flag is stored at construction. None of the methods shown here read it.
     */
    private final boolean expanded;

    /**
     * Creates the node.
     * 
     * @param expanded {@code true} if the child should be rendered, {@code false} else.
     */
    public HTMLExpandNode(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Gives back an empty string.
     * 
     * @return the empty string.
     */
    @Override
    public String asString() {
        // The empty string gives this node a length of 0 wherever widths are computed from
        // asString.
        return "";
    }

    /**
     * {@inheritDoc HTMLRendererNode#asValueString()}
     */
    @Override
    public String asValueString() {
        return asString();
    }

    /**
     * Renders nothing.
     * 
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
    }

    /**
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // -1 means no alignment.
        return -1;
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // Nothing is ever written, so no text color is needed.
        return false;
    }

}

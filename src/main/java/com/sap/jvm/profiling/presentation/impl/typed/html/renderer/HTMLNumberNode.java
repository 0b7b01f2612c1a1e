package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;

/**
 * The renderer tree node for a long integer number with an HTML sink.
 *
 */
public final class HTMLNumberNode extends NumberNode implements HTMLRendererNode {

    /**
     * {@inheritDoc HTMLRendererNode#render()}
     */
    @Override
    public void render(HTMLSink sink) {
        // The number is written in its string form from asString.
        sink.writeText(asString());
    }

    /**
     * No defined alignment.
     *
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        return -1;
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // An empty string form writes nothing, so no text color is needed.
        return asString().length() > 0;
    }

}

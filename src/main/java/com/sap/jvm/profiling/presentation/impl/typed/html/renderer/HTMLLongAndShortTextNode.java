package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;

/**
 * The renderer tree node for long and short text with an HTML sink.
 */
public final class HTMLLongAndShortTextNode extends LongAndShortTextNode implements HTMLRendererNode {

    /**
     * No defined alignment.
     * 
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // -1 means no alignment.
        return -1;
    }

    /**
     * Renders the short text.
     * 
     * {@inheritDoc HTMLRendererNode#render()}
     */
    @Override
    public void render(HTMLSink sink) {
        // Only the short text reaches the page. asString gives the long text, so widths computed
        // from asString follow the long one.
        sink.writeText(getShortText());
    }

    /**
     * Gives back the long text.
     * 
     * @return the long text.
     */
    @Override
    public String asString() {
        return getLongText();
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // Text color is needed only when short text is actually written. An empty short text needs
        // none.
        return getShortText().length() > 0;
    }

}

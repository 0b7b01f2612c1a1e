package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;

/**
 * The renderer tree node for alternations with an HTML sink.
 */
public final class HTMLAlternateNode extends AlternateNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node.
     * 
     * @param selected the index of the selected alternative node.
     * @param alternatives the alternative nodes.
     */
    public HTMLAlternateNode(int selected, HTMLRendererNode[] alternatives) {
        // The base constructor takes the two arguments in the opposite order to this one.
        super(alternatives, selected);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The minimum width is the longest string form among all alternatives, not just the
        // selected one, so the width does not depend on which alternative is chosen. For example,
        // alternatives of length 3 and 7 give a width of 7.
        int width = 0;
        for (HTMLRendererNode node : getNodes()) {
            width = Math.max(width, node.asString().length());
        }
        sink.pushMinWidth(width, getSelected().getAlignment());
        getSelected().render(sink);
        // This closes the pushMinWidth above, so the sink's stack stays balanced.
        sink.pop();
    }

    /**
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        return getSelected().getAlignment();
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        return getSelected().needsTextColor();
    }

}

package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.AlignNode;

/**
 * The renderer tree node for an alignment with an HTML sink.
 */
public final class HTMLAlignNode extends AlignNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates the node.
     * 
     * @param alignment the alignment.
     * @param node the child node.
     */
    public HTMLAlignNode(int alignment, HTMLRendererNode node) {
        // The alignment is handed to the base class; this class adds no markup for it.
        super(alignment, node);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The child is rendered unchanged, with nothing pushed on the sink around it.
        getChild().render(sink);
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // Whether text color is needed is decided entirely by the child.
        return getChild().needsTextColor();
    }

}

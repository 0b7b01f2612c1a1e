package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;

/**
 * The renderer tree node for colored text with an HTML sink.
 */
public final class HTMLColorNode extends ColorNode<HTMLRendererNode> implements HTMLRendererNode {

    /**
     * Creates a colored node.
     * 
     * @param color1 the color
     * @param color2 the color
     * @param color3 the color
     * @param color4 the color
     * @param color5 the color
     * @param color6 the color
     * @param color7 the color
     * @param child the child node.
     */
    public HTMLColorNode(int color1, int color2, int color3, int color4, int color5, int color6, int color7,
            HTMLRendererNode child) {
        super(color1, color2, color3, color4, color5, color6, color7, child);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
     */
    @Override
    public void render(HTMLSink sink) {
        // The seven colors are passed in constructor order. The last flag is taken from the
        // subtree, so the sink knows whether any text follows.
        sink.pushColors(getColor1(), getColor2(), getColor3(), getColor4(), getColor5(), getColor6(), getColor7(),
                needsTextColor());
        getChild().render(sink);
        // Colors are closed with popColors, not pop, to match pushColors above.
        sink.popColors();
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

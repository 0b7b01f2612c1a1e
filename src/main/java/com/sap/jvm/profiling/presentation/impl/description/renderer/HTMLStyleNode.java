/*
 * Applies a renderer style to the child by pushing it onto the sink before rendering and popping
 * it afterwards. The asDiv flag decides whether the sink's div-style push or its ordinary style
 * push is used.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.StyleNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLStyleNode extends StyleNode<HTMLRendererNode> implements HTMLRendererNode
{
    /**
     * Fixed at construction; the two-argument constructor sets it to false.
     */
    private boolean asDiv;
    
    /**
     * Constructor.
     */
    public HTMLStyleNode(final HTMLRendererNode child, final RendererStyle style)
    {
        this(child, style, false);
    }
    
    /**
     * Constructor.
     */
    public HTMLStyleNode(
            final HTMLRendererNode child, final RendererStyle style, final boolean asDiv)
    {
        super(child, style);
        this.asDiv = asDiv;
    }
    
    @Override
    public int getAlignment()
    {
        return getChild().getAlignment();
    }
    
    @Override
    public boolean needsTextColor()
    {
        return getChild().needsTextColor();
    }
    
    @Override
    public void render(final HTMLSink sink)
    {
        // Each branch pushes exactly one entry, which the single pop after the child removes.
        if (asDiv) {
            sink.pushDivStyle(getStyle());
        } else {
            sink.pushStyle(getStyle());
        }
        getChild().render(sink);
        sink.pop();
    }
}

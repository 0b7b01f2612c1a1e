/*
 * Node that renders nothing, reports alignment -1 and never needs text colour, for places where a
 * node is required but no output is wanted.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.NopNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLNopNode extends NopNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLNopNode()
    {
    }
    
    @Override
    public int getAlignment()
    {
        return -1;
    }

    @Override
    public boolean needsTextColor()
    {
        return false;
    }
    
    /**
     * Leaves the sink untouched, so the output around this node is unaffected.
     */
    @Override
    public void render(final HTMLSink sink)
    {
    }
}
